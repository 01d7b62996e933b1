/*
 * Animator callback tied to one BottomAppBar: each animation end sets the bar's k0 field to null,
 * while the start callback only null-checks the bar.
 */
package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

import java.util.Objects;

final public class FabAnimationListener extends AnimatorListenerAdapter
{

    final public BottomAppBar bar;

    public FabAnimationListener(BottomAppBar bar) {
        this.bar = bar;
    }

    public final void onAnimationStart(Animator paramAnimator) { Objects.requireNonNull(bar); }

    public final void onAnimationEnd(Animator paramAnimator)
    {
        Objects.requireNonNull(bar);
        // Also runs after a cancel, since Animator reports end then as well.
        bar.k0 = null;
    }

}
