/*
 * Values for one timer display update; advanceSeconds builds a fresh one each call and fills only
 * label before handing it on.
 */
package app.timer;

import app.trend.AngleState;

public final class DisplayState {
    public int alarmOneSeconds = 0;
    public int alarmTwoSeconds = 0;
    public boolean flagged = false;
    public boolean highlighted = false;
    public String label = "";
    public AngleState meter = new AngleState();
    public int minutes = 0;
    public int progress = 0;
    public float ratio = 0.0f;
    public int seconds = 0;
    public int colorIndex = -1;
}
