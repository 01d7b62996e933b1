/*
 * Shared int value; advanceSeconds sets 1, and initialize and resetTimer set 0.
 */
package app.timer;

public final class TimerState {
    public static TimerState instance;
    public int value = 0;
}
