/*
 * Moves a tab indicator drawable between two titles by interpolating its left and right edges
 * separately, keeping its top and bottom.
 */
package h5;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.a_2;

import animation.AnimationUtils;

public final class TabIndicatorAnimator extends a_2 {
    @Override
    public final void b(TabLayout tabLayout, View startTitle, View endTitle, float fraction, Drawable tabIndicator) {
        RectF startIndicator = a_2.a(tabLayout, startTitle);
        RectF endIndicator = a_2.a(tabLayout, endTitle);
        float leftFraction;
        float rightFraction;

        // the leading edge eases out while the trailing edge eases in
        if (startIndicator.left < endIndicator.left) {
            // At fraction 0.5 the angle is pi/4, so when moving right the left edge has covered
            // 0.293 of its distance and the right edge 0.707. Both curves reach 1 at fraction 1,
            // so the indicator ends on the end edges.
            double angle = fraction * Math.PI / 2.0;
            leftFraction = (float) (1.0 - Math.cos(angle));
            rightFraction = (float) Math.sin(angle);
        } else {
            double angle = fraction * Math.PI / 2.0;
            leftFraction = (float) Math.sin(angle);
            rightFraction = (float) (1.0 - Math.cos(angle));
        }

        // The edges are truncated to int before interpolating.
        tabIndicator.setBounds(AnimationUtils.lerp((int) startIndicator.left, (int) endIndicator.left, leftFraction), tabIndicator.getBounds().top,
                AnimationUtils.lerp((int) startIndicator.right, (int) endIndicator.right, rightFraction), tabIndicator.getBounds().bottom);
    }
}
