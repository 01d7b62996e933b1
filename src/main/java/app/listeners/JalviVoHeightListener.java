package app.listeners;

import android.view.ViewGroup;

import jp.zennolor.teeth.doltz.activity.JalviVoActivity;

public final class JalviVoHeightListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {

    public JalviVoHeightListener(JalviVoActivity parent) { activity = parent; }

    @Override
    public void onGlobalLayout() {
        ViewGroup.LayoutParams layoutParams = activity.cardList.getLayoutParams();
        // Assumes every card has the first child's height. For example, 120 px × 5 items sets the
        // list to 600 px. At least one child must exist here.
        int cardHeight = activity.cardList.getChildAt(0).getHeight();
        layoutParams.height = cardHeight * activity.cardAdapter.getItemCount();
        activity.cardList.setLayoutParams(layoutParams);
        // One-shot: removed after the first layout pass.
        activity.cardList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public final JalviVoActivity activity;

}
