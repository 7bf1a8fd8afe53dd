/*
 * Static helpers only; the private constructor stops instantiation. An sRGB color goes through
 * linearRgbFromArgb to linear channels from 0 to 100, and lstarFromArgb weighs them into luminance
 * and applies the L* curve. argbFromLstar runs the inverse path, yFromLstar and then delinearized,
 * to produce a gray. EPSILON and KAPPA are shared by both directions of the L* curve.
 */
package color;

/**
 * The conversions CamColor rests on: sRGB to and from linear RGB and L*, and the matrices between
 * linear RGB, XYZ (D65, Y from 0 to 100) and the CAM16 cone responses.
 */
final class ColorConversion {

    /**
     * Takes linear RGB (0 to 100) straight to the CAM16 cone responses: sRGB to XYZ, then XYZ to
     * the CAM16 space, in one matrix.
     */
    static final float[][] RGB_TO_XYZ = {
            {0.30269915f, 0.60238031f, 0.07047346f},
            {0.15374914f, 0.77736003f, 0.08535982f},
            {0.02796570f, 0.14784523f, 0.90895832f},
    };

    /**
     * Takes the CAM16 cone responses back to XYZ, as ColorUtils.XYZToColor reads it.
     */
    static final float[][] XYZ_TO_RGB = {
            {1.86206786f, -1.01125463f, 0.14918678f},
            {0.38752654f, 0.62144744f, -0.00897399f},
            {-0.01584150f, -0.03412294f, 1.04996444f},
    };

    /**
     * EPSILON is the luminance, on a 0 to 1 scale, below which L* is linear in Y, and KAPPA is
     * that line's slope; their product is 216/27 = 8, the L* where yFromLstar switches branches.
     */
    private static final float EPSILON = 216f / 24389f;
    private static final float KAPPA = 24389f / 27f;

    private ColorConversion() {
    }

    /**
     * Red, green and blue without the sRGB transfer curve, each from 0 to 100.
     */
    static float[] linearRgbFromArgb(int argb) {
        // Alpha is dropped; bits 16 to 23, 8 to 15 and 0 to 7 are red, green and blue. Example:
        // 0xff808080 gives each channel 128, which linearizes to about 21.6.
        return new float[]{linearized((argb >> 16) & 0xff), linearized((argb >> 8) & 0xff), linearized(argb & 0xff)};
    }

    /**
     * Perceived lightness, from 0 (black) to 100 (white).
     */
    static float lstarFromArgb(int argb) {
        float[] rgb = linearRgbFromArgb(argb);
        // The weights sum to 1, so white gives 100 before the division, and the division brings Y
        // into 0 to 1.
        float y = (0.2126f * rgb[0] + 0.7152f * rgb[1] + 0.0722f * rgb[2]) / 100f;
        // Example: that 21.6 gray has y of about 0.216, above EPSILON, so L* = 116 * cbrt(0.216) -
        // 16 = 116 * 0.6 - 16, about 53.6.
        return y <= EPSILON ? y * KAPPA : 116f * (float) Math.cbrt(y) - 16f;
    }

    /**
     * The opaque gray of the given L*.
     */
    static int argbFromLstar(float lstar) {
        int component = delinearized(yFromLstar(lstar));
        // All three channels get the same component, so the result is always an opaque neutral
        // gray.
        return 0xff000000 | (component << 16) | (component << 8) | component;
    }

    /**
     * Relative luminance Y, from 0 to 100, of the given L*.
     */
    static float yFromLstar(float lstar) {
        float ft = (lstar + 16f) / 116f;
        // The threshold 8 is KAPPA times EPSILON, so both branches meet at the same Y.
        float y = lstar > 8f ? ft * ft * ft : lstar / KAPPA;
        return y * 100f;
    }

    private static float linearized(int component) {
        float normalized = component / 255f;
        // sRGB decoding: a linear segment near black, and a 2.4 power curve above 0.04045.
        float linear = normalized <= 0.04045f
                ? normalized / 12.92f
                : (float) Math.pow((normalized + 0.055f) / 1.055f, 2.4f);
        return linear * 100f;
    }

    private static int delinearized(float linear) {
        float normalized = linear / 100f;
        float encoded = normalized <= 0.0031308f
                ? normalized * 12.92f
                : 1.055f * (float) Math.pow(normalized, 1.0 / 2.4) - 0.055f;
        // Rounding and then clamping keeps the result in 0 to 255, even for linear values outside
        // 0 to 100.
        return Math.max(0, Math.min(255, Math.round(encoded * 255f)));
    }
}
