/*
 * A LinearLayout that keeps a pair of touch-down coordinates behind plain getters and setters.
 * Nothing in this class writes them itself, so they hold whatever a caller last stored.
 */
package cn.obsavan.apps.extend.mk.tools;

import android.annotation.SuppressLint;
import android.widget.LinearLayout;

import cn.obsavan.apps.extend.mk.MKEditHost;
import cn.obsavan.page.ivue.listview.ListView;

import org.jetbrains.annotations.NotNull;

@SuppressLint("ViewConstructor")
public final class ListTouchLayout extends LinearLayout {
    /**
     * Both coordinates start at 0.0f until a caller sets them.
     */
    public float downX;
    public float downY;

    public final float getDownX() {
        return downX;
    }

    public final void setDownX(float f) {
        downX = f;
    }

    public final float getDownY() {
        return downY;
    }

    public final void setDownY(float f) {
        downY = f;
    }

    @NotNull
    public final MKEditHost getListener() {
        return null;
    }

    @NotNull
    public final ListView getListView() {
        return null;
    }

    protected ListTouchLayout() {
        super(null);
    }
}
