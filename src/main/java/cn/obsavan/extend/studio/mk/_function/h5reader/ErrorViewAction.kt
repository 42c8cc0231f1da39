/*
 * Replaces all of the reader's children with an inflated error TextView, which shows msg when it
 * is non-null and keeps the layout's text otherwise, then reports progress 100.
 */
package cn.obsavan.extend.studio.mk._function.h5reader

import android.view.View
import android.widget.TextView

import com.tugoubutu.liulanqi.R

internal class ErrorViewAction(
    private val reader: MkvH5Reader,
    private val msg: String?,
    private val progressCallback: ((Int) -> Unit)?
) : () -> Unit {
    override fun invoke() {
        reader.removeAllViews()
        val v = View.inflate(reader.context, R.layout.f_error, null) as TextView
        if (msg != null) {
            v.text = msg
        }
        reader.addView(v)
        // Sends 100, the same final value onLoad reports.
        progressCallback?.invoke(100)
    }
}
