/*
 * Draws a countdown ring and a remaining-time label. updateProgress clamps its inputs and then
 * redraws both. The ring's stroked arc starts at the top and grows with the fraction of time
 * remaining. The label shows plain seconds for short durations and a clock format for longer ones.
 * reset clears the ring and the label.
 */
package com.zenvitra.android.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvitra.android.R;

public class TimerView extends FrameLayout {

    private final Context context;
    /**
     * A single drawable stays as the arc view's background, and each update swaps in a new path
     * shape.
     */
    private final ShapeDrawable arcDrawable;
    private final View arcView;
    private final TextView timeText;

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        View rootView = LayoutInflater.from(context).inflate(R.layout.timer_view, this, true);
        timeText = rootView.findViewById(R.id.time);
        arcView = rootView.findViewById(R.id.arc);
        arcDrawable = createArcDrawable();
        arcView.setBackground(arcDrawable);
    }

    private ShapeDrawable createArcDrawable() {
        ShapeDrawable underlayShape = new ShapeDrawable();
        Paint paint = underlayShape.getPaint();
        paint.setColor(context.getResources().getColor(R.color.light_green));
        // The stroke is 8 dp, converted to pixels through the display density.
        paint.setStrokeWidth(getProgressStrokeWidth());
        paint.setStyle(Paint.Style.STROKE);
        return underlayShape;
    }

    private void resetArc() {
        // Equal duration and position give progress 0, which draws an empty arc.
        updateArc(1, 1);
    }

    private void resetTimeText() {
        timeText.setText(null);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
    }

    private void updateArc(float duration, float position) {
        // Inset by half the stroke plus 0.5 px so the stroke stays inside the view. The bottom
        // edge also uses the width, which makes the bounds square.
        float gap = getProgressStrokeWidth() / 2 + 0.5f;
        float rightEdge = arcView.getWidth() - gap;
        float bottomEdge = arcView.getWidth() - gap;
        // Progress is the remaining fraction. For example, 60000 ms with position 15000 gives
        // 0.75, so sweep −270° runs counter-clockwise from −90°, the top. A zero duration draws
        // nothing.
        float progress = duration > 0 ? 1 - position / duration : 0f;
        RectF rect = new RectF(gap, gap, rightEdge, bottomEdge);
        float sweep = -progress * 360;
        Path path = new Path();
        path.arcTo(rect, -90, sweep, true);
        arcDrawable.setShape(new PathShape(path, arcView.getWidth(), arcView.getHeight()));
    }

    private void updateTimeText(int durationMs, int positionMs) {
        // Integer division drops the fraction, so 9500 ms remaining shows as 9.
        int remainingSeconds = (durationMs - positionMs) / 1000;
        float timerFontSize;
        String timerLabel;
        // Durations over 30000 ms use formatElapsedTime at 20 sp, so 90 seconds shows as "01:30".
        // Shorter ones show bare seconds at 26 sp.
        if (durationMs > DateUtils.MINUTE_IN_MILLIS / 2) {
            timerFontSize = 20;
            timerLabel = DateUtils.formatElapsedTime(remainingSeconds);
        } else {
            timerFontSize = 26;
            timerLabel = String.valueOf(remainingSeconds);
        }
        timeText.setText(timerLabel);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, timerFontSize);
    }

    private float getDisplayDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    private float getProgressStrokeWidth() {
        return getDisplayDensity() * 8;
    }

    public void reset() {
        resetArc();
        resetTimeText();
    }

    public void updateProgress(int durationMs, int positionMs) {
        // A negative duration becomes 0, and the position is held within 0..duration, so the
        // remaining time is never negative.
        durationMs = Math.max(durationMs, 0);
        positionMs = Math.max(Math.min(positionMs, durationMs), 0);
        updateArc(durationMs, positionMs);
        updateTimeText(durationMs, positionMs);
    }
}
