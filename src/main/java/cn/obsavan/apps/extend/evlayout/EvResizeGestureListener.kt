package cn.obsavan.apps.extend.evlayout

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewGroup
import kotlin.jvm.internal.Ref

/**
 * Each scroll step adds the finger movement since the last event to the panel's width and height.
 */
class EvResizeGestureListener(
    val lastRawX: Ref.IntRef,
    val lastRawY: Ref.IntRef,
    val panel: AttrPanel,
    val minWidth: Ref.IntRef,
    val minHeight: Ref.IntRef,
    val savedWidth: Ref.IntRef,
    val savedHeight: Ref.IntRef,
    val parent: ViewGroup
): GestureDetector.OnGestureListener {
    override fun onDown(p0: MotionEvent): Boolean {
        lastRawX.element = p0.rawX.toInt()
        lastRawY.element = p0.rawY.toInt()
        return true
    }

    override fun onShowPress(p0: MotionEvent) {}
    override fun onSingleTapUp(p0: MotionEvent): Boolean {
        return true
    }

    override fun onScroll(
        p0: MotionEvent,
        p1: MotionEvent,
        p2: Float,
        p3: Float
    ): Boolean {
        val rlp = panel.layoutParams
        // Example: last rawX 300, now 320, so width grows by 20.
        rlp.width -= lastRawX.element - p1.rawX.toInt()
        rlp.height -= lastRawY.element - p1.rawY.toInt()
        // Size is never smaller than the minimums and has no upper bound.
        if (rlp.width < minWidth.element) rlp.width = minWidth.element
        if (rlp.height < minHeight.element) rlp.height = minHeight.element
        savedWidth .element = rlp.width
        savedHeight .element = rlp.height
        // The reference point moves after every step, so each movement is counted only once.
        lastRawX.element = p1.rawX.toInt()
        lastRawY.element = p1.rawY.toInt()
        parent.updateViewLayout(panel, rlp)
        return true
    }

    override fun onLongPress(p0: MotionEvent) {}
    override fun onFling(
        p0: MotionEvent,
        p1: MotionEvent,
        p2: Float,
        p3: Float
    ): Boolean {
        return true
    }
}
