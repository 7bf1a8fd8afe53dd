/*
 * Checks that OutsideTouchListener leaves a dialog showing for an ACTION_UP inside its content and
 * cancels it for one outside. The decor and content are laid out by hand at known sizes.
 */
package ui.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OutsideTouchListenerTest {

    @Test
    public void tapOutsideTheInsetContentCancelsTheDialog() {
        Dialog dialog = new Dialog(Robolectric.setupActivity(android.app.Activity.class));
        dialog.setContentView(new View(dialog.getContext()));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Idling runs the work that show posted to the main looper before the views are laid out.
        ShadowLooper.idleMainLooper();
        View decor = dialog.getWindow().getDecorView();
        // The decor is 400 by 400 and the content 200 by 200 at the origin. So (100, 100) is
        // inside the content, and (300, 300) lies 100 px past its right and bottom edges, beyond
        // the 50 given in the Rect.
        decor.layout(0, 0, 400, 400);
        decor.findViewById(android.R.id.content).layout(0, 0, 200, 200);
        OutsideTouchListener listener = new OutsideTouchListener(dialog, new Rect(50, 50, 50, 50));

        // false means the touch was not consumed, and the dialog stays showing.
        assertFalse(listener.onTouch(decor, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0)));
        assertTrue(dialog.isShowing());
        // true, with isShowing now false, shows that the outside touch was consumed and cancelled
        // the dialog.
        assertTrue(listener.onTouch(decor, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 300, 0)));
        assertFalse(dialog.isShowing());
    }
}
