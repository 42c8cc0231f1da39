/*
 * Stores an edited statement in the text view's eobj tag and redraws its HTML text, keeping the
 * tag as the source for the next edit.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import android.text.Html
import android.widget.TextView
import cn.nr19.jian.token.J2Node
import com.tugoubutu.liulanqi.R

//when语句监听
class WhenStatListener(
    private val ttStat: TextView
) : (J2Node) -> Unit {
    override fun invoke(value: J2Node) {
        ttStat.setTag(R.id.eobj, value)
        ttStat.text = Html.fromHtml(value.toHtmlStr())
    }
}
