/*
 * Turns touch gestures on a ColorPickerView into changes of its hue, saturation, value and alpha
 * fields, which it writes straight into the view. onDown picks the view rectangle the finger
 * landed in, and both onDown and onScroll pass the point to move. move converts the point through
 * the view's pointTo helpers and invalidates every region whose drawing depends on the changed
 * value. onLongPress reports the combined color and clears the area, so later scrolls without a
 * new down do nothing.
 */
package com.moe.LiveVisualizer.widget;

import android.graphics.Color;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    private final ColorPickerView view;
    /**
     * The area the current gesture began in, or null; a gesture only ever moves the values of
     * that area.
     */
    private RectF area;

    GestureHandler(ColorPickerView view) {
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        area = null;
        // Every rectangle is tested, so if two overlapped, the later one in this order would win.
        for (RectF rect : new RectF[]{view.svRect, view.hueRect, view.alphaRect, view.previewBounds}) {
            if (rect.contains(e.getX(), e.getY())) {
                area = rect;
            }
        }
        if (area == null) {
            // A down outside all four areas is not taken, and area stays null, so the scrolls and
            // the end report of that gesture are ignored.
            return false;
        }
        // Applying the down point itself means a tap with no drag still sets a value.
        move(e);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (area == null) {
            return false;
        }
        move(e2);
        return true;
    }

    // Called by the view on up and cancel events: the gesture is over, so report the color.
    @Override
    public void onLongPress(MotionEvent e) {
        if (area != null && view.listener != null) {
            view.listener.onColorChanged(Color.HSVToColor(view.alpha, new float[]{view.hue, view.saturation, view.value}));
        }
        area = null;
    }

    // The preview and the alpha bar show the color, and the square shows the hue, so each change
    // redraws those too.
    private void move(MotionEvent e) {
        if (area == view.svRect) {
            float[] satVal = view.pointToSatVal(e.getX(), e.getY());
            view.saturation = satVal[0];
            view.value = satVal[1];
            view.invalidateRect(view.svRect);
        } else if (area == view.hueRect) {
            view.hue = view.pointToHue(e.getY());
            view.invalidateRect(view.svRect);
            view.invalidateRect(view.hueRect);
        } else if (area == view.alphaRect) {
            view.alpha = view.pointToAlpha(e.getX());
        } else {
            // The preview holds no value of its own, so nothing changes or redraws, though the end
            // of the gesture still reports the current color.
            return;
        }
        view.invalidateRect(view.alphaRect);
        view.invalidateRect(view.previewBounds);
    }
}
