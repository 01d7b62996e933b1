// Stands in for CameraX's androidx.camera.core.UseCase (CameraX is not served): the common base of
// the use cases, keeping the target rotation.
package androidx.camera.core;

public abstract class UseCase {
    public int targetRotation;

    public void setTargetRotation(int rotation) {
        targetRotation = rotation;
    }
}
