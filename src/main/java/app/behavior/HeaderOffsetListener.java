package app.behavior;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;

import com.google.android.material.appbar.AppBarLayout;

import com.google.android.material.shape.MaterialShapeDrawable;

import java.util.Objects;

/**
 * Forwards each animated value to the scrim helper and, when the app bar's status bar foreground is itself a
 * MaterialShapeDrawable, to that drawable as well.
 */
public final class HeaderOffsetListener implements ValueAnimator.AnimatorUpdateListener {
    public final AppBarLayout appBarLayout;
    public final MaterialShapeDrawable scrimHelper;

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // The animator must produce Float values; any other type makes this cast throw.
        float value = (Float) animator.getAnimatedValue();
        scrimHelper.setElevation(value);

        Drawable d = appBarLayout.getStatusBarForeground();
        if (d instanceof MaterialShapeDrawable) {
            ((MaterialShapeDrawable) d).setElevation(value);
        }

        Objects.requireNonNull(appBarLayout);
    }

    public HeaderOffsetListener(AppBarLayout appBarLayout, MaterialShapeDrawable scrimHelper) {
        this.appBarLayout = appBarLayout;
        this.scrimHelper = scrimHelper;
    }
}
