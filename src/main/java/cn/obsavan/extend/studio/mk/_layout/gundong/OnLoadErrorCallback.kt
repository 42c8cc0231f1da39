/*
 * Replaces all of the given panel's children with an inflated error text, showing the message when
 * one is given, then reports 100 to the progress callback.
 */
package cn.obsavan.extend.studio.mk._layout.gundong

import android.view.View
import android.widget.TextView

import com.tugoubutu.liulanqi.R

class OnLoadErrorCallback(private val mianban:QvGunMianban,private val msg: String?,private val b: ((Int) -> Unit)?):
    () -> Unit {
    override fun invoke() {
        mianban.removeAllViews()
        val tv=View.inflate(mianban.context, R.layout.f_error,null) as TextView
        msg?.let {
            tv.text=it
        }
        mianban.addView(tv)
        b?.invoke(100)
    }
}
