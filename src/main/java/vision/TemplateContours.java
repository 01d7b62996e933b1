/*
 * Holds the reference masks (Mat) and contours (MatOfPoint) for template sets D through K, with
 * suffix 1 for the master region and 2 for the slave. They are shared through one lazily created
 * instance.
 */
package vision;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;

public final class TemplateContours {
    public static TemplateContours instance;
    public MatOfPoint refContourK1;
    public MatOfPoint refContourK2;
    public Mat refMatJ1;
    public Mat refMatJ2;
    public Mat refMatK1;
    public Mat refMatK2;
    public MatOfPoint refContourD1;
    public MatOfPoint refContourD2;
    public MatOfPoint refContourE1;
    public MatOfPoint refContourE2;
    public Mat refMatD1;
    public Mat refMatD2;
    public Mat refMatE1;
    public Mat refMatE2;
    public MatOfPoint refContourF1;
    public MatOfPoint refContourF2;
    public MatOfPoint refContourG1;
    public MatOfPoint refContourG2;
    public Mat refMatF1;
    public Mat refMatF2;
    public Mat refMatG1;
    public Mat refMatG2;
    public MatOfPoint refContourH1;
    public MatOfPoint refContourH2;
    public MatOfPoint refContourI1;
    public MatOfPoint refContourI2;
    public Mat refMatH1;
    public Mat refMatH2;
    public Mat refMatI1;
    public Mat refMatI2;
    public MatOfPoint refContourJ2;
    public MatOfPoint refContourJ1;

    /**
     * Creates the instance on the first call without synchronization; later calls return the same
     * object, whose fields ImageAnalyzer reads directly.
     */
    public static TemplateContours getInstance() {
        if (instance == null) {
            instance = new TemplateContours();
        }
        return instance;
    }

}
