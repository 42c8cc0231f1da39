/*
 * A ViewPager whose swiping can be switched off through isSlide. Exceptions thrown by the base
 * class during touch dispatch, intercept, draw and drawing order are caught here instead of
 * crashing. A touch listener set on it is kept in a field and shown every dispatched event first,
 * as an observer. Over-scroll glow is disabled in both constructors.
 */
package cn.obsavan.page.ivue.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 可禁用左右滑动的viewpager
 */
public class MViewPager extends ViewPager {

    public boolean isSlide = true;
    public View.OnTouchListener listener;

    public MViewPager(Context context) {
        super(context);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public MViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        // Not passed on to View, so the listener never takes part in View's own onTouch handling;
        // dispatchTouchEvent calls it instead.
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (listener != null) {
            // Its return value is ignored, so the listener sees each event but cannot consume it.
            listener.onTouch(this, ev);
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception ex) {
            // A failing dispatch reports the event as handled.
            return true;
        }
    }

    public void setSlide(boolean isSlide){
        this.isSlide = isSlide;
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getChildDrawingOrder(int childCount, int i) {
        try {
            return super.getChildDrawingOrder(childCount, i);
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to drawing the children in index order.
            return i;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With sliding off, the pager neither intercepts nor handles drags, so touches still reach
        // its child pages.
        if (!isSlide) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isSlide || ev == null) {
            return false;
        } else {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
    }
}
