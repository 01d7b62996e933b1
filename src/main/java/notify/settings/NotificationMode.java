/*
 * Notification modes, each mapped to a fixed int value: 6, 4, 2 or 1.
 */
package notify.settings;

public enum NotificationMode {
    LIGHT_AND_VIBRATION(6),
    LIGHT_AND_SOUND(4),
    LIGHT(2),
    NONE(1);

    public final int value;

    NotificationMode(int value) {
        this.value = value;
    }
}
