package app.bottombar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Objects;

/**
 * Uses the bar's A with the given offset to set the button's horizontal translation.
 */
public final class FabTranslationCallback extends FloatingActionButton.a_2
{

    public final BottomAppBar bar;
    public final int offset;

    public FabTranslationCallback(BottomAppBar bar, int offset) {
        this.bar = bar;
        this.offset = offset;
    }

    final public void a(FloatingActionButton paramFloatingActionButton) {
        // The translation is set before m is called on the button.
        paramFloatingActionButton.setTranslationX(bar.A(offset));
        paramFloatingActionButton.m(new FloatingActionButton.a_2()
        {
            public final void b()
            {
                BottomAppBar bar = FabTranslationCallback.this.bar;
                int headBehavior = BottomAppBar.s0;
                Objects.requireNonNull(bar);
            }
        }, true);
    }

}
