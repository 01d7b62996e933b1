package imagescan;

import android.graphics.Color;

import colorconvert.ColorConversions;

import colorspace.ColorMath;

import viewing.ViewingConditions;

public final class ColorAppearance {
    public final float aStar;
    public final float bStar;
    public final float c;
    public final float jStar;
    public final float hue;
    public final float j;

    /**
     * Arguments come in the order hue, chroma, J, J*, a*, b*, so hue is first here, while fromJch
     * takes j, c, h.
     */
    public ColorAppearance(float h, float c, float j, float jStar, float a, float b) {
        this.hue = h;
        this.c = c;
        this.j = j;
        this.jStar = jStar;
        this.aStar = a;
        this.bStar = b;
    }

    public static ColorAppearance fromRgb(int argb) {
        ViewingConditions conditions = ViewingConditions.DEFAULT;
        // Each 0–255 channel goes through ColorMath.linearized before the matrix products.
        float redLinear = ColorMath.linearized(Color.red(argb));
        float greenLinear = ColorMath.linearized(Color.green(argb));
        float blueLinear = ColorMath.linearized(Color.blue(argb));
        float[][] srgbToXyz = ColorMath.srgbToXyz;
        // x, y and z are the rows of srgbToXyz each dotted with (r, g, b) in linear light.
        float x = srgbToXyz[0][2] * blueLinear + (srgbToXyz[0][1] * greenLinear + srgbToXyz[0][0] * redLinear);
        float y = srgbToXyz[1][2] * blueLinear + (srgbToXyz[1][1] * greenLinear + srgbToXyz[1][0] * redLinear);
        float z = blueLinear * srgbToXyz[2][2] + (greenLinear * srgbToXyz[2][1] + redLinear * srgbToXyz[2][0]);
        float[] xyz = {x, y, z};
        float[][] xyzToCam16Rgb = ColorMath.xyzToCam16Rgb;
        // XYZ is then mapped into CAM16's cone-like RGB through xyzToCam16Rgb.
        float rC = xyz[2] * xyzToCam16Rgb[0][2] + (xyz[1] * xyzToCam16Rgb[0][1] + xyz[0] * xyzToCam16Rgb[0][0]);
        float gC = xyz[2] * xyzToCam16Rgb[1][2] + (xyz[1] * xyzToCam16Rgb[1][1] + xyz[0] * xyzToCam16Rgb[1][0]);
        float bC = xyz[2] * xyzToCam16Rgb[2][2] + (xyz[1] * xyzToCam16Rgb[2][1] + xyz[0] * xyzToCam16Rgb[2][0]);
        float[] rgbD = conditions.rgbD;
        // Per-channel rgbD factors from the viewing conditions apply chromatic adaptation.
        float rD = rgbD[0] * rC;
        float gD = rgbD[1] * gC;
        float bD = rgbD[2] * bC;
        // Compression takes f = (|x|·luminanceAdaptation/100)^0.42 and then 400·f/(f+27.13) with
        // the sign restored. For example, f = 27.13 gives a response of 200.
        float rAF = (float) Math.pow(Math.abs(rD) * conditions.luminanceAdaptation / 100.0, 0.42);
        float gAF = (float) Math.pow(Math.abs(gD) * conditions.luminanceAdaptation / 100.0, 0.42);
        float bAF = (float) Math.pow(Math.abs(bD) * conditions.luminanceAdaptation / 100.0, 0.42);
        float rA = Math.signum(rD) * 400.0F * rAF / (rAF + 27.13F);
        float gA = Math.signum(gD) * 400.0F * gAF / (gAF + 27.13F);
        float bA = Math.signum(bD) * 400.0F * bAF / (bAF + 27.13F);
        double blueResponse = bA;
        // Opponent axes are a = (11R − 12G + B)/11 and b = (R + G − 2B)/9. u and p2 are weighted
        // sums used for chroma and for the achromatic response.
        float redGreen = (float) (gA * -12.0 + rA * 11.0 + blueResponse) / 11.0F;
        float yellowBlue = (float) (rA + gA - blueResponse * 2.0) / 9.0F;
        float gA20 = gA * 20.0F;
        float u = (21.0F * bA + (rA * 20.0F + gA20)) / 20.0F;
        float p2 = (rA * 40.0F + gA20 + bA) / 20.0F;
        // atan2 yields −180..180 degrees and negatives wrap by 360, so −30 becomes 330.
        float hueDegrees = (float) Math.atan2(yellowBlue, redGreen) * 180.0F / 3.1415927F;
        if (hueDegrees < 0.0F) {
            hueDegrees += 360.0F;
        } else if (hueDegrees >= 360.0F) {
            hueDegrees -= 360.0F;
        }
        float hueRadians = 3.1415927F * hueDegrees / 180.0F;
        // J = 100·(p2·backgroundInduction/achromaticWhite)^(surroundExponent·lightnessExponent).
        float lightness = (float) Math.pow(p2 * conditions.backgroundInduction / conditions.achromaticWhite,
                conditions.surroundExponent * conditions.lightnessExponent) * 100.0F;
        Math.sqrt(lightness / 100.0F);
        // t scales the opponent magnitude sqrt(a²+b²) by a hue factor cos(h+2)+3.8 and the
        // surround and induction terms, then divides by u + 0.305.
        float t = (float) (Math.cos((hueDegrees < 20.14 ? 360.0F + hueDegrees : hueDegrees) * 3.141592653589793 / 180.0 + 2.0) + 3.8)
                * 0.25F * 3846.1538F * conditions.surroundFactor * conditions.chromaticInduction
                * (float) Math.sqrt(yellowBlue * yellowBlue + redGreen * redGreen) / (u + 0.305F);
        // alpha = (1.64 − 0.29^backgroundRatio)^0.73 · t^0.9. Chroma multiplies it by sqrt(J/100),
        // and colorfulness multiplies chroma by luminanceAdaptationRoot.
        float alpha = (float) Math.pow(1.64 - Math.pow(0.29, conditions.backgroundRatio), 0.73) * (float) Math.pow(t, 0.9);
        float chroma = alpha * (float) Math.sqrt(lightness / 100.0);
        float colorfulness = conditions.luminanceAdaptationRoot * chroma;
        Math.sqrt(alpha * conditions.surroundExponent / (conditions.achromaticWhite + 4.0F));
        // M* = ln(1 + 0.0228·M)/0.0228, because 43.85965 is 1/0.0228. a* and b* project M* onto
        // the hue angle.
        float mStar = (float) Math.log(colorfulness * 0.0228F + 1.0F) * 43.85965F;
        float aStar = mStar * (float) Math.cos(hueRadians);
        float bStar = mStar * (float) Math.sin(hueRadians);
        // J* = 1.7·J/(1 + 0.007·J). For J = 50 that is 85/1.35 ≈ 62.96.
        return new ColorAppearance(hueDegrees, chroma, lightness, 1.7F * lightness / (0.007F * lightness + 1.0F), aStar, bStar);
    }

