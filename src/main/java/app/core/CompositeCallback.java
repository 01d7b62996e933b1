/*
 * Single class serving two callback interfaces, with kind choosing the branch and fixing how first
 * and second are cast. Through c, kind 0 posts focus-and-metering work with the completer onto the
 * control's executor, and any other kind chains camera initialization under the provider's lock.
 * Through d, kind 2 calls uploader.c.H with the context, and any other kind reports an
 * INVALID_PAYLOD error per map entry. Pairing a kind with the wrong objects fails with
 * ClassCastException.
 */
package app.core;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class CompositeCallback implements l0.b_2.c_2, z2.b_2.a_2 {

    public final int kind;
    public final Object first;
    public final Object second;

    public CompositeCallback(Object first, Object second, int kind) {
        super();
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object c(l0.b_2.a_2 completer) {
        switch (kind) {
            case 0: {
                final t1_2 control = (t1_2) this.first;
                final v.e0_2 action = (v.e0_2)this.second;
                control.b.execute(new u_2(control, completer, action, 1));
                return "startFocusAndMetering";
            }
            default: {
                final androidx.camera.lifecycle.d_2 provider = (androidx.camera.lifecycle.d_2) this.first;
                final v.w_2 cameraX = (v.w_2)this.second;
                synchronized(provider.a) {
                    z.e_2.a(z.d_2.a(provider.c).c(new androidx.camera.lifecycle.b_2(cameraX), a4.e_2.L()), new androidx.camera.lifecycle.c_2(completer, cameraX), a4.e_2.L());
                    return "ProcessCameraProvider-initializeCameraX";
                }
            }
        }
    }

    @Override
    public final Object d() {
        switch (kind) {
            case 2: {
                final x2.j_2 uploader = (x2.j_2) this.first;
                final r2.q_2 context = (r2.q_2)this.second;
                return uploader.c.H(context);
            }
            default: {
                final x2.j_2 uploader = (x2.j_2) this.first;
                final Map map = (Map)this.second;
                Objects.requireNonNull(uploader);
                // Each key is passed as the string argument and its value is unboxed as the int,
                // so a null value throws NullPointerException.
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    uploader.i.g(((Integer) entry.getValue()).intValue(), u2.c_2.a_2.INVALID_PAYLOD, (String) entry.getKey());
                }
                return null;
            }
        }
    }
}
