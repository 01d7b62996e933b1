/*
 * Shifts a view so its top and left sit at the recorded layout position plus the stored offsets.
 */
package app.behavior;

import android.view.View;

public final class ViewOffsetHelper {
    public final View view;
    public int offsetTop;
    public int offsetLeft;
    public int layoutTop;
    public int layoutLeft;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }

    public final void applyOffsets() {
        var targetTop = offsetTop;
        var curTop = view.getTop();
        // For example, layoutTop 100, offsetTop -20 and current top 90 give a move of -10, to 80.
        view.offsetTopAndBottom(targetTop - (curTop - layoutTop));
        var targetLeft = offsetLeft;
        var curLeft = view.getLeft();
        view.offsetLeftAndRight(targetLeft - (curLeft - layoutLeft));
    }
}
