/*
 * Shows a JianTagData in a TextView as rendered HTML and keeps the data object on that view.
 */
package cn.obsavan.apps.extend.e3.edit.jian

import android.text.Html
import android.widget.TextView
import com.tugoubutu.liulanqi.R
import cn.obsavan.apps.extend.e3.eobj.JianTagData

class WhenStatCallback(private val ttStat: TextView):(JianTagData) -> Unit {
    override fun invoke(it: JianTagData) {
        // Stores the data under R.id.eobj so it can be read back from the view with getTag.
        ttStat.setTag(R.id.eobj,it)
        ttStat.text= Html.fromHtml(it.toHtml())
    }
}
