/*
 * Checks the first-start tour on the main screen: an overlay added as the decor view's second
 * child that steps through six targets. The targets are the floating button, four toolbar items,
 * and a final box based on the add-task icon's size and placed at the display centre. Each step
 * first taps an off-target point and checks the overlay is still attached, then taps the target's
 * centre. After the sixth tap the overlay is detached, and a second launch adds none.
 */
package com.renvetix.tasktrack;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renvetix.tasktrack.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TourTest {

    private static Activity start() {
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static ViewGroup decor(Activity a) {
        return (ViewGroup) a.getWindow().getDecorView();
    }

    private static Rect on(View v) {
        int[] p = new int[2];
        v.getLocationOnScreen(p);
        return new Rect(p[0], p[1], p[0] + v.getWidth(), p[1] + v.getHeight());
    }

    /**
     * MotionEvent.obtain takes coordinates relative to the receiving view, so screen points are
     * shifted by the overlay's screen offset. A down followed by an up makes one tap.
     */
    private static void tap(View overlay, float x, float y) {
        Rect o = on(overlay);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x - o.left, y - o.top, 0));
        }
    }

    @Test
    public void firstStartWalksSixStepsThenNeverAgain() {
        Activity a = start();
        ViewGroup decor = decor(a);
        assertEquals(2, decor.getChildCount());
        View overlay = decor.getChildAt(1);
        View bar = a.findViewById(R.id.toolbar);
        Display d = a.getWindowManager().getDefaultDisplay();
        Drawable icon = a.getDrawable(R.mipmap.add_task);
        // The sixth target is twice the icon's intrinsic size, with its top-left corner at the
        // display centre. For example, a 48 by 48 icon on a 1080 by 1920 display gives the box
        // 540,960 to 636,1056.
        Rect last = new Rect(0, 0, icon.getIntrinsicWidth() * 2, icon.getIntrinsicHeight() * 2);
        last.offset(d.getWidth() / 2, d.getHeight() / 2);
        Rect[] steps = {on(a.findViewById(R.id.fab)), on(bar.findViewById(R.id.add)), on(bar.findViewById(R.id.category)),
                on(bar.findViewById(R.id.share)), on(bar.findViewById(R.id.help)), last};

        for (Rect step : steps) {
            tap(overlay, 10, d.getHeight() / 2f); // outside every target: no change
            // The off-target tap must leave the overlay attached at every step, the last one
            // included.
            assertSame(decor, overlay.getParent());
            tap(overlay, step.exactCenterX(), step.exactCenterY());
        }
        assertNull(overlay.getParent());
        assertEquals(1, decor.getChildCount());

        // A second launch in the same test has only the content child, so a finished tour does not
        // come back.
        assertEquals(1, decor(start()).getChildCount());
    }
}
