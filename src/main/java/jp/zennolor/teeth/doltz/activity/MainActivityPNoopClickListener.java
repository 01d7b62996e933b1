/*
 * Click listener with an empty body, so clicking the view it is set on does nothing.
 */
package jp.zennolor.teeth.doltz.activity;

import android.view.View;

public final class MainActivityPNoopClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) { }
}
