/*
 * Handles two touch roles chosen by kind. With 0, the listener casts its two constructor arguments
 * to a list adapter and a view holder, and reports ACTION_DOWN to the adapter's touch callback.
 * With any other kind, it treats them as shared mutable timer references, then stops and clears
 * the timers they hold. Every branch returns false, so the event is not consumed and the view's
 * own touch handling still runs.
 */
package cn.obsavan.page.ivue.listview

import android.view.MotionEvent
import android.view.View
import cn.obsavan.toolutils.TimerCounter
import cn.obsavan.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import kotlin.jvm.internal.Ref

// 触摸监听：kind 为 0 时按下回调列表项，其它时松开停止左右计时器
class ItemTouchListener(
    private val adapterOrRightTimer: Any?,
    private val holderOrLeftTimer: Any?,
    private val kind: Int
) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        when (kind) {
            0 -> {
                // Kind 0 needs the adapter first and the holder second, and any other pair makes
                // these casts throw.
                val adapter = adapterOrRightTimer as ListItemAdapter
                val holder = holderOrLeftTimer as MyItemBaseViewHolder
                if (event.action == MotionEvent.ACTION_DOWN) adapter.touchListener?.invoke(holder)
                return false
            }

            else -> {
                val rightTimer = adapterOrRightTimer as Ref.ObjectRef<TimerCounter?>
                val leftTimer = holderOrLeftTimer as Ref.ObjectRef<TimerCounter?>
                // The right timer stops only on release or cancel.
                if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    val element = rightTimer.element
                    if (element != null) {
                        element.stop()
                        // Nulling the reference after stop means a repeated UP or CANCEL finds
                        // nothing left to stop.
                        rightTimer.element = null
                    }
                }
                // Unlike the right timer, the left timer stops on every action except MOVE, so a
                // fresh DOWN stops it too.
                if (event.action != MotionEvent.ACTION_MOVE) {
                    val element = leftTimer.element
                    if (element != null) {
                        element.stop()
                        leftTimer.element = null
                    }
                }
                return false
            }
        }
    }
}
