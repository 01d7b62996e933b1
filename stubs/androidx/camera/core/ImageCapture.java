// Stands in for CameraX's androidx.camera.core.ImageCapture (CameraX is not served). Each picture
// is the image file named by the system property "camera.standin.image" (JPEG or PNG bytes, as a
// real in-memory capture gives them); without a readable file the callback gets onError.
package androidx.camera.core;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public static final String IMAGE_PROPERTY = "camera.standin.image";

    public static final class Builder {
        public ImageCapture build() {
            return new ImageCapture();
        }
    }

    public abstract static class OnImageCapturedCallback {
        public void onCaptureSuccess(ImageProxy image) {
            image.close();
        }

        public void onError(ImageCaptureException exception) {
        }
    }

    public void takePicture(Executor executor, OnImageCapturedCallback callback) {
        String path = System.getProperty(IMAGE_PROPERTY);
        executor.execute(() -> {
            byte[] bytes;
            try {
                if (path == null) throw new IOException("no image file set in " + IMAGE_PROPERTY);
                bytes = Files.readAllBytes(Paths.get(path));
            } catch (IOException e) {
                callback.onError(new ImageCaptureException(ImageCaptureException.ERROR_CAPTURE_FAILED, e.getMessage(), e));
                return;
            }
            callback.onCaptureSuccess(new ImageProxy(ByteBuffer.wrap(bytes), 0));
        });
    }
}
