/*
 * Draws an HSV color picker with alpha: a saturation/value square, a vertical hue bar to its
 * right, a horizontal alpha bar below it and a round preview of the chosen color in the
 * bottom-right corner. onMeasure makes the view square and lays out every area from the padding,
 * so those rectangles must be set before the first draw. onDraw paints the areas and their markers
 * from the shared hue, saturation, value and alpha fields. The point-to-value helpers invert the
 * same geometry onDraw uses to place its markers. Touch events go through a GestureDetector to a
 * GestureHandler bound to this view.
 */
package com.moe.LiveVisualizer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    LinearGradient shadeGradient;
    private Paint svPaint;
    /**
     * Hue is in degrees, saturation and value in 0..1, alpha in 0..255; the defaults give opaque,
     * fully saturated, full-brightness red, since hue 360 wraps to 0.
     */
    float hue = 360;
    float saturation = 1;
    float value = 1;
    int alpha = 255;
    private Paint circleStrokePaint;
    float indicatorRadius;
    private Paint huePaint;
    RectF hueRect;
    private Paint hueStrokePaint;
    private GestureDetector gestureDetector;
    RectF svRect;
    RectF alphaRect;
    private Paint previewPaint;
    private Paint alphaPaint;
    private Paint alphaStrokePaint;
    private PointF previewCenter;
    private int previewRadius;
    /**
     * Created during field initialization, before the constructor body runs, so the detector built
     * there can be given it.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureHandler(this);
    RectF previewBounds;
    private float minSize;
    private int padding;
    ColorChangeListener listener;
    private LinearGradient hueGradient;
    private int initialPadding;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.svPaint = new Paint();
        this.circleStrokePaint = new Paint();
        this.huePaint = new Paint();
        this.hueStrokePaint = new Paint();
        this.alphaPaint = new Paint();
        this.previewPaint = new Paint();
        this.alphaStrokePaint = new Paint();
        circleStrokePaint.setStyle(Paint.Style.STROKE);
        hueStrokePaint.setStyle(Paint.Style.STROKE);
        alphaStrokePaint.setStyle(Paint.Style.STROKE);
        hueStrokePaint.setColor(Color.BLACK);
        alphaStrokePaint.setColor(Color.BLACK);
        circleStrokePaint.setColor(0xFF7F7F7F);
        hueStrokePaint.setStrokeWidth(2);
        alphaStrokePaint.setStrokeWidth(2);
        circleStrokePaint.setStrokeWidth(2);
        circleStrokePaint.setDither(true);
        circleStrokePaint.setAntiAlias(true);
        gestureDetector = new GestureDetector(gestureListener);
        // With long press disabled, the listener's onLongPress is reached only through
        // onTouchEvent on lift or cancel.
        gestureDetector.setIsLongpressEnabled(false);
        hueRect = new RectF();
        svRect = new RectF();
        alphaRect = new RectF();
        previewCenter = new PointF();
        previewBounds = new RectF();
        // 16dp converted to pixels; every area laid out in onMeasure is a multiple of it.
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        initialPadding = padding;
        setFocusable(true);
        setFocusableInTouchMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Uses a software layer so the ComposeShader built in onDraw is drawn by the software
            // renderer.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Built once, on first use, from hueRect's position at that moment, and reused afterwards.
     */
    private LinearGradient getHueGradient() {
        if (hueGradient == null) {
            int count = 360;
            int[] colors = new int[count + 1];
            int idx = 0;
            // Fills 361 evenly spaced stops from hue 360 down to 0, so the top of the bar is hue
            // 360 and the bottom is hue 0, matching pointToHue.
            for (int x = count; x >= 0; --x, ++idx) {
                colors[idx] = Color.HSVToColor(new float[]{x, 1, 1});
            }
            hueGradient = new LinearGradient(hueRect.left, hueRect.top, hueRect.left, hueRect.bottom, colors, null, Shader.TileMode.CLAMP);
        }
        return hueGradient;
    }

    // Redraws the given area, widened by one pixel on every side.
    void invalidateRect(RectF rect) {
        invalidate((int) rect.left - 1, (int) rect.top - 1, (int) rect.right + 1, (int) rect.bottom + 1);
    }

    // Maps a touch point to {saturation, value}, clamped to the saturation/value square.
    float[] pointToSatVal(float x, float y) {
        RectF rect = svRect;
        float[] result = new float[2];
        float width = rect.width();
        float height = rect.height();
        float px = x < rect.left ? 0 : x > rect.right ? width : x - rect.left;
        float py = y < rect.top ? 0 : y > rect.bottom ? height : y - rect.top;
        // Example: svRect left 16 and width 320, x = 176 gives px 160 and saturation 0.5; a y
        // above the top gives py 0 and value 1.
        result[0] = px * (1f / width);
        result[1] = 1f - py * (1f / height);
        return result;
    }

    // Maps a vertical touch position to a hue, clamped to the hue bar.
    float pointToHue(float y) {
        RectF rect = hueRect;
        float height = rect.height();
        // Example: height 320, y = top + 80 gives 360 - 80 * 360 / 320 = 270; the top edge gives
        // 360 and the bottom edge gives 0.
        return 360f - (y < rect.top ? 0 : y > rect.bottom ? height : y - rect.top) * 360f / height;
    }

    // Maps a horizontal touch position to an alpha of 0..255, clamped to the alpha bar.
    int pointToAlpha(float x) {
        // Example: width 320 and x = left + 160 gives 127.5, which the int cast truncates to 127.
        return (int) ((x < alphaRect.left ? 0 : x > alphaRect.right ? alphaRect.width() : x - alphaRect.left) * 255f
                / alphaRect.width());
    }

    public final void setListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shadeGradient == null) {
            // A vertical white-to-black gradient, cached after the first draw because it does not
            // depend on the color.
            shadeGradient = new LinearGradient(svRect.left, svRect.top, svRect.left, svRect.bottom, 0xFFFFFFFF, 0xFF000000, Shader.TileMode.CLAMP);
        }
        int hColor = Color.HSVToColor(new float[]{hue, 1, 1});
        LinearGradient saturationGradient = new LinearGradient(svRect.left, svRect.top, svRect.right, svRect.top, 0xFFFFFFFF, hColor, Shader.TileMode.CLAMP);
        // Multiplying the two gradients makes the top-left white, the top-right the pure hue and
        // the whole bottom edge black.
        svPaint.setShader(new ComposeShader(shadeGradient, saturationGradient, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(svRect, svPaint);

        float height = svRect.height();
        float width = svRect.width();
        Point indicator = new Point();
        // Example: a 320 square with saturation 0.5 and value 0.25 puts the ring 160 px right of
        // left and 240 px below top.
        indicator.x = (int) (svRect.left + (width * saturation));
        indicator.y = (int) (svRect.top + height * (1 - value));
        canvas.drawCircle(indicator.x, indicator.y, indicatorRadius, circleStrokePaint);

        if (huePaint.getShader() == null) {
            huePaint.setShader(getHueGradient());
        }
        canvas.drawRect(hueRect, huePaint);
        float hueHeight = hueRect.height();
        Point hueMarker = new Point();
        // Inverse of pointToHue: hue 360 sits at the top, hue 0 at the bottom, and the outline is
        // 8 px tall around it.
        hueMarker.y = (int) (hueRect.top + (hueHeight - hue * hueHeight / 360));
        canvas.drawRect(hueRect.left - 1, hueMarker.y - 4, hueRect.right + 1, hueMarker.y + 4, hueStrokePaint);

        // Fades from fully transparent to the current opaque color, so the bar shows how the
        // chosen alpha will look.
        Shader alphaShader = new LinearGradient(alphaRect.left, alphaRect.top, alphaRect.right, alphaRect.top, 0x00000000, Color.HSVToColor(new float[]{hue, saturation, value}), Shader.TileMode.CLAMP);
        alphaPaint.setShader(alphaShader);
        canvas.drawRect(alphaRect, alphaPaint);
        // Alpha 255 puts the marker at the right edge, alpha 0 at the left.
        float left = (alphaRect.width() / 255) * alpha + alphaRect.left;
        canvas.drawRect(left - 4, alphaRect.top - 1, left + 4, alphaRect.bottom - 1, alphaStrokePaint);

        // The only place the alpha is applied to the drawn color.
        previewPaint.setColor(Color.HSVToColor(alpha, new float[]{hue, saturation, value}));
        canvas.drawCircle(previewCenter.x, previewCenter.y, previewRadius, previewPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        minSize = Math.min(width, height);
        int desiredSize;
        // Either way the view is a square whose side is the smaller of the two sizes.
        if (width > height) {
            desiredSize = height;
        } else {
            desiredSize = width;
            height = desiredSize;
        }
        //noinspection SuspiciousNameCombination
        super.onMeasure(desiredSize, height);
        setMeasuredDimension(desiredSize, height);

        // Example with side 400 and padding 16: hue bar 352..384 across and 16..336 down; alpha
        // bar 16..336 across and 352..384 down.
        hueRect.left = desiredSize - padding * 3;
        hueRect.top = padding;
        hueRect.right = height - padding;
        hueRect.bottom = height - padding * 4;
        alphaRect.left = padding;
        alphaRect.top = height - padding * 3;
        alphaRect.right = desiredSize - padding * 4;
        alphaRect.bottom = height - padding;
        // The preview sits in the bottom-right corner, below the hue bar and right of the
        // alpha bar; padding 16 gives a radius of 19.
        previewCenter.x = hueRect.left + (hueRect.width() / 2);
        previewCenter.y = alphaRect.top + (alphaRect.height() / 2);
        previewRadius = (int) (padding * 1.2f);
        previewBounds.left = previewCenter.x - previewRadius;
        previewBounds.top = previewCenter.y - previewRadius;
        previewBounds.right = previewCenter.x + previewRadius;
        previewBounds.bottom = previewCenter.y + previewRadius;
        // With side 400 and padding 16, the square spans 16..336 both ways, one padding from each
        // bar.
        svRect.left = padding;
        svRect.top = padding;
        svRect.right = hueRect.left - padding;
        svRect.bottom = alphaRect.top - padding;
        // Half the padding, so the ring is one padding wide.
        indicatorRadius = padding / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Hands lift and cancel events to the listener's onLongPress, which the detector never
            // calls itself here.
            gestureListener.onLongPress(event);
        }
        return result;
    }

}
