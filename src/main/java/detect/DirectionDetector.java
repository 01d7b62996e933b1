package detect;

import java.util.Collections;

import imagescan.ContourRegion;
import imagescan.RotateDirection;
import imagescan.RotationResult;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.RotatedRect;
import org.opencv.imgproc.Imgproc;

/**
 * Tells which way a region is turned from the tilt of its minimum-area rectangle.
 */
public final class DirectionDetector {
    /** Tilts within this many degrees count as not rotated. */
    public static final double TOLERANCE_DEG = 3.0;

    public RotationResult detect(ContourRegion region, Mat mat) {
        RotatedRect box = Imgproc.minAreaRect(new MatOfPoint2f(region.contour.toArray()));
        double angle = box.angle;
        // Folds the rectangle angle into -45..45, the smaller turn to the horizontal.
        while (angle > 45) angle -= 90;
        while (angle < -45) angle += 90;
        RotateDirection direction = angle > TOLERANCE_DEG ? RotateDirection.POSITIVE
                : angle < -TOLERANCE_DEG ? RotateDirection.NEGATIVE : RotateDirection.NO_ROTATE;
        return new RotationResult(direction, Collections.singletonMap("angle", (float) angle));
    }
}
