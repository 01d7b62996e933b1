/*
 * Sizes and places a CoordinatorLayout child below the dependency that findFirstDependency picks,
 * treated as a header. onMeasureChild gives the child the available height, adjusted by
 * getDependencyHeight. layoutChild places it under the header's bottom, pulled up by an overlap
 * taken from offsetRatio and getOverlapRatio, and records the resulting gap in verticalGap.
 */
package app.behavior;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.core.view.ViewCompat;

import androidx.core.math.MathUtils;

import java.util.List;

public abstract class HeaderDependentBehavior extends ViewOffsetBehavior<View> {
    /**
     * Scratch rectangles reused on every layout pass: one for the space under the header and one
     * for the gravity result.
     */
    public final Rect tempRect = new Rect();
    public final Rect layoutRect = new Rect();

    public int offsetRatio;
    public abstract View findFirstDependency(List<View> views);

    public int verticalGap = 0;

    public int getDependencyHeight(View child) {
        return child.getMeasuredHeight();
    }

    public float getOverlapRatio(View child) {
        return 1F;
    }

    public HeaderDependentBehavior() {
        super();
    }

    public HeaderDependentBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        var childLpHeight = child.getLayoutParams().height;
        // Only MATCH_PARENT or WRAP_CONTENT heights are handled; returning false leaves a fixed
        // height to the parent's default measuring.
        if (childLpHeight != ViewGroup.LayoutParams.MATCH_PARENT && childLpHeight != ViewGroup.LayoutParams.WRAP_CONTENT) {
            return false;
        }
        var dependencies = parent.getDependencies(child);
        var header = findFirstDependency(dependencies);
        if (header != null) {
            var availableHeight = View.MeasureSpec.getSize(parentHeightMeasureSpec);
            if (availableHeight > 0) {
                if (ViewCompat.getFitsSystemWindows(header)) {
                    var windowInsets = parent.getLastWindowInsets();
                    if (windowInsets != null) {
                        // When the header draws behind the system bars, the top and bottom insets
                        // are added to the available space.
                        availableHeight += windowInsets.getSystemWindowInsetTop() + windowInsets.getSystemWindowInsetBottom();
                    }
                }
            }else {
                // A zero size in the spec falls back to the parent's current height.
                availableHeight = parent.getHeight();
            }
            // With the default getDependencyHeight this equals availableHeight. For example,
            // available 1000, header measured 200 and dependency height 300 give 1100.
            var height = getDependencyHeight(header) + availableHeight - header.getMeasuredHeight();
            var heightMode = childLpHeight == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
            var heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, heightMode);
            parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed, heightMeasureSpec, 0);
            return true;
        }
        return false;
    }

    @Override
    public final void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        var dependencies = parent.getDependencies(child);
        var header = findFirstDependency(dependencies);
        if (header != null) {
            var lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            final var availableRect = tempRect;
            availableRect.set(parent.getPaddingLeft() + lp.leftMargin, header.getBottom() + lp.topMargin, parent.getWidth() - parent.getPaddingRight() - lp.rightMargin, header.getBottom() + parent.getHeight() - parent.getPaddingBottom() - lp.bottomMargin);
            var lastInsets = parent.getLastWindowInsets();
            // Horizontal insets are applied only when the parent fits system windows and the child
            // does not.
            if (lastInsets != null && ViewCompat.getFitsSystemWindows(parent) && !ViewCompat.getFitsSystemWindows(child)) {
                availableRect.left += lastInsets.getSystemWindowInsetLeft();
                availableRect.right -= lastInsets.getSystemWindowInsetRight();
            }
            final var out = layoutRect;
            var gravity = lp.gravity;
            if (gravity == 0) {
                gravity = Gravity.TOP | Gravity.START;
            }
            Gravity.apply(gravity, child.getMeasuredWidth(), child.getMeasuredHeight(), availableRect, out, layoutDirection);
            var overlap = 0;
            if (offsetRatio != 0) {
                var ratio = getOverlapRatio(header);
                // With the default ratio of 1 and a positive offsetRatio, the overlap equals
                // offsetRatio; a ratio of 0.5 with offsetRatio 40 gives 20.
                overlap = MathUtils.clamp((int) (ratio * offsetRatio), 0, offsetRatio);
            }
            child.layout(out.left, out.top - overlap, out.right, out.bottom - overlap);
            // The gap is measured before the overlap shift, so it is the top margin plus any
            // gravity offset.
            verticalGap = out.top - header.getBottom();
        }else {
            // Without a header, the parent lays the child out normally and the gap is 0.
            parent.onLayoutChild(child, layoutDirection);
            verticalGap = 0;
        }
    }
}
