/*
 * Computes each channel as one matrix row times XYZ, scaled from 0..100 to 0..1, encodes it with
 * the sRGB curve, then rounds, clamps and packs it with full alpha.
 */
package colorconvert;

/**
 * Converts XYZ (0..100 scale, D65) back to an opaque sRGB ARGB int.
 */
public final class ColorConversions {
    private static final double[][] XYZ_TO_SRGB = {
            {3.2413774792388685, -1.5376652402851851, -0.49885366846268053},
            {-0.9691452513005321, 1.8758853451067872, 0.04156585616912061},
            {0.05562093689691305, -0.20395524564742123, 1.0571799111220335}};

    private ColorConversions() {
    }

    public static int argbFromXyz(float x, float y, float z) {
        int[] rgb = new int[3];
        for (int i = 0; i < 3; i++) {
            double linear = (XYZ_TO_SRGB[i][0] * x + XYZ_TO_SRGB[i][1] * y + XYZ_TO_SRGB[i][2] * z) / 100.0;
            // For example, linear 0.002 gives 0.0258, which becomes 7 after scaling and rounding.
            double encoded = linear <= 0.0031308 ? linear * 12.92 : 1.055 * Math.pow(linear, 1.0 / 2.4) - 0.055;
            rgb[i] = (int) Math.max(0, Math.min(255, Math.round(encoded * 255.0)));
        }
        return 0xFF000000 | rgb[0] << 16 | rgb[1] << 8 | rgb[2];
    }
}
