// Stands in for CameraX's DisplayOrientedMeteringPointFactory (CameraX is not served), under the
// name the app imports: turns a touched view point into a point on the sensor, normalised to
// 0..1, turned by the angle between the display and the sensor.
package camera;

import android.graphics.PointF;
import android.view.Display;
import android.view.Surface;

import androidx.camera.core.CameraInfo;

public final class TouchPointMapper {
    public final int mRotationDegrees;
    private final float width;
    private final float height;

    public TouchPointMapper(Display display, CameraInfo cameraInfo, int width, int height) {
        int displayDegrees = 0;
        if (display != null) {
            switch (display.getRotation()) {
                case Surface.ROTATION_90: displayDegrees = 90; break;
                case Surface.ROTATION_180: displayDegrees = 180; break;
                case Surface.ROTATION_270: displayDegrees = 270; break;
                default: break;
            }
        }
        this.mRotationDegrees = (cameraInfo.getSensorRotationDegrees() - displayDegrees + 360) % 360;
        this.width = width;
        this.height = height;
    }

    public PointF map(float x, float y) {
        float u = x / width, v = y / height;
        switch (mRotationDegrees) {
            case 90: return new PointF(v, 1 - u);
            case 180: return new PointF(1 - u, 1 - v);
            case 270: return new PointF(1 - v, u);
            default: return new PointF(u, v);
        }
    }
}
