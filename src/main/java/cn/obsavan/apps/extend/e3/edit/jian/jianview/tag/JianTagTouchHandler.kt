package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.view.MotionEvent
import android.view.View
import com.blankj.utilcode.util.TouchUtils

/**
 * Slides a JianTag's data view sideways: a swipe to the right uncovers the left button bar, a
 * swipe to the left the right one. On release the view snaps to the bar it was moved past half of,
 * or back to 0.
 */
class JianTagTouchHandler(val tag: JianTag) : TouchUtils.OnTouchUtilsListener() {

    private var startX = 0f

    override fun onDown(view: View?, x: Int, y: Int, event: MotionEvent?): Boolean {
        startX = tag.dataView?.translationX ?: 0f
        tag.moveStata = 0
        return false
    }

    override fun onMove(
        view: View?, direction: Int, x: Int, y: Int, dx: Int, dy: Int,
        totalX: Int, totalY: Int, event: MotionEvent?
    ): Boolean {
        val dataView = tag.dataView ?: return false
        if (tag.moveStata == 0) {
            if (direction != TouchUtils.LEFT && direction != TouchUtils.RIGHT) return false
            tag.moveStata = 1
        }
        var nx = startX + totalX
        if (nx > tag.leftView.measuredWidth) nx = tag.leftView.measuredWidth.toFloat()
        if (nx < -tag.rightView.measuredWidth) nx = -tag.rightView.measuredWidth.toFloat()
        tag.moveX = nx
        dataView.translationX = nx
        return true
    }

    override fun onStop(
        view: View?, direction: Int, x: Int, y: Int, totalX: Int, totalY: Int,
        vx: Int, vy: Int, event: MotionEvent?
    ): Boolean {
        val dataView = tag.dataView ?: return false
        if (tag.moveStata == 0) return false
        tag.moveStata = 0
        val left = tag.leftView.measuredWidth
        val right = tag.rightView.measuredWidth
        tag.showToolVar = when {
            left > 0 && tag.moveX > left / 2f -> 1
            right > 0 && tag.moveX < -right / 2f -> 2
            else -> 0
        }
        tag.moveX = when (tag.showToolVar) {
            1 -> left.toFloat()
            2 -> -right.toFloat()
            else -> 0f
        }
        dataView.animate().translationX(tag.moveX).setDuration(150).start()
        return true
    }
}
