package app.timer;

import modeSelectionSent.CalendarModel;

/**
 * A shared instance, created lazily by SessionController.initialize, which sets index back to -1.
 */
public final class ColorState {
    public static ColorState instance;
    public int index = -1;
    public CalendarModel palette = null;
}
