// Stands in for CameraX's MeteringPoint (CameraX is not served), under the name the app imports.
package camera;

public final class TouchPointSample {
    public final float x;
    public final float y;
    public final int rotationDegrees;

    public TouchPointSample(float x, float y, int rotationDegrees) {
        this.x = x;
        this.y = y;
        this.rotationDegrees = rotationDegrees;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ") at " + rotationDegrees;
    }
}
