/*
 * Handles the touch events for the draggable panel. Every event first clears the exit flag. On
 * ACTION_UP, the current posX and posY are stored as whole numbers in SharedPreferences named by
 * panel.prefName. Every event, including ACTION_UP, is then passed to the gesture detector.
 */
package cn.obsavan.apps.extend.evlayout

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.toolutils.TextFormatter
import kotlin.jvm.internal.Ref

class EvDragTouchListener(val isExit: Ref.BooleanRef,
                          val panel: AttrPanel,
                          val detector: GestureDetector,
                          val posX: Ref.FloatRef,
                          val posY: Ref.FloatRef
                          ): View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        isExit.element=false //  恢复状态
        if(event.action==MotionEvent.ACTION_UP){ //  保存坐标
            val tag = panel.prefName
            // Each key gets its own try block, so a failure on x does not stop y; on failure,
            // removePrefKey is called for that key.
            try {
                val editor = App.Companion.getContext().getSharedPreferences(tag, 0).edit()
                editor.putInt("evr_x", posX.element.toInt())
                editor.apply()
            } catch (e: Exception) {
                TextFormatter.removePrefKey(App.Companion, tag, 0, "evr_x")
            }
            try {
                val editor = App.Companion.getContext().getSharedPreferences(tag, 0).edit()
                editor.putInt("evr_y", posY.element.toInt())
                editor.apply()
            } catch (e: Exception) {
                TextFormatter.removePrefKey(App.Companion, tag, 0, "evr_y")
            }
        }
        // The detector's result becomes this listener's result.
        return detector.onTouchEvent(event)
    }
}
