/*
 * Shares a 320x240 default size and default x.b_2 options built with false; each instance also
 * looks up its own w_2 entry.
 */
package camera;

import android.util.Size;

import s.w_2;

public final class CameraConstants {
    public final w_2 featureSupport;

    public static final Size DEFAULT_SIZE = new Size(320, 240);

    public static final x.b_2 DEFAULT_CAMERA_OPTIONS =
            new x.b_2(false);

    public CameraConstants() {
        featureSupport = s.k_2.a(w_2.class);
    }
}
