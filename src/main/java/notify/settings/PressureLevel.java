/*
 * Maps pressure options to levels 3, 2 and 1 for HIGH, NORMAL and LOW.
 */
package notify.settings;

public enum PressureLevel {

    HIGH(3),
    NORMAL(2),
    LOW(1);

    public final int level;

    PressureLevel(int i)
    {
        level = i;
    }
}
