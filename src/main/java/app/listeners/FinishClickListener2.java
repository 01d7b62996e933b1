/*
 * Closes the brush suggestion intro screen: a click on the attached view finishes the
 * BrushSuggestionIntroActivity given to the constructor.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.BrushSuggestionIntroActivity;

public final class FinishClickListener2 implements View.OnClickListener {
    public final BrushSuggestionIntroActivity activity;

    public FinishClickListener2(BrushSuggestionIntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
