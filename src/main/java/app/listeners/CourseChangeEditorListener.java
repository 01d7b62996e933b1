/*
 * Hides the soft keyboard on the course change screen when the user presses the done or next
 * action in a text field.
 */
package app.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import util.DateUtil;
import jp.zennolor.teeth.doltz.activity.CourseChangeActivity;

public final class CourseChangeEditorListener implements TextView.OnEditorActionListener {
    public final CourseChangeActivity activity;

    public CourseChangeEditorListener(CourseChangeActivity courseChangeActivity) {
        this.activity = courseChangeActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i2, KeyEvent keyEvent) {
        // IME action "done" (6) or "next" (5)
        if (i2 == 6 || i2 == 5) {
            DateUtil.hideKeyboard(textView, this.activity);
        }
        // Returning false leaves the action unconsumed, so the text view's default handling still
        // runs after the keyboard is hidden.
        return false;
    }
}
