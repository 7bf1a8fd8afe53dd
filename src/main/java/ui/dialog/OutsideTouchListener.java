/*
 * Touch listener that detects touches outside the dialog's content area, shifted by the given
 * insets. Such touches are forwarded to the dialog as an outside or off-window event, so the
 * dialog's own outside-touch handling runs. Touches inside the area return false and are left
 * unconsumed.
 */
package ui.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class OutsideTouchListener implements View.OnTouchListener {

    /**
     * Only the left and top insets are kept, copied once at construction, so later changes to the
     * Rect are not seen.
     */
    private final int insetLeft;

    private final int insetTop;

    private final Dialog dialog;
    private final int touchSlop;

    public OutsideTouchListener(final Dialog dialog, final Rect insets) {
        this.dialog = dialog;
        this.insetLeft = insets.left;
        this.insetTop = insets.top;
        // Window touch slop scaled for the display, used to place the synthetic event beyond the
        // window edge.
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        View topView = view.findViewById(android.R.id.content);
        // Bounds are the content view's position and size offset by the insets. For inset 16, left
        // 0 and width 300, x spans 16 to 316.
        final int leftBound = insetLeft + topView.getLeft();
        final int rightBound = leftBound + topView.getWidth();
        final int topBound = insetTop + topView.getTop();
        final int bottomBound = topBound + topView.getHeight();
        RectF bounds = new RectF(leftBound, topBound, rightBound, bottomBound);

        if (!bounds.contains(event.getX(), event.getY())) {

            // obtain makes a copy, so changing its action and location leaves the original event
            // untouched.
            MotionEvent cancelEvent = MotionEvent.obtain(event);
            // On API 28 and later only ACTION_UP is rewritten, to ACTION_OUTSIDE. Other actions
            // pass through unchanged.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                cancelEvent.setAction(MotionEvent.ACTION_OUTSIDE);
            }
            // Before API 28, deliver the event as a press placed just beyond the window touch slop.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                cancelEvent.setAction(MotionEvent.ACTION_DOWN);
                // The point lies one pixel past the slop on both axes: a slop of 32 gives (-33,
                // -33).
                cancelEvent.setLocation(-touchSlop - 1, -touchSlop - 1);
            }
            view.performClick();
            // The dialog's return value decides whether this touch counts as consumed.
            return dialog.onTouchEvent(cancelEvent);

        } else {
            return false;
        }
    }
}
