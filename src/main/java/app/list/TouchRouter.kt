/*
 * Routes touch events by kind. Kind 0 records press coordinates on a code list and then forwards
 * the event. Every other kind raises a shared flag and hands the event to a gesture detector.
 */
package app.list

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import kotlin.jvm.internal.Ref

/** 触摸事件路由 */
class TouchRouter(private val target: Any?, private val extra: Any?, private val kind: Int) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        return when (kind) {
            0 -> { // CodeFormatListView 记录按下坐标
                val listView = target as CodeFormatListView
                // extra is an optional second listener; it is called after the raw coordinates are
                // stored, and its return value is ignored.
                val selfTouchListener = extra as View.OnTouchListener?
                listView.downPositionX = event.rawX
                listView.nDownPositionY = event.rawY
                selfTouchListener?.onTouch(v, event)
                // Returns false, so the view goes on handling the touch itself.
                false
            }
            else -> { // 标记触摸并交给手势检测
                val intercept = target as Ref.BooleanRef
                val gestureDetector = extra as GestureDetector
                // The flag is set on every event before detection and is not cleared here; the
                // detector's result decides whether the touch is consumed.
                intercept.element = true
                val result = gestureDetector.onTouchEvent(event)
                result
            }
        }
    }
}
