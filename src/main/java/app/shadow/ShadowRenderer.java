package app.shadow;

import android.graphics.Canvas;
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
        this(-16777216);
    }

    /**
     * Draws a corner shadow of thickness i for the arc starting at angle f with sweep f2. A
     * negative sweep uses rectF as given, with the dark shade at the outer stop. Otherwise rectF
     * is grown in place and the inner wedge is clipped out.
     */
    public void drawCorner(Canvas canvas, Matrix matrix, RectF rectF, int i, float f, float f2) {
        RectF rectF2;
        boolean z = f2 < 0.0f;
        Path path = this.shadowPath;
        if (z) {
            int[] iArr = radialColors;
            iArr[0] = 0;
            iArr[1] = this.lightShadow;
            iArr[2] = this.mediumShadow;
            iArr[3] = this.darkShadow;
            rectF2 = rectF;
        } else {
            path.rewind();
            path.moveTo(rectF.centerX(), rectF.centerY());
            path.arcTo(rectF, f, f2);
            path.close();
            // Grows the rect outward by i on every side, so the shadow band lies outside the
            // original arc.
            float f3 = -i;
            rectF.inset(f3, f3);
            int[] iArr2 = radialColors;
            iArr2[0] = 0;
            iArr2[1] = this.darkShadow;
            iArr2[2] = this.mediumShadow;
            iArr2[3] = this.lightShadow;
            rectF2 = rectF;
        }
        float width = rectF2.width() / 2.0f;
        // Skips empty rects. A zero width would divide by zero below and give an invalid radius.
        if (width > 0.0f) {
            // Stop where the shadow band begins. Example: width 20 and i 5 give 0.75, and the
            // middle stop 0.875.
            float f4 = 1.0f - (i / width);
            float[] fArr = radialStops;
            fArr[1] = f4;
            fArr[2] = f4 + ((1.0f - f4) / 2.0f);
            RadialGradient radialGradient = new RadialGradient(rectF2.centerX(), rectF2.centerY(), width, radialColors, radialStops, Shader.TileMode.CLAMP);
            this.cornerPaint.setShader(radialGradient);
            canvas.save();
            canvas.concat(matrix);
            // Stretches y by height/width so the circular gradient follows the rect's aspect
            // ratio.
            canvas.scale(1.0f, rectF2.height() / rectF2.width());
            if (!z) {
                // The clip keeps the outer shadow from painting over the shape itself.
                canvas.clipPath(path, Region.Op.DIFFERENCE);
                canvas.drawPath(path, this.clearPaint);
            }
            canvas.drawArc(rectF2, f, f2, true, this.cornerPaint);
            canvas.restore();
        }
    }

    /**
     * Draws a straight shadow of thickness i above the top of rectF in the matrix's space. rectF
     * is modified in place.
     */
    public void drawEdge(Canvas canvas, Matrix matrix, RectF rectF, int i) {
        // Together with the offset, this moves the top up by i and keeps the bottom where it was.
        rectF.bottom += i;
        rectF.offset(0.0f, -i);
        int[] iArr = linearColors;
        iArr[0] = this.lightShadow;
        iArr[1] = this.mediumShadow;
        iArr[2] = this.darkShadow;
        // Vertical gradient: light at the new top, dark at the bottom edge.
        this.edgePaint.setShader(new LinearGradient(rectF.left, rectF.top, rectF.left, rectF.bottom, iArr, linearStops, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(rectF, this.edgePaint);
        canvas.restore();
    }

    public Paint getShadowPaint() {
        return this.shadowPaint;
    }

    public void setShadowColor(int i) {
        // Three shades of one color with alphas 68, 20 and 0. shadowPaint uses the darkest.
        this.darkShadow = ColorUtils.setAlphaComponent(i, 68);
        this.mediumShadow = ColorUtils.setAlphaComponent(i, 20);
        this.lightShadow = ColorUtils.setAlphaComponent(i, 0);
        this.shadowPaint.setColor(this.darkShadow);
    }

    public ShadowRenderer(int i) {
        setShadowColor(i);
        this.clearPaint.setColor(0);
        // Flag 4 is Paint.DITHER_FLAG, which smooths banding in the gradients.
        this.cornerPaint = new Paint(4);
        this.cornerPaint.setStyle(Paint.Style.FILL);
        // The edge paint copies the corner paint's flags and fill style.
        this.edgePaint = new Paint(this.cornerPaint);
    }
}
