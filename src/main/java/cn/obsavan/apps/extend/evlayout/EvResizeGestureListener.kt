/*
 * Resizes the panel by dragging. onDown stores the raw touch point. Each scroll changes the layout
 * width and height by the finger's movement since the last event and raises them to the minimums.
 * It mirrors the size into savedWidth and savedHeight and pushes the new layout to the parent.
 */
package cn.obsavan.apps.extend.evlayout

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewGroup
import kotlin.jvm.internal.Ref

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
    override fun onDown(e: MotionEvent): Boolean {
        lastRawX.element = e.rawX.toInt()
        lastRawY.element = e.rawY.toInt()
        return true
    }

    override fun onShowPress(e: MotionEvent) {}
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return true
    }

    override fun onScroll(
        e1: MotionEvent,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        val rlp = panel.layoutParams
        // Example: last x 300, now 340, so the width gains 40; moving left or up shrinks it.
        // distanceX and distanceY are not used.
        rlp.width -= lastRawX.element - e2.rawX.toInt()
        rlp.height -= lastRawY.element - e2.rawY.toInt()
        // Only minimums are enforced; there is no upper bound here.
        if (rlp.width < minWidth.element) rlp.width = minWidth.element
        if (rlp.height < minHeight.element) rlp.height = minHeight.element
        savedWidth .element = rlp.width
        savedHeight .element = rlp.height
        // The reference point moves forward, so each scroll applies only its own step, not the
        // total since the down.
        lastRawX.element = e2.rawX.toInt()
        lastRawY.element = e2.rawY.toInt()
        parent.updateViewLayout(panel, rlp)
        return true
    }

    override fun onLongPress(e: MotionEvent) {}
    override fun onFling(
        e1: MotionEvent,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return true
    }
}
