/*
 * Keeps one target whose type depends on the constructor, and each method casts it.
 * dispatchTransition needs a u3_2, isLoggable a b4_2, and removeOverlayView the overlay taken from
 * a view group. dispatchTransition picks a t2_2 field of r.c() by type and flags, then calls it
 * according to how many views there are.
 */
package camera;

import a4.b4_2;
import a4.t2_2;
import a4.u3_2;
import a4.v2_2;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

import java.util.List;

public final class ViewTransitionHelper {
    public final Object target;

    public ViewTransitionHelper(Object target) {
        this.target = target;
    }

    public final void dispatchTransition(int type, String message, List views, boolean before, boolean after) {
        t2_2 callback;

        // Types 1 and 4 take D and E. Types 2 and 5 choose by flag, with before checked ahead of
        // after, so type 5 with before false and after true picks z. Any other type, such as 3,
        // uses C.
        switch (type) {
            case 1:
                callback = ((u3_2) this.target).r.c().D;
                break;
            case 2:
                v2_2 config = ((u3_2) this.target).r.c();
                if (before) {
                    callback = config.x;
                } else {
                    if (after) {
                        callback = config.w;
                    } else {
                        callback = config.y;
                    }
                }
                break;
            case 4:
                callback = ((u3_2) this.target).r.c().E;
                break;
            case 5:
                v2_2 config2 = ((u3_2) this.target).r.c();
                if (before) {
                    callback = config2.A;
                } else {
                    if (after) {
                        callback = config2.z;
                    } else {
                        callback = config2.B;
                    }
                }
                break;
            default:
                callback = ((u3_2) this.target).r.c().C;
        }

        // One to three views are passed as separate arguments; an empty list or more than three
        // views calls a(message) and passes no views.
        switch (views.size()) {
            case 1:
                callback.b(message, views.get(0));
                break;
            case 2:
                callback.c(message, views.get(0), views.get(1));
                break;
            case 3:
                callback.d(message, views.get(0), views.get(1), views.get(2));
                break;
            default:
                callback.a(message);
        }
    }

    public ViewTransitionHelper(b4_2 inspector) {
        this.target = inspector;
    }

    public ViewTransitionHelper(ViewGroup container) {
        // The overlay is kept rather than the container, so removeOverlayView can cast target
        // directly.
        this.target = container.getOverlay();
    }

    public ViewTransitionHelper(y8.j_2 call) {
        this.target = call;
    }

    public final void removeOverlayView(View view) {
        ViewGroupOverlay overlay = (ViewGroupOverlay) this.target;
        overlay.remove(view);
    }

    public final boolean isLoggable() {
        b4_2 client = ((b4_2) this.target);
        // Level 3 is Log.DEBUG. i() is checked first, so the tag from c().w() is fetched only when
        // i() holds.
        return client.i() && Log.isLoggable(client.c().w(), 3);
    }
}
