/*
 * Empty click listener: onClick returns at once, so the attached view ignores clicks.
 */
package jp.zennolor.teeth.doltz.activity;

import android.view.View;

public final class MainActivityNoopClickListenerC implements View.OnClickListener {
    @Override
    public final void onClick(View view) { }
}
