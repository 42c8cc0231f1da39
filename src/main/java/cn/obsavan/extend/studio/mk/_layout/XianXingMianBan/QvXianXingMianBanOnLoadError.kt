/*
 * Clears the panel, shows msg in an error view (or the layout's own text if msg is null), then
 * reports progress 100.
 */
package cn.obsavan.extend.studio.mk._layout.XianXingMianBan

import android.view.View
import android.widget.TextView

import com.tugoubutu.liulanqi.R

internal class QvXianXingMianBanOnLoadError(
    private val ban: QvXianXingMianBan,
    private val msg: String?,
    private val progressCallback: ((Int) -> Unit)?) : () -> Unit {
    override fun invoke() {
        ban.removeAllViews()
        val tv = View.inflate(ban.context, R.layout.f_error, null) as TextView
        if(msg != null) tv.text=msg
        ban.addView(tv)
        progressCallback?.invoke(100)
    }
}
