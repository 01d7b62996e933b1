/*
 * Builds camera sessions from configuration surfaces and settles one pending completer from
 * capture callbacks. The callback reads the completer field on a capture start or a sequence
 * abort, handles it once and sets it to null, so later events skip it. initFuture comes from
 * l0.b_2.a with an i0 bound to this object when the holder reports s.h_2, and from z.e_2.e(null)
 * otherwise.
 */
package camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;

import java.util.ArrayList;
import java.util.List;

import app.core.b2_2;
import app.core.i0;

import w.a0_2;

public final class Camera2CaptureSession {
    public boolean captureCancelled;
    public final CameraCaptureSession.CaptureCallback captureCallback;
    public l0.b_2.a_2<Void> completer;
    public final boolean hasFlashSupport;
    public final o5.a_2<Void> initFuture;
    public final Object lock;

    public Camera2CaptureSession(v6.c_2 holder) {
        this.lock = new Object();

        this.captureCallback = new CameraCaptureSession.CaptureCallback() {

            @Override
            public final void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
                l0.b_2.a_2<Void> completer = Camera2CaptureSession.this.completer;

                if (completer != null) {
                    // On capture start the completer gets b(null) and is dropped, so the abort
                    // path below can no longer reach it.
                    completer.b(null);
                    Camera2CaptureSession.this.completer = null;
                }
            }

            @Override
            public final void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
                l0.b_2.a_2<Void> completer = Camera2CaptureSession.this.completer;

                if (completer != null) {
                    boolean explicitlyCancelled = true;
                    // d is set to true before the cancel attempt, so it is already set by the time
                    // c() may run.
                    completer.d = explicitlyCancelled;

                    l0.b_2.d_2<Void> future = completer.b;
                    // c() runs only when the future in b exists and its s.cancel(true) reports
                    // success; the field is cleared either way.
                    if (future != null && future.s.cancel(true)) {
                        completer.c();
                    }
                    Camera2CaptureSession.this.completer = null;
                }
            }
        };

        this.hasFlashSupport = holder.d(s.h_2.class);

        if (this.hasFlashSupport) {
            this.initFuture = l0.b_2.a(new i0(this, 4));
        } else {
            this.initFuture = z.e_2.e(null);
        }
    }

    public final o5.a_2<Void> createSession(
            CameraDevice cameraDevice,
            r.g_2 config,
            List<a0_2> list,
            List<b2_2> configs,
            SessionCallback sessionStateCallbacks) {

        ArrayList surfaceList = new ArrayList<>();

        for (b2_2 config2 : configs) {
            surfaceList.add(config2.g());
        }

        z.d_2 chained = z.d_2.a(z.e_2.h(surfaceList));

        // ConfigureSessionFunction.apply never reads the value the chain passes it. p.g2_2.w
        // receives only the device, config and list captured here, not surfaceList.
        return chained.c(new ConfigureSessionFunction(sessionStateCallbacks, cameraDevice, config, list), a4.e_2.L());
    }

    public interface SessionCallback {
    }
}
