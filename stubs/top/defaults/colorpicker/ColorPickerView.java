/*
 * Draws a hue-by-brightness rectangle whose touched point sets the colour sent to observers, with
 * saturation fixed at full, unlike the library's view, which is a colour wheel with brightness and
 * optional alpha sliders.
 */
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for top.defaults colorpicker's ColorPickerView: a hue (left to right) by brightness
 * (top to bottom) field. A touch picks the colour under it; observers get every colour set.
 */
public class ColorPickerView extends View {
    private final List<ColorObserver> observers = new ArrayList<>();
    private final Paint paint = new Paint();
    private int color = Color.WHITE;
    private boolean alphaEnabled;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInitialColor(int color) {
        setColor(color, false);
    }

    public void setEnabledAlpha(boolean enabled) {
        alphaEnabled = enabled;
    }

    public int getColor() {
        return color;
    }

    public void subscribe(ColorObserver observer) {
        observers.add(observer);
        observer.onColor(color, false, true);
    }

    private void setColor(int c, boolean fromUser) {
        // Without alpha the picked colour is opaque.
        color = alphaEnabled ? c : (c | 0xFF000000);
        for (ColorObserver o : observers) o.onColor(color, fromUser, true);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        int[] hues = new int[7];
        for (int i = 0; i < 7; i++) hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        paint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setShader(new LinearGradient(0, 0, 0, h, 0x00000000, 0xFF000000, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setShader(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (getWidth() == 0 || getHeight() == 0) return false;
        float hue = Math.max(0f, Math.min(1f, e.getX() / getWidth())) * 360f;
        float value = 1f - Math.max(0f, Math.min(1f, e.getY() / getHeight()));
        setColor(Color.HSVToColor(Color.alpha(color), new float[]{hue, 1f, value}), true);
        return true;
    }
}
