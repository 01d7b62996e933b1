package base;

import org.opencv.core.Mat;

import app.ssim.SsimCalculator;
import vision2.ContourUtils;

/**
 * An image and its label mask, worked on together, with the SSIM calculator used on them.
 */
public class MatPairBase {
    public Mat first;
    public Mat second;
    public final SsimCalculator ssim = new SsimCalculator();

    public MatPairBase(Mat first, Mat second) {
        this.first = first;
        this.second = second;
    }

    public final Mat rotate(Mat mat, double angle) {
        return ContourUtils.rotate(mat, angle);
    }
}
