/*
 * Reads three flags from two holders at construction. When any flag is set, it calls a() on each
 * given surface and then logs at level 3.
 */
package camera;

import java.util.List;

import s.u_2;
import s.y_2;

import v.y0_2;

import w.a0_2;

// Surfaces are force closed only when one of the checked quirks is present.
public final class ForceCloseGuard {
    public final boolean hasPrimarySurface;
    public final boolean hasSecondarySurface;
    public final boolean hasTertiarySurface;

    public final void forceCloseSurfaces(List<a0_2> surfaces) {
        boolean surfaceFeaturesEnabled = hasPrimarySurface || hasSecondarySurface || hasTertiarySurface;

        if (surfaceFeaturesEnabled) {
            // A null list returns early without logging.
            if (surfaces == null) {
                return;
            }

            for (a0_2 surface : surfaces) {
                surface.a();
            }

            y0_2.a("ForceCloseDeferrableSurface", 3);
        }
    }

    public ForceCloseGuard(v6.c_2 secondaryHolder, v6.c_2 primaryHolder) {
        // Argument order is reversed: y_2 is checked on the second holder, while u_2 and s.i_2 are
        // checked on the first.
        this.hasPrimarySurface = primaryHolder.d(y_2.class);
        this.hasSecondarySurface = secondaryHolder.d(u_2.class);
        this.hasTertiarySurface = secondaryHolder.d(s.i_2.class);
    }
}
