/*
 * One-shot layout listener that sizes brushRecyclerView to hold every item at once, then
 * unregisters.
 */
package app.listeners;

import android.view.ViewGroup;

import jp.zennolor.teeth.doltz.activity.JalviVoActivity;

public final class JalviVoHeightListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {

    public JalviVoHeightListener(JalviVoActivity parent) { activity = parent; }

    @Override
    public void onGlobalLayout() {
        ViewGroup.LayoutParams layoutParams = activity.brushRecyclerView.getLayoutParams();
        // This needs at least one laid-out child and assumes all cards share its height. Example:
        // a 120 px first card and 4 items give 480 px.
        int cardHeight = activity.brushRecyclerView.getChildAt(0).getHeight();
        layoutParams.height = cardHeight * activity.brushAdapter.getItemCount();
        activity.brushRecyclerView.setLayoutParams(layoutParams);
        activity.brushRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public final JalviVoActivity activity;

}
