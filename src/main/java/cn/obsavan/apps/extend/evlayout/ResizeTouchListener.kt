/*
 * On release of a resize touch, the current width and height from the shared Ref holders are
 * written to SharedPreferences under evr_width and evr_height. Each write has its own try, so a
 * failure on one still attempts the other, and TextFormatter is told which key failed. Every
 * event, the release included, is then passed to the gesture detector, and its result is returned.
 */
package cn.obsavan.apps.extend.evlayout

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import cn.obsavan.apps.App
import kotlin.jvm.internal.Ref
import cn.obsavan.toolutils.TextFormatter

class ResizeTouchListener(
    val panel: AttrPanel,
    val detector: GestureDetector,
    val savedWidth: Ref.IntRef,
    val savedHeight: Ref.IntRef
) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // Store the panel size once the resize touch is released
            val prefsName = panel.prefsName
            val width = savedWidth.element
            try {
                // Mode 0 is private, and apply writes in the background.
                val editor = App.Companion.getContext().getSharedPreferences(prefsName, 0).edit()
                editor.putInt("evr_width", width)
                editor.apply()
            } catch (e: Exception) {
                TextFormatter.onPrefsWriteFailed(App.Companion, prefsName, 0, "evr_width")
            }
            val height = savedHeight.element
            try {
                val editor = App.Companion.getContext().getSharedPreferences(prefsName, 0).edit()
                editor.putInt("evr_height", height)
                editor.apply()
            } catch (e: Exception) {
                TextFormatter.onPrefsWriteFailed(App.Companion, prefsName, 0, "evr_height")
            }
        }
        // The size is saved before the detector sees the release.
        return detector.onTouchEvent(event)
    }
}
