/*
 * Wraps the image/mask pair from ImageAnalyzer.prepareMats by passing first and second to
 * MatPairBase, and adds the threshold test that extractRegions uses for template matching.
 */
package vision;

import androidx.core.util.Pair;
import base.MatPairBase;

import org.opencv.core.Mat;

public final class MatPairProcessor extends MatPairBase {

    public MatPairProcessor(Pair bundle) {
        super((Mat) bundle.first, (Mat) bundle.second);
    }

    // SSIM 均高于下限且形状差异均低于上限
    public final boolean withinBounds(double masterSsim, double slaveSsim, double masterShapeDiff, double slaveShapeDiff,
                                      double minMasterSsim, double minSlaveSsim, double maxMasterShapeDiff, double maxSlaveShapeDiff) {
        // All four comparisons are strict, so a value equal to its bound fails.
        return masterSsim > minMasterSsim && slaveSsim > minSlaveSsim
                && masterShapeDiff < maxMasterShapeDiff && slaveShapeDiff < maxSlaveShapeDiff;
    }

}
