/*
 * Clears a QvTabLayout and shows an inflated error TextView, setting msg as its text when
 * non-null; run by calling it as a function.
 */
package cn.obsavan.extend.studio.mk._layout.TabMainBan

import android.view.View
import android.widget.TextView
import com.tugoubutu.liulanqi.R

private class QvTabLayoutErrorAction(val layout: QvTabLayout, val msg: String?) :() -> Unit {

    override fun invoke() {
        layout.removeAllViews()
        val txt = View.inflate(layout.context, R.layout.f_error, null) as TextView
        msg?.let {
            txt.text = it
        }
        layout.addView(txt)
    }
}
