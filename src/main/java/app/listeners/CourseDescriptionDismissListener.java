/*
 * Dismiss listener that makes the three mode info icons tappable again once the dialog closes.
 */
package app.listeners;

import android.content.DialogInterface;

import jp.zennolor.teeth.doltz.activity.CourseDescription3Activity;

public final class CourseDescriptionDismissListener implements DialogInterface.OnDismissListener {
    public final CourseDescription3Activity activity;

    public CourseDescriptionDismissListener(final CourseDescription3Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // All three icons are re-enabled, whichever one opened the dialog.
        this.activity.mode1InfoIcon.setClickable(true);
        this.activity.mode2InfoIcon.setClickable(true);
        this.activity.mode3InfoIcon.setClickable(true);
    }
}
