/*
 * One-shot layout listener that collapses brushRecyclerView to a height of 0 on the next layout
 * pass.
 */
package app.listeners;

import android.view.ViewGroup;

import jp.zennolor.teeth.doltz.activity.JalviVoActivity;

public final class JalviVoHeightResetListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {

    public JalviVoHeightResetListener(JalviVoActivity parent) { activity = parent; }

    @Override
    public void onGlobalLayout() {
        ViewGroup.LayoutParams layoutParams = activity.brushRecyclerView.getLayoutParams();
        layoutParams.height = 0;
        activity.brushRecyclerView.setLayoutParams(layoutParams);
        // Removal matters because setLayoutParams requests another layout, which would call this
        // listener again.
        activity.brushRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public final JalviVoActivity activity;

}
