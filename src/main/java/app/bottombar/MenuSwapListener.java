/*
 * Finishes a menu swap on a BottomAppBar after an animation ends: unless it was cancelled, a
 * pending menu id held in the bar's p0 is inflated, then a MenuTranslateTask sets the
 * ActionMenuView's x translation, either now or posted to the view.
 */
package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

import java.util.Objects;

public final class MenuSwapListener extends AnimatorListenerAdapter
{

    final public BottomAppBar bar;
    final public ActionMenuView menu;
    /**
     * Set by a cancel, which Android reports before the end callback, so a cancelled animation
     * skips the whole swap.
     */
    public boolean cancelled;
    final public int menuId;
    final public boolean animate;

    public MenuSwapListener(BottomAppBar bar, ActionMenuView menu, int menuId, boolean animate) {
        this.bar = bar;
        this.menu = menu;
        this.menuId = menuId;
        this.animate = animate;
    }

    public final void onAnimationCancel(Animator paramAnimator) { cancelled = true; }

    public final void onAnimationEnd(Animator paramAnimator)
    {
        if (!cancelled) {
            // hasNew is taken before p0 is zeroed, because the branch below resets it.
            boolean hasNew = bar.p0 != 0;
            final int newMenuId = bar.p0;
            if (bar.p0 != 0) {
                // Zeroing p0 first means the same pending id is applied only once, even if another
                // animation end follows.
                bar.p0 = 0;
                bar.getMenu().clear();
                bar.n(newMenuId);
            }
            Objects.requireNonNull(bar);
            MenuTranslateTask task = new MenuTranslateTask(bar, menu, menuId, animate);
            // a just replaced menu is translated on a later pass of the view's queue
            if (hasNew) {
                menu.post(task);
            } else {
                task.run();
            }
        }
    }

}
