/*
 * Click listener whose onClick does nothing, so clicks on its view have no effect.
 */
package jp.zennolor.teeth.doltz.activity;

import android.view.View;

public final class MainActivityNoopClickListenerA implements View.OnClickListener {
    @Override
    public final void onClick(View view) {}
}
