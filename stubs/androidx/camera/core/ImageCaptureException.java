// Stands in for CameraX's androidx.camera.core.ImageCaptureException (CameraX is not served).
package androidx.camera.core;

public final class ImageCaptureException extends Exception {
    public static final int ERROR_CAPTURE_FAILED = 2;

    public final int imageCaptureError;

    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        super(message, cause);
        this.imageCaptureError = imageCaptureError;
    }
}
