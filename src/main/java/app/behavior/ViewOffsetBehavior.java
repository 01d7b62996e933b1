package app.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * A behavior that keeps a vertical offset for its view across layouts: the view is laid out,
 * then moved by the offset through a ViewOffsetHelper.
 */
public class ViewOffsetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public ViewOffsetHelper viewOffsetHelper;
    public int pendingTopAndBottomOffset;

    public ViewOffsetBehavior() {
    }

    public ViewOffsetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        layoutChild(parent, child, layoutDirection);
        if (viewOffsetHelper == null) {
            viewOffsetHelper = new ViewOffsetHelper(child);
        }
        viewOffsetHelper.layoutTop = child.getTop();
        viewOffsetHelper.layoutLeft = child.getLeft();
        viewOffsetHelper.applyOffsets();
        if (pendingTopAndBottomOffset != 0) {
            setTopAndBottomOffset(pendingTopAndBottomOffset);
            pendingTopAndBottomOffset = 0;
        }
        return true;
    }

    public void layoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
    }

    /**
     * Returns whether the offset changed. Before the first layout the offset is kept for it.
     */
    public boolean setTopAndBottomOffset(int offset) {
        if (viewOffsetHelper == null) {
            pendingTopAndBottomOffset = offset;
            return false;
        }
        if (viewOffsetHelper.offsetTop == offset) {
            return false;
        }
        viewOffsetHelper.offsetTop = offset;
        viewOffsetHelper.applyOffsets();
        return true;
    }

    public int getTopAndBottomOffset() {
        return viewOffsetHelper != null ? viewOffsetHelper.offsetTop : 0;
    }
}
