/*
 * Checks conversions between ARGB and the CAM16-based CamColor: a set of colors must go there and
 * back, and a color's hue, chroma and L* must rebuild it.
 */
package color;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CamColorTest {

    @Test
    public void argbRoundTripsThroughCam16() {
        for (int argb : new int[] {0xFF000000, 0xFFFFFFFF, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFF3D7AB8, 0xFFC08040}) {
            assertClose(argb, CamColor.fromArgb(argb).toArgb());
        }
    }

    @Test
    public void hueChromaAndLstarGiveBackTheColor() {
        int argb = 0xFF3D7AB8;
        CamColor cam = CamColor.fromArgb(argb);
        // Rebuilding from the color's own hue, chroma and L* must land within one step per channel
        // of the start.
        assertClose(argb, CamColor.lchToArgb(cam.getHue(), cam.getChroma(), ColorConversion.lstarFromArgb(argb)));
        // Too little chroma gives the gray of that L*; a chroma out of reach is lowered, L* kept.
        assertClose(0xFF777777, CamColor.lchToArgb(120f, 0.5f, ColorConversion.lstarFromArgb(0xFF777777)));
        // Only the L* of this result is checked, within 0.5. The hue and chroma that come back are
        // not pinned.
        int reachable = CamColor.lchToArgb(0f, 500f, 50f);
        assertEquals(50f, ColorConversion.lstarFromArgb(reachable), 0.5f);
    }

    /**
     * Compares all four bytes, alpha included, and allows a difference of 1 per channel for
     * rounding. For example, 0xFF3D7AB8 against 0xFF3D7BB8 passes. The failure message shows the
     * actual value in hex.
     */
    private static void assertClose(int expected, int actual) {
        for (int shift = 0; shift <= 24; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xFF, (actual >> shift) & 0xFF, 1);
        }
    }
}
