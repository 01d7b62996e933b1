/*
 * Editor action listener that hides the soft keyboard when the user presses next or done.
 */
package app.listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import jp.zennolor.teeth.doltz.activity.DataTransferActivity;
import util.DateUtil;

public final class KeyboardDoneListener implements TextView.OnEditorActionListener {
    /**
     * DataTransferActivity
     */
    public final DataTransferActivity activity;

    public KeyboardDoneListener(final DataTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(final TextView view, final int action, final KeyEvent event) {
        final int myTrace = DataTransferActivity.DEFAULT_VALUE;
        // Other IME actions leave the keyboard as it is.
        if (action == EditorInfo.IME_ACTION_NEXT || action == EditorInfo.IME_ACTION_DONE) {
            DateUtil.hideKeyboard(view, this.activity);
        }
        // Returning false marks the action unconsumed, so the default handling, such as moving
        // focus on next, still runs.
        return false;
    }
}
