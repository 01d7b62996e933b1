/*
 * Maps LED options to levels: LIGHT is 2 and NONE is 1.
 */
package notify.settings;

public enum LedMode {
    LIGHT(2),
    NONE(1);

    public final int level;

    LedMode(int i)
    {
        level = i;
    }
}
