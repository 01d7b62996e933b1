/*
 * Hides the soft keyboard on the user registration screen when the user presses the next or done
 * action in a text field.
 */
package app.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import util.DateUtil;
import jp.zennolor.teeth.doltz.activity.UserRegistrationActivity;

public final class UserRegistrationEditorListener implements TextView.OnEditorActionListener {
    public final UserRegistrationActivity activity;

    public UserRegistrationEditorListener(UserRegistrationActivity userRegistrationActivity) {
        this.activity = userRegistrationActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i2, KeyEvent keyEvent) {
        // IME action "next" (5) or "done" (6)
        if (i2 == 5 || i2 == 6) {
            DateUtil.hideKeyboard(textView, this.activity);
        }
        // Returning false leaves the action unconsumed, so the text view's default handling still
        // runs after the keyboard is hidden.
        return false;
    }
}
