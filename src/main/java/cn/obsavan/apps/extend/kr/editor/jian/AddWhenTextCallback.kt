/*
 * Stores the returned LineObj on ttStat under the eobj tag and shows its HTML rendering as the
 * label text.
 */
package cn.obsavan.apps.extend.kr.editor.jian

import android.text.Html
import android.widget.TextView
import com.tugoubutu.liulanqi.R
import cn.obsavan.apps.extend.e3.eobj.LineObj

class AddWhenTextCallback(
    val ttStat: TextView,
) : (LineObj) -> Unit {
    override fun invoke(data: LineObj) {
        ttStat.setTag(R.id.eobj, data)
        ttStat.text = Html.fromHtml(data.toHtml())
    }
}
