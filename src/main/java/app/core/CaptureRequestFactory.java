/*
 * Builds a camera2 CaptureRequest from a capture configuration. buildCaptureRequest resolves the
 * configuration's surfaces through the configured-surface map and chooses a reprocess or template
 * builder. It then copies options via applyParameters, sets JPEG orientation and quality when
 * those options exist, and tags the request.
 */
package app.core;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class CaptureRequestFactory {

    /**
     * Returns null for a missing camera device or an empty surface list. Every listed surface must
     * already be in the map, or IllegalArgumentException is thrown before any builder is created.
     */
    public static CaptureRequest buildCaptureRequest(w.w_2 config, final CameraDevice cameraDevice, Map<w.a0_2, Surface> m) throws CameraAccessException {
        if(cameraDevice == null) {
            return null;
        }
        final List<w.a0_2> surfaces = config.a();
        ArrayList list = new ArrayList();
        for(final w.a0_2 deferrableSurface : surfaces) {
            final Surface value = m.get(deferrableSurface);
            if(value == null) {
                throw new IllegalArgumentException("DeferrableSurface not in configuredSurfaceMap");
            }
            list.add(value);
        }
        if(list.isEmpty()) {
            return null;
        }
        final w.h_2 cameraCaptureResult = config.g;
        final CaptureRequest.Builder captureRequest;
        // Template 5 is camera2's zero-shutter-lag id. It becomes a reprocess request only when
        // the configuration also holds a result backed by a TotalCaptureResult; otherwise 5 is
        // used as an ordinary template.
        if(config.c == 5 && cameraCaptureResult != null && cameraCaptureResult.e() instanceof TotalCaptureResult) {
            captureRequest = ReprocessHelper.createReprocessRequest(cameraDevice, (TotalCaptureResult)cameraCaptureResult.e());
        }
        else {
            captureRequest = cameraDevice.createCaptureRequest(config.c);
        }
        applyParameters(captureRequest, config.b);
        final w.z_2 parameters = config.b;
        final w.b_2 h = w.w_2.h;
        if(parameters.i(h)) {
            captureRequest.set(CaptureRequest.JPEG_ORIENTATION, (Integer)config.b.b(h));
        }
        final w.z_2 parameters2 = config.b;
        final w.b_2 i = w.w_2.i;
        if(parameters2.i(i)) {
            // JPEG_QUALITY takes a byte, so the integer is narrowed: 95 stays 95, while 200 would
            // wrap to -56.
            captureRequest.set(CaptureRequest.JPEG_QUALITY, ((Integer)config.b.b(i)).byteValue());
        }
        for(Surface surface : (ArrayList<Surface>) list) {
            captureRequest.addTarget(surface);
        }
        captureRequest.setTag(config.f);
        return captureRequest.build();
    }

    public static void applyParameters(final CaptureRequest.Builder captureRequestBuilder, final w.z_2 config) {
        final w.a1_2 options = u.e_2.a_2.b(config).a();
        for(final w.z_2.a_2 option : options.f()) {
            final CaptureRequest.Key key = (CaptureRequest.Key)option.b();
            try {
                // A value the builder rejects throws IllegalArgumentException; it is caught so the
                // remaining options are still applied.
                captureRequestBuilder.set(key, options.b(option));
            }
            catch (IllegalArgumentException ex) {
                Objects.toString(key);
                v.y0_2.a("CaptureRequestBuilder", 6);
            }
        }
    }

    public static final class ReprocessHelper {
        public static CaptureRequest.Builder createReprocessRequest(final CameraDevice cameraDevice, final TotalCaptureResult totalCaptureResult) throws CameraAccessException {
            return cameraDevice.createReprocessCaptureRequest(totalCaptureResult);
        }
    }
}