    /**
     * Builds an appearance from J, C and hue in degrees using the default viewing conditions, with
     * no color conversion. Only M*, a*, b* and J* are derived.
     */
    public static ColorAppearance fromJch(float j, float c, float hDeg) {
        ViewingConditions conditions = ViewingConditions.DEFAULT;
        float surroundExponent = conditions.surroundExponent;
        double jRatio = j / 100.0;
        Math.sqrt(jRatio);
        // Colorfulness is C·luminanceAdaptationRoot, the same step fromRgb uses.
        float colorfulness = conditions.luminanceAdaptationRoot * c;
        Math.sqrt(c / (float) Math.sqrt(jRatio) * conditions.surroundExponent / (conditions.achromaticWhite + 4.0F));
        float mStar = (float) Math.log(colorfulness * 0.0228 + 1.0) * 43.85965F;
        double hueRadians = 3.1415927F * hDeg / 180.0F;
        float aStar = mStar * (float) Math.cos(hueRadians);
        float bStar = mStar * (float) Math.sin(hueRadians);
        return new ColorAppearance(hDeg, c, j, 1.7F * j / (0.007F * j + 1.0F), aStar, bStar);
    }

    /**
     * Inverts the forward model for the given viewing conditions, using only hue, c and j, and
     * returns an ARGB int from ColorConversions.argbFromXyz.
     */
    public int toXyz(ViewingConditions viewingConditions) {
        float chroma = this.c;
        double lightness;
        float alpha;
        // A zero chroma or J forces alpha to 0, which avoids dividing by sqrt(0). Then t and gamma
        // are 0, so a and b vanish and the color is achromatic.
        if (chroma != 0.0 && (lightness = this.j) != 0.0) {
            alpha = chroma / (float) Math.sqrt(lightness / 100.0);
        } else {
            alpha = 0.0F;
        }
        // t = (alpha/(1.64 − 0.29^backgroundRatio)^0.73)^(1/0.9), which undoes the t^0.9 step.
        float t = (float) Math.pow(alpha / Math.pow(1.64 - Math.pow(0.29, viewingConditions.backgroundRatio), 0.73), 1.1111111111111112);
        double hueRadians = hue * 3.1415927F / 180.0F;
        float eHue = (float) (Math.cos(2.0 + hueRadians) + 3.8) * 0.25F;
        // Recovers the achromatic response from J by inverting the forward J formula.
        float ac = viewingConditions.achromaticWhite
                * (float) Math.pow(j / 100.0, 1.0 / viewingConditions.surroundExponent / viewingConditions.lightnessExponent);
        float p1 = eHue * 3846.1538F * viewingConditions.surroundFactor * viewingConditions.chromaticInduction;
        float p2 = ac / viewingConditions.backgroundInduction;
        float hSin = (float) Math.sin(hueRadians);
        float hCos = (float) Math.cos(hueRadians);
        // gamma solves for the opponent magnitude from p2, t and the hue. Its cosine and sine
        // parts become a and b.
        float gamma = (0.305F + p2) * 23.0F * t / (t * 108.0F * hSin + (11.0F * t * hCos + p1 * 23.0F));
        float redGreen = hCos * gamma;
        float yellowBlue = gamma * hSin;
        float p2Scaled = p2 * 460.0F;
        // These three lines invert the opponent and achromatic equations back to compressed
        // channel responses.
        float rA = (288.0F * yellowBlue + (451.0F * redGreen + p2Scaled)) / 1403.0F;
        float gA = (p2Scaled - 891.0F * redGreen - 261.0F * yellowBlue) / 1403.0F;
        float bA = (p2Scaled - redGreen * 220.0F - yellowBlue * 6300.0F) / 1403.0F;
        // Inverse compression uses base = |R'|·27.13/(400 − |R'|), clamped at 0 when |R'| exceeds
        // 400. The base is raised to 1/0.42 ≈ 2.381 and scaled by 100/luminanceAdaptation with the
        // sign restored.
        float rCBase = (float) Math.max(0.0, Math.abs(rA) * 27.13 / (400.0 - Math.abs(rA)));
        float rSign = Math.signum(rA);
        float rC = 100.0F / viewingConditions.luminanceAdaptation * rSign * (float) Math.pow(rCBase, 2.380952380952381);
        float gCBase = (float) Math.max(0.0, Math.abs(gA) * 27.13 / (400.0 - Math.abs(gA)));
        float gSign = Math.signum(gA);
        float gC = 100.0F / viewingConditions.luminanceAdaptation * gSign * (float) Math.pow(gCBase, 2.380952380952381);
        float bCBase = (float) Math.max(0.0, Math.abs(bA) * 27.13 / (400.0 - Math.abs(bA)));
        float bSign = Math.signum(bA);
        float bC = 100.0F / viewingConditions.luminanceAdaptation * bSign * (float) Math.pow(bCBase, 2.380952380952381);
        float[] rgbD = viewingConditions.rgbD;
        // The rgbD adaptation factors are divided out, then the result maps back to XYZ through
        // cam16RgbToXyz.
        float rF = rC / rgbD[0];
        float gF = gC / rgbD[1];
        float bF = bC / rgbD[2];
        float[][] cam16RgbToXyz = ColorMath.cam16RgbToXyz;
        float x = cam16RgbToXyz[0][2] * bF + (cam16RgbToXyz[0][1] * gF + cam16RgbToXyz[0][0] * rF);
        float y = cam16RgbToXyz[1][2] * bF + (cam16RgbToXyz[1][1] * gF + cam16RgbToXyz[1][0] * rF);
        return ColorConversions.argbFromXyz(x, y, bF * cam16RgbToXyz[2][2] + (gF * cam16RgbToXyz[2][1] + rF * cam16RgbToXyz[2][0]));
    }
}
