package camera;

import android.hardware.camera2.CameraCharacteristics;

import q.t_2;

import v.y0_2;

/**
 * Class for accessing whether flash is available of a given camera.
 */
public final class FlashAvailability {
    /**
     * Retrieves the flash availability of the camera.
     *
     * @param cameraCharacteristics for the camera.
     * @return true if flash is available. Otherwise false.
     */
    public static boolean isFlashAvailable(t_2 cameraCharacteristics) {
        Boolean flashAvailable = cameraCharacteristics.a(
                CameraCharacteristics.FLASH_INFO_AVAILABLE);

        // A missing characteristic is logged through y0_2 and treated as having no flash, instead
        // of failing.
        if (flashAvailable == null) {
            y0_2.a("FlashAvailability", 5);
        }

        // The null check comes before unboxing, so null reads as false.
        return flashAvailable != null && flashAvailable;
    }
}
