// Stands in for CameraX's androidx.camera.core.Camera (CameraX is not served): the bound camera,
// its info and its control.
package androidx.camera.core;

public final class Camera {
    private final CameraInfo cameraInfo;
    private final CameraControl control = new CameraControl();

    public Camera(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public CameraControl getUseCase() {
        return control;
    }
}
