/*
 * Answers whether any capture request in a list sets an AE mode that fires the flash. It only
 * checks when an x_2 entry was found at construction and the caller passes flashEnabled as true.
 */
package camera;

import android.hardware.camera2.CaptureRequest;

import java.util.List;

import s.x_2;

/**
 * Checks whether any capture request uses the auto flash or always flash AE mode.
 */
public final class AeModeChecker {
    public final boolean hasAeSupport;

    public AeModeChecker() {
        x_2 aeModeFeature = (x_2) s.k_2.a(
                x_2.class);
        hasAeSupport = aeModeFeature != null ? true : false;
    }

    public final boolean containsAutoFlashMode(List<CaptureRequest> captureConfigs, boolean flashEnabled) {
        // If either gate fails, the method returns false without reading the list.
        if (!hasAeSupport || !flashEnabled) {
            return false;
        }

        for (CaptureRequest config : captureConfigs) {
            // Each request must carry CONTROL_AE_MODE, because get returns null for an unset key
            // and intValue would then throw.
            int mode = config.get(CaptureRequest.CONTROL_AE_MODE).intValue();

            if (mode == CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH) {
                return true;
            }

            if (mode == CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH) {
                return true;
            }
        }

        return false;
    }
}
