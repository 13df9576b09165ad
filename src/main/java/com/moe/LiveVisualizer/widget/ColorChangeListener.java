/*
 * Callback through which the picker hands its chosen ARGB color to the code that owns it.
 */
package com.moe.LiveVisualizer.widget;

public interface ColorChangeListener {
    // Gets the picked color as ARGB, once each gesture on the picker ends.
    void onColorChanged(int color);
}
