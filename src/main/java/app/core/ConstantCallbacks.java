/*
 * Holds shared, stateless callback instances that implement several interfaces at once; kind only
 * matters to apply_2. There, kind 0 maps any input to TRUE, kind 1 maps a list to null, and every
 * other kind throws z2.a_2 with the input as cause. The other methods ignore kind: one combines
 * two state flags, one supplies a detached SurfaceTexture-backed surface, one reads the installer
 * package name, and e always returns 403.
 */
package app.core;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.google.firebase.FirebaseCommonRegistrar;

import java.util.List;

public final class ConstantCallbacks implements m.a_2, w.j1_2.a_2, v.g1_2.d_2, y2.n_2.a_2, v6.f_2.a_2, e4.a_2 {

    public static final ConstantCallbacks voidToTrue = new ConstantCallbacks(0);
    public static final ConstantCallbacks listToNull = new ConstantCallbacks(1);
    public static final ConstantCallbacks throwableWrapper = new ConstantCallbacks(2);
    public static final ConstantCallbacks factoryOne = new ConstantCallbacks(3);
    public static final ConstantCallbacks factoryTwo = new ConstantCallbacks(4);
    public static final ConstantCallbacks factoryThree = new ConstantCallbacks(5);
    public static final ConstantCallbacks factoryFour = new ConstantCallbacks(6);
    public static final ConstantCallbacks factoryFive = new ConstantCallbacks(7);

    public final int kind;

    public ConstantCallbacks(int i) {
        this.kind = i;
    }

    @Override
    public final Object apply_2(Object input) {
        switch (kind) {
            case 0: {
                final Void _void = (Void)input;
                return Boolean.TRUE;
            }
            case 1: {
                final List list = (List)input;
                return null;
            }
            // Kinds 2 through 7 all reach this branch, so apply_2 on those instances never returns
            // normally.
            default: {
                final Throwable cause = (Throwable)input;
                final o2.b_2 w = y2.n_2.w;
                throw new z2.a_2("Timed out while trying to open db.", cause);
            }
        }
    }

    @Override
    public final boolean a(final w.j1_2.b_2 state) {
        return state.c && state.b;
    }

    @Override
    public final void b(final v.r1_2 request) {
        // The texture is made for name 0 and detached at once, leaving a buffer sink sized to the
        // request's b. Surface and texture both go to a0.c_2.
        final SurfaceTexture texture = new SurfaceTexture(0);
        texture.setDefaultBufferSize(request.b.getWidth(), request.b.getHeight());
        texture.detachFromGLContext();
        final Surface surface = new Surface(texture);
        request.a(surface, a4.e_2.L(), new a0.c_2(surface, texture));
    }

    @Override
    public final String c(Object input) {
        final Context context = (Context)input;
        final String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        String a;
        // A null installer gives the empty string without calling the transform.
        if(installerPackageName != null) {
            a = FirebaseCommonRegistrar.a(installerPackageName);
        }
        else {
            a = "";
        }
        return a;
    }

    @Override
    public final Object e(e4.i_2 task) {
        Object b = t6.m_2.b;
        return 403;
    }
}
