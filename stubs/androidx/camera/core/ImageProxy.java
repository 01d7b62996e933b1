// Stands in for CameraX's androidx.camera.core.ImageProxy (CameraX is not served): one captured
// frame, its encoded bytes in plane 0 and the rotation it was taken at.
package androidx.camera.core;

import java.nio.ByteBuffer;

public final class ImageProxy implements AutoCloseable {
    public interface PlaneProxy {
        ByteBuffer getBuffer();
    }

    public interface ImageInfo {
        int getRotationDegrees();
    }

    private final ByteBuffer buffer;
    private final int rotationDegrees;
    private boolean closed;

    public ImageProxy(ByteBuffer buffer, int rotationDegrees) {
        this.buffer = buffer;
        this.rotationDegrees = rotationDegrees;
    }

    public PlaneProxy[] getPlanes() {
        if (closed) throw new IllegalStateException("image is closed");
        return new PlaneProxy[]{() -> buffer};
    }

    public ImageInfo getImageInfo() {
        return () -> rotationDegrees;
    }

    @Override
    public void close() {
        closed = true;
    }
}
