/*
 * Checks ShadowRenderer on a recording canvas, with Robolectric's legacy graphics mode. The shadow
 * paint keeps the given color's RGB but takes alpha 0x44. An edge shadow is drawn as a rect that
 * reaches past one side of the shape and uses a LinearGradient paint. A corner shadow is drawn as
 * an arc over an oval grown by the shadow size and uses a RadialGradient paint. An empty corner
 * draws nothing.
 */
package app.shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ShadowRendererTest {

    @Test
    public void drawsEdgeAndCornerShadowsOutsideTheShape() {
        ShadowRenderer renderer = new ShadowRenderer(0xFF102030);
        assertEquals(0x44102030, renderer.getShadowPaint().getColor());
        RecordingCanvas canvas = new RecordingCanvas();

        RectF edge = new RectF(10, 40, 90, 60);
        renderer.drawEdge(canvas, new Matrix(), edge, 8);
        // The edge rect's top moves up by the shadow size 8, from 40 to 32, while the other sides
        // stay put.
        assertEquals(new RectF(10, 32, 90, 60), canvas.shapes.get(0));
        assertTrue(canvas.paints.get(0).getShader() instanceof LinearGradient);

        RectF corner = new RectF(20, 20, 40, 40);
        renderer.drawCorner(canvas, new Matrix(), corner, 5, 180, 90);
        // The corner oval grows by 5 on every side, so 20..40 becomes 15..45.
        assertEquals(new RectF(15, 15, 45, 45), canvas.shapes.get(1));
        assertTrue(canvas.paints.get(1).getShader() instanceof RadialGradient);

        // An empty corner draws nothing.
        renderer.drawCorner(canvas, new Matrix(), new RectF(), 5, 0, -90);
        // Still two shapes, so the empty corner added nothing.
        assertEquals(2, canvas.shapes.size());
    }

    /** Keeps the rects and arcs drawn on it, with their paints. */
    private static final class RecordingCanvas extends Canvas {
        final List<RectF> shapes = new ArrayList<>();
        final List<Paint> paints = new ArrayList<>();

        @Override public void drawRect(RectF rect, Paint paint) {
            // Copies are stored so that each entry keeps the rect and paint as they were at the
            // time of the draw, even if the same objects are changed and drawn again.
            shapes.add(new RectF(rect));
            paints.add(new Paint(paint));
        }

        @Override public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            shapes.add(new RectF(oval));
            paints.add(new Paint(paint));
        }
    }
}
