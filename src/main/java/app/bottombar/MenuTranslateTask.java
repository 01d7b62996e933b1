/*
 * Runnable that sets an ActionMenuView's x translation to the value bar.z computes from the menu,
 * an int and the animate flag.
 */
package app.bottombar;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class MenuTranslateTask implements Runnable
{

    final public BottomAppBar bar;
    final public ActionMenuView menu;
    /**
     * MenuSwapListener passes its menuId here, and the value reaches bar.z unchanged.
     */
    final public int offset;
    final public boolean animate;

    public MenuTranslateTask(BottomAppBar bar, ActionMenuView menu, int offset, boolean animate) {
        this.bar = bar;
        this.menu = menu;
        this.offset = offset;
        this.animate = animate;
    }

    public final void run() {
        menu.setTranslationX(bar.z(menu, offset, animate));
    }

}
