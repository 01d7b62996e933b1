/*
 * Animator callback tied to one BottomAppBar: each animation end sets the bar's l0 field to null,
 * and the start callback only checks that the bar reference is not null.
 */
package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

import java.util.Objects;

final public class FabAnimationEndListener extends AnimatorListenerAdapter
{

    final public BottomAppBar bar;

    public FabAnimationEndListener(BottomAppBar bar) {
        this.bar = bar;
    }

    public final void onAnimationStart(Animator paramAnimator) { Objects.requireNonNull(bar); }

    public final void onAnimationEnd(Animator paramAnimator)
    {
        Objects.requireNonNull(bar);
        Objects.requireNonNull(bar);
        // Android's Animator also calls onAnimationEnd after a cancel, so l0 is cleared either
        // way.
        bar.l0 = null;
    }

}
