package jp.zennolor.teeth.doltz;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;

/**
 * The host's camera2 capture session (robolectric.properties registers it): Robolectric's session
 * with abortCaptures, which Robolectric leaves to a drainer it never creates. The stand-in camera
 * has no capture in flight, so there is nothing to abort.
 */
@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
public class CaptureSessionStandIn extends ShadowCameraCaptureSessionImpl {
    @Implementation
    protected void abortCaptures() {
    }
}
