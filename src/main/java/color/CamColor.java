package color;

import androidx.core.graphics.ColorUtils;

/**
 * A color in the CAM16 color appearance model, together with its CAM16-UCS coordinates.
 */
class CamColor {

    /**
     * Rounded tones less than or equal to this value are too dark to have any chroma.
     */
    private static final float LIGHTNESS_CUTOFF = 0.000f;

    private final float hue;
    private final float chroma;
    private final float lightness;
    private final float brightness;
    private final float colorfulness;
    private final float saturation;
    private final float jstar;
    private final float astar;
    private final float bstar;

    CamColor(float hue, float chroma, float lightness, float brightness, float colorfulness, float saturation, float jstar, float astar, float bstar) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        this.brightness = brightness;
        this.colorfulness = colorfulness;
        this.saturation = saturation;
        this.jstar = jstar;
        this.astar = astar;
        this.bstar = bstar;
    }

    /**
     * Binary searches over CAM16 lightness J, at the given hue and chroma, for a color whose L* is
     * within 0.2 of lstar and which stays close to the requested hue and chroma. Returns null if
     * no such color is found.
     */
    private static CamColor solveForTone(float hue, float chroma, float lstar) {
        float lowJ = (float) 0.0;
        float highJ = (float) 100.0;
        float bestLDelta = (float) 1000.0F;
        float bestColorDistance = (float) 1000.0F;
        CamColor closestToActual = null;

        // From a J range of 100, stopping at 0.01 takes about 14 halvings.
        while (Math.abs(lowJ - highJ) > .01f) {
            final float midJ = lowJ + (highJ - lowJ) / 2;
            final int argb = fromJch(midJ, chroma, hue).toArgb();
            final float lstar2 = ColorConversion.lstarFromArgb(argb);
            final float lDelta = Math.abs(lstar - lstar2);
            if (lDelta < .2f) {
                final CamColor candidate = fromArgb(argb);
                // The two colors differ only in hue, so this rejects candidates whose hue drifted
                // through the ARGB round trip.
                final float colorDistance = candidate.distance(fromJch(candidate.getLightness(), candidate.getChroma(), hue));
                // The latest accepted candidate replaces earlier ones, whatever their lDelta.
                if(colorDistance <= 1) {
                    closestToActual = candidate;
                    bestLDelta = lDelta;
                    bestColorDistance = colorDistance;
                }
            }
            // Exits early only on an exact L* and distance match.
            if(bestLDelta == 0 && bestColorDistance == 0) break;
            // Assumes L* rises with J at fixed hue and chroma, so a result that is too dark raises
            // the lower bound.
            if (lstar2 < lstar) {
                lowJ = midJ;
            } else {
                highJ = midJ;
            }
        }
        return closestToActual;
    }

    /**
     * CAM16 color of an ARGB color under the default viewing conditions.
     */
    static CamColor fromArgb(int argb) {
        return fromArgbWithViewing(argb, ViewingConditions.DEFAULT);
    }

    /**
     * CAM16 color of an ARGB color under the given viewing conditions.
     */
    static CamColor fromArgbWithViewing(int argb, ViewingConditions vc) {
        float[] rgb = ColorConversion.linearRgbFromArgb(argb);
        // transform each component
        float x = rgb[0] * ColorConversion.RGB_TO_XYZ[0][0] + rgb[1] * ColorConversion.RGB_TO_XYZ[0][1] + rgb[2] * ColorConversion.RGB_TO_XYZ[0][2];
        float y = rgb[0] * ColorConversion.RGB_TO_XYZ[1][0] + rgb[1] * ColorConversion.RGB_TO_XYZ[1][1] + rgb[2] * ColorConversion.RGB_TO_XYZ[1][2];
        float z = rgb[0] * ColorConversion.RGB_TO_XYZ[2][0] + rgb[1] * ColorConversion.RGB_TO_XYZ[2][1] + rgb[2] * ColorConversion.RGB_TO_XYZ[2][2];
        // discount the illuminant
        float rD = vc.getRgbD()[0] * x;
        float gD = vc.getRgbD()[1] * y;
        float bD = vc.getRgbD()[2] * z;
        // chromatic adaptation
        float rAF = (float) Math.pow(vc.getFl() * Math.abs(rD) / 100.0, 0.42);
        float gAF = (float) Math.pow(vc.getFl() * Math.abs(gD) / 100.0, 0.42);
        float bAF = (float) Math.pow(vc.getFl() * Math.abs(bD) / 100.0, 0.42);
        float rA = Math.signum(rD) * 400.0f * rAF / (rAF + 27.13f);
        float gA = Math.signum(gD) * 400.0f * gAF / (gAF + 27.13f);
        float bA = Math.signum(bD) * 400.0f * bAF / (bAF + 27.13f);
        // redness-greenness and yellowness-blueness
        float a = (float) (11.0 * rA + -12.0 * gA + bA) / 11.0f;
        float b = (float) (rA + gA - 2.0 * bA) / 9.0f;
        // auxiliary components
        float u = (20.0f * rA + 20.0f * gA + 21.0f * bA) / 20.0f;
        float p2 = (40.0f * rA + 20.0f * gA + bA) / 20.0f;
        // hue
        float atanDegrees = (float) Math.atan2(b, a) * 180.0f / (float) Math.PI;
        // atan2 gives -180..180 degrees; negatives move into 0..360, e.g. -90 becomes 270.
        float hueDegrees = atanDegrees < 0 ? atanDegrees + 360.0f : atanDegrees >= 360 ? atanDegrees - 360.0f : atanDegrees;
        float hueRadians = hueDegrees * (float) Math.PI / 180.0f;
        // achromatic response and lightness
        float ac = p2 * vc.getNbb();
        // An achromatic response equal to the white's Aw gives J = 100.
        float jstar = 100.0f * (float) Math.pow(ac / vc.getAw(), vc.getC() * vc.getZ());
        float q = (4.0f / vc.getC() * (float) Math.sqrt(jstar / 100.0f) * (vc.getAw() + 4.0f)) * vc.getFlRoot();
        // chroma, colorfulness and saturation
        float huePrime = (hueDegrees < 20.14) ? hueDegrees + 360 : hueDegrees;
        float eHue = 0.25f * (float) (Math.cos(huePrime * Math.PI / 180.0 + 2.0) + 3.8);
        float p1 = 50000.0f / 13.0f * eHue * vc.getNc() * vc.getNcb();
        float t = p1 * (float) Math.sqrt(a * a + b * b) / (u + 0.305f);
        float alpha = (float) Math.pow(1.64 - Math.pow(0.29, vc.getN()), .73) * (float) Math.pow(t, .9);
        float c = alpha * (float) Math.sqrt(jstar / 100.0);
        float m = (c * vc.getFlRoot());
        float s = 50.0f * (float) Math.sqrt((alpha * vc.getC()) / (vc.getAw() + 4.0f));
        // CAM16-UCS coordinates
        float broadCSArg = m * 0.0228f;
        // J = 100 maps to 100 (170 / 1.7) and J = 0 to 0. M' compresses colorfulness
        // logarithmically, with M = 0 giving 0.
        float jStarp = 1.7f * jstar / (1 + 0.007f * jstar);
        float mp = 1 / 0.0228f * (float) Math.log(1 + broadCSArg);
        float astar = mp * (float) Math.cos(hueRadians);
        float bstar = mp * (float) Math.sin(hueRadians);
        return new CamColor(hueDegrees, c, jstar, q, m, s, jStarp, astar, bstar);
    }

    /**
     * Makes a color from lightness, chroma, and hue, under the default viewing conditions.
     */
    private static CamColor fromJch(float j, float c, float h) {
        return fromJchWithViewing(j, c, h, ViewingConditions.DEFAULT);
    }

    /**
     * Makes a color from lightness, chroma, and hue, under provided viewing conditions.
     *
     * @param j  lightness of which to make the color.
     * @param c  chroma of which to make the color.
     * @param h  hue at which to make the color.
     * @param vc viewing conditions.
     */
    private static CamColor fromJchWithViewing(float j, float c, float h, ViewingConditions vc) {
        float q = 4.0f / vc.getC() * (float) Math.sqrt(j / 100.0) * (vc.getAw() + 4.0f) * vc.getFlRoot();
        float m = c * vc.getFlRoot();
        // J must be above 0 for a finite alpha when chroma is nonzero.
        float alpha = c / (float) Math.sqrt(j / 100.0);
        float s = 50.0f * (float) Math.sqrt((alpha * vc.getC()) / (vc.getAw() + 4.0f));
        float hueRadians = h * (float) Math.PI / 180.0f;
        double broadCSArg = m * 0.0228;
        float jP = 1.7f * j / (1 + 0.007f * j);
        float mP = 1 / 0.0228f * (float) Math.log(1 + broadCSArg);
        float aP = mP * (float) Math.cos(hueRadians);
        float bP = mP * (float) Math.sin(hueRadians);
        return new CamColor(h, c, j, q, m, s, jP, aP, bP);
    }

    /**
     * Converts hue, chroma and L* to ARGB under the default viewing conditions.
     */
    static int lchToArgb(float hue, float chroma, float lstar) {
        return lchToArgbWithViewing(hue, chroma, lstar, ViewingConditions.DEFAULT);
    }

    /**
     * Converts hue, chroma and L* to ARGB under the given viewing conditions. Keeps hue and L*
     * and reduces chroma by binary search until a matching color is found; falls back to the gray
     * of the same L* when none is found.
     */
    static int lchToArgbWithViewing(float hue, float chroma, float lstar, ViewingConditions vc) {
        // Low chroma, or L* rounding to 0 or 100, skips the search and returns the gray of that
        // L*. For example, 99.6 rounds to 100.
        if (chroma < 1 || Math.round(lstar) <= LIGHTNESS_CUTOFF || Math.round(lstar) >= 100f) {
            return ColorConversion.argbFromLstar(lstar);
        }
        // Hue is clamped, not wrapped: 370 becomes 360 and -10 becomes 0.
        hue = hue < 0 ? 0 : Math.min(360, hue);
        CamColor answer = null;
        boolean hasSolution = true;
        float c = chroma;
        float lastC = 0;
        // Bisects chroma between lastC, the highest that worked (starting at 0), and chroma,
        // lowered to each failing value. Stops when they are within 0.4.
        while (Math.abs(lastC - chroma) >= .4f) {
            final CamColor possibleAnswer = solveForTone(hue, c, lstar);
            if (hasSolution) {
                // the requested chroma itself can be reached
                if (possibleAnswer != null) {
                    return possibleAnswer.toArgbWithViewing(vc);
                }
                // From here on, the requested chroma only serves as the failing upper bound.
                hasSolution = false;
            } else {
                if (possibleAnswer != null) {
                    answer = possibleAnswer;
                    lastC = c;
                } else {
                    chroma = c;
                }
            }
            // Example: 40 fails, so 20 is tried next; if 20 works, 30 follows.
            c = lastC + (chroma - lastC) / 2;
        }
        // No chroma above 0 worked, so the gray of the same L* is returned.
        if (answer == null) {
            return ColorConversion.argbFromLstar(lstar);
        } else {
            return answer.toArgbWithViewing(vc);
        }
    }

    /**
     * Distance between two colors in CAM16-UCS space.
     */
    float distance(CamColor other) {
        float dJ = getJstar() - other.getJstar();
        float dA = getAstar() - other.getAstar();
        float dB = getBstar() - other.getBstar();
        // Compressed distance: a Euclidean distance of 1 gives 1.41.
        return (float) (1.41 * Math.pow(Math.sqrt(dJ * dJ + dA * dA + dB * dB), .63));
    }

    float getAstar() {
        return astar;
    }

    float getBstar() {
        return bstar;
    }

    float getChroma() {
        return chroma;
    }

    float getHue() {
        return hue;
    }

    float getLightness() {
        return lightness;
    }

    float getJstar() {
        return jstar;
    }

    /**
     * Converts this color to ARGB under the given viewing conditions.
     *
     * @param viewingConditions information about the viewing environment.
     */
    int toArgbWithViewing(ViewingConditions viewingConditions) {
        // Reverses the steps of fromArgbWithViewing.
        double p1 = 1.64 - Math.pow(0.29, viewingConditions.getN());
        float hRad = this.getHue() * (float) Math.PI / 180.0f;
        // Zero chroma or lightness gives alpha 0 instead of dividing by sqrt(0).
        float alpha = this.getChroma() == 0 || this.getLightness() == 0 ? 0 : this.getChroma() / (float) Math.sqrt(this.getLightness() / 100.0);
        float t = (float) Math.pow(alpha / Math.pow(p1, 0.73), 1 / 0.9);
        float eHue = 0.25f * (float) (Math.cos(2.0 + hRad) + 3.8);
        float p1Intermediate = (50000.0f / 13.0f) * eHue * viewingConditions.getNc() * viewingConditions.getNcb();
        float ac = viewingConditions.getAw() * (float) Math.pow(this.getLightness() / 100.0, 1.0 / viewingConditions.getC() / viewingConditions.getZ());
        float p2 = ac / viewingConditions.getNbb();
        float rA = 23.f * (p2 + 0.305f) * t / (23.f * p1Intermediate + 11 * t * (float) Math.cos(hRad) + 108 * t * (float) Math.sin(hRad));
        float a = rA * (float) Math.cos(hRad);
        float b = rA * (float) Math.sin(hRad);
        float r_c = 460.0f * p2;
        // The 1403-denominator rows invert the opponent combination back into the three adapted
        // responses.
        float rSigned = (451 * a + r_c + 288 * b) / 1403;
        rA = (float) Math.abs(rSigned);
        float gSigned = (r_c - 891 * a - 261 * b) / 1403;
        float gA = (float) Math.abs(gSigned);
        float bSigned = (r_c - 220 * a - 6300 * b) / 1403;
        float bA = (float) Math.abs(bSigned);
        // Works on magnitudes clamped at 0 and restores the sign afterward, since pow of a
        // negative base is NaN.
        float redInternal = (float) Math.max(0, 27.13 * rA / (400.0 - rA));
        float r = Math.signum(rSigned) * (100.f / viewingConditions.getFl()) * (float) Math.pow(redInternal, 1 / 0.42);
        float greenInternal = (float) Math.max(0, 27.13 * gA / (400.0 - gA));
        float g = Math.signum(gSigned) * (100.f / viewingConditions.getFl()) * (float) Math.pow(greenInternal, 1 / 0.42);
        float blueInternal = (float) Math.max(0, 27.13 * bA / (400.0 - bA));
        float bF = Math.signum(bSigned) * (100.f / viewingConditions.getFl()) * (float) Math.pow(blueInternal, 1 / 0.42);
        // Undoes the illuminant discount applied by rgbD in the forward direction.
        float rP = r / viewingConditions.getRgbD()[0];
        float gP = g / viewingConditions.getRgbD()[1];
        float bP = bF / viewingConditions.getRgbD()[2];
        final float x = ColorConversion.XYZ_TO_RGB[0][0] * rP + ColorConversion.XYZ_TO_RGB[0][1] * gP + ColorConversion.XYZ_TO_RGB[0][2] * bP;
        final float y = ColorConversion.XYZ_TO_RGB[1][0] * rP + ColorConversion.XYZ_TO_RGB[1][1] * gP + ColorConversion.XYZ_TO_RGB[1][2] * bP;
        final float z = ColorConversion.XYZ_TO_RGB[2][0] * rP + ColorConversion.XYZ_TO_RGB[2][1] * gP + ColorConversion.XYZ_TO_RGB[2][2] * bP;
        return ColorUtils.XYZToColor(x, y, z);
    }

    /**
     * Converts this color to ARGB under the default viewing conditions.
     */
    int toArgb() {
        return this.toArgbWithViewing(ViewingConditions.DEFAULT);
    }
}
