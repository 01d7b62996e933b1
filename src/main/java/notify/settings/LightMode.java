/*
 * Maps light options to levels: LIGHT is 2 and NONE is 1.
 */
package notify.settings;

public enum LightMode {
    LIGHT(2),
    NONE(1);

    public final int level;

    LightMode(int i)
    {
        level = i;
    }
}
