// Stands in for CameraX's androidx.camera.core.CameraInfo (CameraX is not served).
package androidx.camera.core;

public final class CameraInfo {
    private final int sensorRotationDegrees;

    public CameraInfo(int sensorRotationDegrees) {
        this.sensorRotationDegrees = sensorRotationDegrees;
    }

    public int getSensorRotationDegrees() {
        return sensorRotationDegrees;
    }
}
