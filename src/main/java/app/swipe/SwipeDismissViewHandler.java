/*
 * Accessibility action that dismisses a view at once, without a gesture. When the behavior allows
 * it, the view is shifted by its own width off the left or right edge, made fully transparent and
 * passed to the behavior's dismiss listener if one is set. When the behavior refuses the view,
 * nothing changes and false is returned.
 */
package app.swipe;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import java.util.Objects;

public final class SwipeDismissViewHandler implements AccessibilityViewCommand {
    public final SwipeDismissBehavior behavior;

    public SwipeDismissViewHandler(SwipeDismissBehavior swipeDismissBehavior) {
        this.behavior = swipeDismissBehavior;
    }

    @Override
    public final boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        boolean isRtl;
        if (this.behavior.canSwipeDismissView(view)) {
            // Layout direction 1 is right-to-left.
            if (ViewCompat.getLayoutDirection(view) == 1) {
                isRtl = true;
            } else {
                isRtl = false;
            }
            SwipeDismissBehavior swipeDismissBehavior = this.behavior;
            int direction = swipeDismissBehavior.swipeDirection;
            // dismiss towards the left for start-to-end in RTL or end-to-start in LTR
            boolean dismissToLeft = true;
            // For example, direction 1 in a left-to-right layout keeps dismissToLeft true, so a
            // 300-pixel-wide view moves by -300; any other direction value, such as 2, moves it
            // right by its width.
            if ((direction != 0 || !isRtl) && (direction != 1 || isRtl)) {
                dismissToLeft = false;
            }
            int width = view.getWidth();
            if (dismissToLeft) {
                width = -width;
            }
            view.offsetLeftAndRight(width);
            view.setAlpha(0.0f);
            Objects.requireNonNull(swipeDismissBehavior);
            SwipeDismissBehavior.OnDismissListener onDismissListener = swipeDismissBehavior.listener;
            if (onDismissListener != null) {
                onDismissListener.onDismiss(view);
            }
            return true;
        }
        return false;
    }
}
