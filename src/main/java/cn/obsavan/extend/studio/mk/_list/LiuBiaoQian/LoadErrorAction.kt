/*
 * A callable that clears the owner view, shows the inflated error TextView with the message when
 * one is given, and then reports progress 100 to the optional callback.
 */
package cn.obsavan.extend.studio.mk._list.LiuBiaoQian

import android.view.View
import android.widget.TextView

import com.tugoubutu.liulanqi.R

class LoadErrorAction(
    private val owner: QvLiuBiaoQian,
    private val msg: String?,
    private val callback: ((Int) -> Unit)?
) : () -> Unit {
    override fun invoke() {
        owner.removeAllViews()
        val v = View.inflate(owner.context, R.layout.f_error, null) as TextView
        if (msg != null) {
            v.text = msg
        }
        owner.addView(v)
        if (callback != null) callback.invoke(100)
    }
}
