package h7;

/**
 * Told when a StringPickerWidget's picker dialog has been dismissed.
 */
public interface DismissListener {
    void onDismiss();
}
