/*
 * Draws a shadow that tracks a swipe position. setPosition stores the offset and invalidates, then
 * draw tints the whole view black with an alpha that grows as the edge moves left and paints a
 * 10dp gradient strip ending at that edge. The constructor reads screen metrics once and casts its
 * context to Activity, so the view must be created with an Activity.
 */
package cn.obsavan.theme.app.vp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.blankj.utilcode.util.ScreenUtils;

import com.gyf.immersionbar.ImmersionBar;

import cn.obsavan.utils.DimenUtils;

// Dims the area right of the shadow edge and draws a gradient shadow strip at that edge.
public class GradientShadowView extends View {
    public int shadowWidth,shadowHeight,screenWidth;
    public float position;
    public GradientDrawable shadowDrawable;
    public GradientShadowView(Context context) {
        super(context);
        // RIGHT_LEFT puts the 0x66 black at the strip's right end, fading to transparent toward
        // the left.
        shadowDrawable = new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT,
                new int[]{0x66000000,0X0});

        shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        screenWidth = ScreenUtils.getScreenWidth();
        // The height includes the status bar.
        shadowHeight = ScreenUtils.getScreenHeight() + ImmersionBar.getStatusBarHeight((Activity) getContext());
        shadowWidth = DimenUtils.dp2px(10);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The sign of position is ignored. Example: width 1080, shadowWidth 30 and position 0.5
        // give 1080 - 540 - 30 = 510.
        int shadowLeft = screenWidth - (int) (Math.abs(position) * screenWidth) - shadowWidth;

        // Continuing the example, (1080-510)/1080*100 truncates to 52, so the color is #34000000.
        // At position 1 the value reaches 102, giving #66000000.
        int alp = (int)((1.0f*(screenWidth-shadowLeft)/screenWidth) * 100);
        float alpf = alp*100*1.0f/100;
        String hex = Integer.toHexString(Math.round(alpf));
        if (hex.length() < 2) hex = "0" + hex;

        int color = 0;
        try{
            // If the hex has more than two digits, parseColor throws and color stays 0, so nothing
            // is dimmed.
            color = Color.parseColor("#" + hex + "000000");
        }catch (Exception ignored){ }

        canvas.drawColor(color);
        shadowDrawable.setBounds(shadowLeft, 0, shadowLeft + shadowWidth, shadowHeight);
        shadowDrawable.draw(canvas);
    }

    public void setPosition(float pos) {
        position = pos;
        invalidate();
    }
}
