package cn.obsavan.apps.extend.mk._theme.touchNav;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Forwards drag moves to the QvTouchNav. On release it hides the view and opens the current
 * selection.
 */
public final class TouchNavTouchListener implements View.OnTouchListener {
    @NotNull
    public final QvTouchNav navView;
    public final float slop;

    /**
     * 触摸监听器构造函数
     * @param  context 上下文环境
     * @param  navView 触摸导航视图实例
     * @param  slop 移动时传给 QvTouchNav.move 的数值
     */
    public TouchNavTouchListener(@NotNull Context context, @NotNull QvTouchNav navView, float slop) {
        this.navView = navView;
        this.slop = slop;
    }

    /**
     * 处理触摸事件
     * @param  view        触摸事件所属的View
     * @param  motionEvent 触摸事件对象，包含触摸点坐标和动作类型
     * @return boolean     返回false表示事件未被完全消费，可以继续传递
     */
    @Override
    public boolean onTouch(@NotNull View view, @NotNull MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Other actions do nothing here.
        int action = motionEvent.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    this.navView.move(motionEvent, this.slop);
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    // CANCEL hides the view and clears sel without opening anything.
                    this.navView.setVisibility(View.GONE);
                    this.navView.setSel(0);
                }
            } else {
                // The selection is opened before sel is reset to 0, so the value
                // from this gesture is used and the next gesture starts fresh.
                this.navView.setVisibility(View.GONE);
                QvTouchNav qvTouchNav = this.navView;
                qvTouchNav.open(qvTouchNav.getSel());
                this.navView.setSel(0);
            }
        } else {
            motionEvent.getRawX();
            motionEvent.getRawY();
        }
        // Returning false leaves the event to the view's other handlers.
        return false;
    }
}
