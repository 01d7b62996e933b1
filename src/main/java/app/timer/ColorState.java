/*
 * Singleton holder of a color index, reset to -1, and a palette.
 */
package app.timer;

public final class ColorState {
    public static ColorState instance;
    public int index = -1;
    public Object palette = null;
}
