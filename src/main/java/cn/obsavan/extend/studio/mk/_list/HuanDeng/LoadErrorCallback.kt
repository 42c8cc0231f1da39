/*
 * Replaces every child of the given MkvHuanDeng with the f_error layout, shows msg when it is
 * non-null, then reports progress 100 through the optional callback.
 */
package cn.obsavan.extend.studio.mk._list.HuanDeng

import android.view.View
import android.widget.TextView

import com.tugoubutu.liulanqi.R

internal class LoadErrorCallback(private val deng: MkvHuanDeng, private val msg: String?,private val progressCallback: ((Int) -> Unit)?) : () -> Unit {
    override fun invoke() {
        deng.removeAllViews()
        val errorView = View.inflate(deng.context, R.layout.f_error, null) as TextView
        if (msg != null) {
            errorView.text = msg
        }
        deng.addView(errorView)
        progressCallback?.invoke(100)
    }
}
