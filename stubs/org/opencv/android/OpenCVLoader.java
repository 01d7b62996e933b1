// Stands in for org.opencv.android.OpenCVLoader (OpenCV's Android SDK, not in org.openpnp:opencv):
// loads the native library that openpnp bundles for the host machine.
package org.opencv.android;

public final class OpenCVLoader {
    private OpenCVLoader() {
    }

    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
