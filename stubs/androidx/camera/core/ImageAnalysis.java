// Stands in for CameraX's androidx.camera.core.ImageAnalysis (CameraX is not served); the app only
// binds it and keeps its target rotation up to date.
package androidx.camera.core;

public final class ImageAnalysis extends UseCase {
    public static final class Builder {
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
