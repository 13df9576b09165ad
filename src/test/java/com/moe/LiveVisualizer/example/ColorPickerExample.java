/*
 * Shows the picker in a Robolectric activity, drives it with four scripted touches and saves the
 * final drawing as a PNG. The listener prints each reported color, so the console shows one line
 * per touch. The image records the state left by the last touch.
 */
package com.moe.LiveVisualizer.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.moe.LiveVisualizer.widget.ColorPickerView;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An app showing the picker: run with mvn -q test -Dtest=ColorPickerExample. */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerExample {
    private ColorPickerView picker;

    @Test
    public void pickColors() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        picker = new ColorPickerView(activity);
        picker.setListener(color -> System.out.printf("picked #%08X%n", color));
        activity.setContentView(picker);
        // Running the pending main-looper work lets the view get laid out before the touches.
        // Without it getWidth would be 0 and createBitmap would throw.
        shadowOf(Looper.getMainLooper()).idle();

        touch(40, 60, 200, 120);    // drag across the square
        touch(288, 60);             // tap the hue bar
        touch(200, 288);            // tap the alpha bar
        touch(288, 288);            // tap the preview

        Bitmap bitmap = Bitmap.createBitmap(picker.getWidth(), picker.getHeight(), Bitmap.Config.ARGB_8888);
        picker.draw(new Canvas(bitmap));
        // This needs the target directory to exist already, otherwise the stream throws an
        // IOException.
        try (FileOutputStream out = new FileOutputStream("target/color-picker.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/color-picker.png");
    }

    // Puts a finger down at the first point, moves it through the others and lifts it.
    private void touch(float... xy) {
        long down = SystemClock.uptimeMillis();
        // last indexes the x of the final pair. For touch(40, 60, 200, 120) it is 2: down at (40,
        // 60) at +0 ms, a move to (200, 120) at +100 ms and the up there at +200 ms.
        int last = xy.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            picker.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50L, action, xy[i], xy[i + 1], 0));
        }
        // A single pair gives just a down and an up at the same point, 100 ms apart, which is a
        // tap.
        picker.dispatchTouchEvent(MotionEvent.obtain(down, down + xy.length * 50L, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
    }
}
