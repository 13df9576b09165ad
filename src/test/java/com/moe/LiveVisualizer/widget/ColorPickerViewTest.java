/*
 * Tests a ColorPickerView laid out at 320 by 320 by driving it with synthetic touch sequences.
 * They check the colors delivered to its listener and the pixels it draws. Each test gets a fresh
 * view whose listener appends to reported, so the list holds only that test's reports. The
 * expected colors start from the view's initial state, which the preview pixel shows to be opaque
 * red.
 */
package com.moe.LiveVisualizer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerViewTest {
    private final List<Integer> reported = new ArrayList<>();
    private ColorPickerView view;

    @Before
    public void layOut() {
        view = new ColorPickerView(RuntimeEnvironment.getApplication());
        view.setListener(reported::add);
        view.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 320);
    }

    // Sends down at the first point, a move to each later one, then up (or cancel) at the last;
    // tells whether the view took the gesture.
    private boolean gesture(int endAction, float... xy) {
        // All events share the down time 1000 and step 50 ms apart, so the results never depend on
        // the clock.
        long down = 1000, time = down;
        boolean taken = view.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        // Moves start at the second pair, so a single pair sends only the down and the end event.
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, time += 50, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        int last = xy.length - 2;
        view.dispatchTouchEvent(MotionEvent.obtain(down, time + 50, endAction, xy[last], xy[last + 1], 0));
        return taken;
    }

    private boolean drag(float... xy) {
        return gesture(MotionEvent.ACTION_UP, xy);
    }

    private static void assertNear(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            // Each 8-bit channel is compared separately with a tolerance of 12, which absorbs
            // rounding in the gradients. For example, #ff402020 passes against #ff3c2222 with
            // channel gaps of 4, 2 and 2.
            int difference = ((expected >>> shift) & 0xFF) - ((actual >>> shift) & 0xFF);
            assertTrue(String.format("#%08x near #%08x", actual, expected), Math.abs(difference) <= 12);
        }
    }

    @Test
    public void showsSquarePickerAsDrawn() {
        // The height limit is 600, yet the view measures 400 tall: it makes itself square from the
        // exact width.
        view.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(600, MeasureSpec.AT_MOST));
        assertEquals(400, view.getMeasuredWidth());
        assertEquals(400, view.getMeasuredHeight());
        view.layout(0, 0, 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        assertNear(Color.WHITE, bitmap.getPixel(20, 20));
        assertNear(Color.RED, bitmap.getPixel(320, 30));
        assertNear(Color.BLACK, bitmap.getPixel(176, 334));
        assertNear(Color.CYAN, bitmap.getPixel(368, 176));
        assertEquals(Color.RED, bitmap.getPixel(368, 368));
        // The corner pixel lies outside every drawn area, the same point the stray-touch test
        // uses.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(5, 5));
    }

    @Test
    public void dragInSquarePicksSaturationAndValueAndReportsOnce() {
        assertTrue(drag(40, 60, 120, 200));
        // The gesture is over, so a stray cancel with no new down reports nothing more.
        view.dispatchTouchEvent(MotionEvent.obtain(1000, 2000, MotionEvent.ACTION_CANCEL, 120, 200, 0));
        assertEquals(1, reported.size());
        assertNear(0xff3c2222, reported.get(0));
    }

    @Test
    public void dragOnHueBarPicksHue() {
        drag(288, 200, 288, 40);
        assertEquals(List.of(0xffff0099), reported);
    }

    @Test
    public void tapOnAlphaBarPicksAlphaAndTapOnPreviewReportsItUnchanged() {
        // x = 76 on the alpha bar gives alpha 0x3f. The following tap on the preview then reports
        // that color again unchanged.
        drag(76, 288);
        drag(288, 288);
        assertEquals(List.of(0x3fff0000, 0x3fff0000), reported);
    }

    @Test
    public void strayTouchesAreNotTaken() {
        assertFalse(drag(5, 5));
        // The down lands outside every area, so the later move into the square is ignored and
        // nothing is reported.
        assertFalse(drag(262, 262, 200, 200));
        assertEquals(List.of(), reported);
    }

    @Test
    public void dragThatLeavesItsAreaMovesOnlyThatAreaClamped() {
        drag(40, 60, 120, 200);
        // Over the hue bar, then out above the view: saturation and value pin at 1, the hue stays.
        drag(200, 200, 288, 100, 300, -20);
        // Index 1 is the second gesture's report, and the first drag's values no longer show in
        // it.
        assertEquals(0xffff0000, (int) reported.get(1));
    }

    @Test
    public void gestureEndedByCancelStillReports() {
        gesture(MotionEvent.ACTION_CANCEL, 288, 200, 288, 40);
        assertEquals(List.of(0xffff0099), reported);
    }

    @Test
    public void noListenerNoFault() {
        view.setListener(null);
        // The gesture is still taken, and because the handler checks for a null listener the end
        // event throws nothing.
        assertTrue(drag(40, 60, 120, 200));
    }
}
