/*
 * make derives every CAM16 parameter once from its five inputs and stores them in final fields
 * that the getters return. DEFAULT is built when the class loads and relies on
 * ColorConversion.yFromLstar. First the white point is taken into cone space. Then make computes
 * chromatic adaptation (rgbD), luminance adaptation (fl) and background induction (n, nbb, z), and
 * last the white's achromatic response aw.
 */
package color;

/**
 * The surroundings a color is seen in, as CAM16 needs them: the adapting white, the luminance of
 * the field and of the background, and the surround. Holds the values derived from them.
 */
final class ViewingConditions {

    /**
     * Private, so within this class it only takes the white point into cone space.
     */
    private static final float[][] XYZ_TO_CAM16RGB = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f},
    };

    /**
     * sRGB's standard: D65 white, a field of 200/pi nits at 20% gray (L* 50) background, average
     * surround, the illuminant not discounted.
     */
    static final ViewingConditions DEFAULT = make(
            new float[]{95.047f, 100.0f, 108.883f},
            (float) (200.0 / Math.PI * ColorConversion.yFromLstar(50f) / 100.0),
            50.0f, 2.0f, false);

    /**
     * Only derived values are kept; the inputs to make are not stored.
     */
    private final float aw;
    private final float nbb;
    private final float ncb;
    private final float c;
    private final float nc;
    private final float n;
    private final float[] rgbD;
    private final float fl;
    private final float flRoot;
    private final float z;

    private ViewingConditions(float n, float aw, float nbb, float ncb, float c, float nc, float[] rgbD, float fl, float flRoot, float z) {
        this.n = n;
        this.aw = aw;
        this.nbb = nbb;
        this.ncb = ncb;
        this.c = c;
        this.nc = nc;
        this.rgbD = rgbD;
        this.fl = fl;
        this.flRoot = flRoot;
        this.z = z;
    }

    /**
     * @param whitePoint            XYZ of the adapting white, Y = 100.
     * @param adaptingLuminance     luminance of the adapting field, in cd/m2.
     * @param backgroundLstar       L* of the background.
     * @param surround              0 dark, 1 dim, 2 average.
     * @param discountingIlluminant whether the eye fully adapts to the white.
     */
    static ViewingConditions make(float[] whitePoint, float adaptingLuminance, float backgroundLstar, float surround, boolean discountingIlluminant) {
        // The white point in cone space; every later step adapts against these three values.
        float[] white = new float[3];
        for (int i = 0; i < 3; i++) {
            white[i] = XYZ_TO_CAM16RGB[i][0] * whitePoint[0] + XYZ_TO_CAM16RGB[i][1] * whitePoint[1] + XYZ_TO_CAM16RGB[i][2] * whitePoint[2];
        }
        // Surround 2, 1 and 0 give F = 1.0, 0.9 and 0.8. c is interpolated along F between 0.525,
        // 0.59 and 0.69, so an average surround gives c = 0.69.
        float f = 0.8f + surround / 10.0f;
        float c = f >= 0.9f
                ? 0.59f + (0.69f - 0.59f) * ((f - 0.9f) * 10.0f)
                : 0.525f + (0.59f - 0.525f) * ((f - 0.8f) * 10.0f);
        // Degree of adaptation D: 1 when discounting, otherwise F times a factor that rises toward
        // 1 with the adapting luminance. For DEFAULT, 1 - exp((-11.7 - 42) / 92) / 3.6 gives about
        // 0.845. The clamp keeps D in 0 to 1.
        float d = discountingIlluminant
                ? 1.0f
                : f * (1.0f - (1.0f / 3.6f) * (float) Math.exp((-adaptingLuminance - 42.0f) / 92.0f));
        d = Math.max(0.0f, Math.min(1.0f, d));
        float[] rgbD = new float[3];
        for (int i = 0; i < 3; i++) {
            // With D = 1 each channel is scaled so the white maps to 100; with D = 0 the factor is
            // 1 and no adaptation is applied.
            rgbD[i] = d * (100.0f / white[i]) + 1.0f - d;
        }
        // k shrinks fast as the luminance grows: for DEFAULT k is about 0.0168 and k4 is near 0,
        // so fl is about 0.1 * cbrt(58.6), roughly 0.388.
        float k = 1.0f / (5.0f * adaptingLuminance + 1.0f);
        float k4 = k * k * k * k;
        float k4F = 1.0f - k4;
        float fl = k4 * adaptingLuminance + 0.1f * k4F * k4F * (float) Math.cbrt(5.0 * adaptingLuminance);
        // For DEFAULT, yFromLstar(50) is about 18.42, so n is about 0.184, and the adapting
        // luminance 200/pi * 0.1842 is about 11.7 cd/m2.
        float n = ColorConversion.yFromLstar(backgroundLstar) / whitePoint[1];
        // z and nbb depend only on n, and a darker background raises nbb. For n = 0.184, z is
        // about 1.91 and nbb about 1.02.
        float z = 1.48f + (float) Math.sqrt(n);
        float nbb = 0.725f / (float) Math.pow(n, 0.2);
        float[] rgbA = new float[3];
        for (int i = 0; i < 3; i++) {
            // The adapted cone response of the white is compressed by a 0.42 power and a
            // hyperbolic function bounded by 400.
            float factor = (float) Math.pow(fl * rgbD[i] * white[i] / 100.0, 0.42);
            rgbA[i] = 400.0f * factor / (factor + 27.13f);
        }
        // aw is the achromatic response of the white, the reference that CAM16 lightness is
        // measured against.
        float aw = (2.0f * rgbA[0] + rgbA[1] + 0.05f * rgbA[2]) * nbb;
        // ncb takes nbb's value and nc takes F; flRoot is computed here once as the fourth root of
        // fl.
        return new ViewingConditions(n, aw, nbb, nbb, c, f, rgbD, fl, (float) Math.pow(fl, 0.25), z);
    }

    float getAw() {
        return aw;
    }

    float getN() {
        return n;
    }

    float getNbb() {
        return nbb;
    }

    float getNcb() {
        return ncb;
    }

    float getC() {
        return c;
    }

    float getNc() {
        return nc;
    }

    /**
     * Returns the held array itself, so a caller that writes into it changes this instance.
     */
    float[] getRgbD() {
        return rgbD;
    }

    float getFl() {
        return fl;
    }

    float getFlRoot() {
        return flRoot;
    }

    float getZ() {
        return z;
    }
}
