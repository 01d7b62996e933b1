/*
 * Bundles an image with a bounding rectangle and a point contour. The constructor takes them in
 * the order image, rect, contour.
 */
package imagescan;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Rect;

public final class ContourRegion {
    public final MatOfPoint contour;
    public final Mat image;
    public final Rect rect;

    public ContourRegion(Mat mat, Rect rect, MatOfPoint matOfPoint) {
        this.image = mat;
        this.rect = rect;
        this.contour = matOfPoint;
    }
}
