/*
 * Keeps the brush-check screen's next button disabled while an animation plays. When the animation
 * ends, it refreshes the tips and enables the button again, so the user cannot advance in the
 * middle of an animation.
 */
package app.listeners;

import android.view.animation.Animation;

import jp.zennolor.teeth.doltz.activity.BrushCheckActivity;

public final class BrushCheckAnimationListener implements Animation.AnimationListener {
    public final BrushCheckActivity activity;

    public BrushCheckAnimationListener(BrushCheckActivity brushCheckActivity) {
        this.activity = brushCheckActivity;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The tips are updated before the button becomes clickable again.
        this.activity.updateTips();
        this.activity.nextButton.setEnabled(true);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.activity.nextButton.setEnabled(false);
    }
}
