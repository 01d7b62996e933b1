/*
 * Three threshold levels, each carrying an int value from 3 down to 1.
 */
package notify.settings;

public enum PushingThreshold {
    HIGH(3),
    NORMAL(2),
    LOW(1);

    public final int value;

    PushingThreshold(int value) {
        this.value = value;
    }
}
