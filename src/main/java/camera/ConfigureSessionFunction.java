/*
 * Holds a session callback, device, config and list so that a future chain can later call p.g2_2.w
 * with them; apply ignores its input.
 */
package camera;

import android.hardware.camera2.CameraDevice;

import java.util.List;

// Configures the camera session
public final class ConfigureSessionFunction implements z.a_2 {
    public final Camera2CaptureSession.SessionCallback callback;
    public final CameraDevice device;
    public final r.g_2 config;
    public final List surfaces;

    @Override
    public final o5.a_2 apply(Object input) {
        Camera2CaptureSession.SessionCallback configure = this.callback;
        CameraDevice device = this.device;
        r.g_2 config = this.config;
        List list = this.surfaces;

        // The callback must be a p.j_2 whose s is a p.g2_2, or the casts throw ClassCastException.
        return p.g2_2.w(
                (p.g2_2) ((p.j_2) configure).s, device, config, list);
    }

    public ConfigureSessionFunction(Camera2CaptureSession.SessionCallback callback, CameraDevice device,
                                    r.g_2 config, List list) {
        this.callback = callback;
        this.device = device;
        this.config = config;
        this.surfaces = list;
    }
}
