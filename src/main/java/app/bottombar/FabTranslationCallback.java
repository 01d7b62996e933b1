/*
 * Moves a floating action button sideways while it is out of sight: once the hide finishes, the
 * button's x translation is set from bar.A(offset) and the button is shown again.
 */
package app.bottombar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Objects;

public final class FabTranslationCallback extends FloatingActionButton.OnVisibilityChangedListener
{

    public final BottomAppBar bar;
    public final int offset;

    public FabTranslationCallback(BottomAppBar bar, int offset) {
        this.bar = bar;
        this.offset = offset;
    }

    final public void onHidden(FloatingActionButton paramFloatingActionButton) {
        paramFloatingActionButton.setTranslationX(bar.A(offset));
        // The translation is already applied before show starts, so the button reappears in its
        // new place; the show listener itself only null-checks the bar.
        paramFloatingActionButton.show(new FloatingActionButton.OnVisibilityChangedListener()
        {
            public final void onShown(FloatingActionButton fab)
            {
                BottomAppBar bar = FabTranslationCallback.this.bar;
                int headBehavior = BottomAppBar.s0;
                Objects.requireNonNull(bar);
            }
        });
    }

}
