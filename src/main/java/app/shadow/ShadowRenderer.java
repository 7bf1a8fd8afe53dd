package app.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

/**
 * Draws soft shadows as gradients running from darkShadow to the fully transparent lightShadow.
 * The static color and stop arrays are shared by all instances and overwritten on each draw.
 */
public class ShadowRenderer {
    private static final int[] linearColors = new int[3];
    private static final float[] linearStops = {0.0f, 0.5f, 1.0f};
    private static final int[] radialColors = new int[4];
    private static final float[] radialStops = {0.0f, 0.0f, 0.5f, 1.0f};
    private int lightShadow;
    private int mediumShadow;
    private int darkShadow;
    private final Path shadowPath = new Path();
    private Paint clearPaint = new Paint();
    private final Paint shadowPaint = new Paint();
    private final Paint cornerPaint;
    private final Paint edgePaint;

    public ShadowRenderer() {
        this(Color.BLACK);
    }

    /**
     * Draws a corner shadow of thickness shadowSize for the arc starting at startAngle with
     * sweepAngle. A negative sweep uses rect as given, with the dark shade at the outer stop.
     * Otherwise rect is grown in place and the inner wedge is clipped out.
     */
    public void drawCorner(Canvas canvas, Matrix matrix, RectF rect, int shadowSize, float startAngle, float sweepAngle) {
        boolean inward = sweepAngle < 0.0f;
        Path path = this.shadowPath;
        if (inward) {
            radialColors[0] = 0;
            radialColors[1] = this.lightShadow;
            radialColors[2] = this.mediumShadow;
            radialColors[3] = this.darkShadow;
        } else {
            path.rewind();
            path.moveTo(rect.centerX(), rect.centerY());
            path.arcTo(rect, startAngle, sweepAngle);
            path.close();
            // Grows the rect outward by shadowSize on every side, so the shadow band lies outside
            // the original arc.
            rect.inset(-shadowSize, -shadowSize);
            radialColors[0] = 0;
            radialColors[1] = this.darkShadow;
            radialColors[2] = this.mediumShadow;
            radialColors[3] = this.lightShadow;
        }
        float width = rect.width() / 2.0f;
        // Skips empty rects. A zero width would divide by zero below and give an invalid radius.
        if (width > 0.0f) {
            // Stop where the shadow band begins. Example: width 20 and shadowSize 5 give 0.75, and
            // the middle stop 0.875.
            float innerStop = 1.0f - (shadowSize / width);
            radialStops[1] = innerStop;
            radialStops[2] = innerStop + ((1.0f - innerStop) / 2.0f);
            RadialGradient radialGradient = new RadialGradient(rect.centerX(), rect.centerY(), width, radialColors, radialStops, Shader.TileMode.CLAMP);
            this.cornerPaint.setShader(radialGradient);
            canvas.save();
            canvas.concat(matrix);
            // Stretches y by height/width so the circular gradient follows the rect's aspect
            // ratio.
            canvas.scale(1.0f, rect.height() / rect.width());
            if (!inward) {
                // The clip keeps the outer shadow from painting over the shape itself.
                canvas.clipPath(path, Region.Op.DIFFERENCE);
                canvas.drawPath(path, this.clearPaint);
            }
            canvas.drawArc(rect, startAngle, sweepAngle, true, this.cornerPaint);
            canvas.restore();
        }
    }

    /**
     * Draws a straight shadow of thickness shadowSize above the top of rect in the matrix's
     * space. rect is modified in place.
     */
    public void drawEdge(Canvas canvas, Matrix matrix, RectF rect, int shadowSize) {
        // Together with the offset, this moves the top up by shadowSize and keeps the bottom
        // where it was.
        rect.bottom += shadowSize;
        rect.offset(0.0f, -shadowSize);
        linearColors[0] = this.lightShadow;
        linearColors[1] = this.mediumShadow;
        linearColors[2] = this.darkShadow;
        // Vertical gradient: light at the new top, dark at the bottom edge.
        this.edgePaint.setShader(new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, linearColors, linearStops, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(rect, this.edgePaint);
        canvas.restore();
    }

    public Paint getShadowPaint() {
        return this.shadowPaint;
    }

    public void setShadowColor(int color) {
        // Three shades of one color with alphas 68, 20 and 0. shadowPaint uses the darkest.
        this.darkShadow = ColorUtils.setAlphaComponent(color, 68);
        this.mediumShadow = ColorUtils.setAlphaComponent(color, 20);
        this.lightShadow = ColorUtils.setAlphaComponent(color, 0);
        this.shadowPaint.setColor(this.darkShadow);
    }

    public ShadowRenderer(int color) {
        setShadowColor(color);
        this.clearPaint.setColor(0);
        // Dithering smooths banding in the gradients.
        this.cornerPaint = new Paint(Paint.DITHER_FLAG);
        this.cornerPaint.setStyle(Paint.Style.FILL);
        // The edge paint copies the corner paint's flags and fill style.
        this.edgePaint = new Paint(this.cornerPaint);
    }
}
