/*
 * Click listener with an empty onClick; a click on the view it is attached to changes nothing.
 */
package jp.zennolor.teeth.doltz.activity;

import android.view.View;

public final class MainActivityNoopClickListenerB implements View.OnClickListener {
    @Override
    public final void onClick(View view) { }
}
