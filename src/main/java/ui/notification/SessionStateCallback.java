/*
 * Receives the outcome of the session creation in configureSession. On success it stores the
 * session in the fragment and starts the prebuilt request repeating; a session arriving after the
 * device was closed is ignored.
 */
package ui.notification;

import android.hardware.camera2.CameraCaptureSession;

public final class SessionStateCallback extends CameraCaptureSession.StateCallback {
    public final MirrorFragment fragment;

    public SessionStateCallback(MirrorFragment inFragment) {
        fragment = inFragment;
    }

    @Override
    public void onConfigured(CameraCaptureSession session) {
        if (fragment.cameraDevice == null) {
            return;
        }
        fragment.captureSession = session;
        try {
            // No capture listener or handler is given, so no per-frame results are delivered.
            session.setRepeatingRequest(fragment.request, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            // Treat a failed start like a failed configuration: captureSession stays null.
            fragment.captureSession = null;
            session.close();
        }
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
    }
}
