package vision;

import android.content.Context;

import androidx.core.util.Pair;

import base.MatPairBase;
import detect.DirectionDetector;
import imagescan.CallbackQueue;
import imagescan.ContourRegion;
import vision2.ContourUtils;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;

/**
 * Side-view helper of ImageAnalyzer: splits the base and bristle masks, checks their placement and
 * compares template scores.
 */
public final class ShapeMatcher extends MatPairBase {
    public final Context context;
    public final DirectionDetector directionDetector = new DirectionDetector();

    public ShapeMatcher(Context context, Pair bundle) {
        super((Mat) bundle.first, (Mat) bundle.second);
        this.context = context;
    }

    /**
     * The base mask is the convex hull of the base contour within baseMask; the bristle mask is
     * bristleMask outside that hull. The flag is true when both are non-empty.
     */
    public final CallbackQueue splitMasks(MatOfPoint baseContour, Mat baseMask, Mat bristleMask) {
        Mat hull = ContourUtils.convexHullMask(baseContour, baseMask.rows(), baseMask.cols());
        Mat base = new Mat();
        Core.bitwise_and(baseMask, hull, base);
        Mat outside = new Mat();
        Core.bitwise_not(hull, outside);
        Mat bristle = new Mat();
        Core.bitwise_and(bristleMask, outside, bristle);
        boolean ok = Core.countNonZero(base) > 0 && Core.countNonZero(bristle) > 0;
        return new CallbackQueue(base, bristle, ok);
    }

    /** Bristles must stand above the base and overlap it horizontally. */
    public final boolean isPairValid(ContourRegion base, ContourRegion bristle) {
        double baseCentre = base.rect.y + base.rect.height / 2.0;
        double bristleCentre = bristle.rect.y + bristle.rect.height / 2.0;
        int overlap = Math.min(base.rect.x + base.rect.width, bristle.rect.x + bristle.rect.width)
                - Math.max(base.rect.x, bristle.rect.x);
        return bristleCentre < baseCentre && overlap > 0;
    }

    /** SSIM above both minimums and shape differences below both maximums (strict). */
    public final boolean matchesTemplate(double masterSsim, double slaveSsim, double masterShapeDiff, double slaveShapeDiff,
                                         float minMasterSsim, float minSlaveSsim, float maxMasterShapeDiff, float maxSlaveShapeDiff) {
        return masterSsim > minMasterSsim && slaveSsim > minSlaveSsim
                && masterShapeDiff < maxMasterShapeDiff && slaveShapeDiff < maxSlaveShapeDiff;
    }
}
