package app.behavior;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;

import com.google.android.material.appbar.AppBarLayout;

import e5.ScrimHelper;

import java.util.Objects;

/**
 * Forwards each animated value to the scrim helper and, when the app bar's F drawable is itself a
 * ScrimHelper, to that drawable as well.
 */
public final class HeaderOffsetListener implements ValueAnimator.AnimatorUpdateListener {
    public final AppBarLayout appBarLayout;
    public final ScrimHelper scrimHelper;

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // The animator must produce Float values; any other type makes this cast throw.
        float value = (Float) animator.getAnimatedValue();
        scrimHelper.applyAnimatedValue(value);

        Drawable d = appBarLayout.F;
        if (d instanceof ScrimHelper) {
            ((ScrimHelper) d).applyAnimatedValue(value);
        }

        Objects.requireNonNull(appBarLayout);
        throw null;
    }

    public HeaderOffsetListener(AppBarLayout appBarLayout, ScrimHelper scrimHelper) {
        this.appBarLayout = appBarLayout;
        this.scrimHelper = scrimHelper;
    }
}
