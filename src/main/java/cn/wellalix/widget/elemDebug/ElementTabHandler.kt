/*
 * Switches the element panel between three views by index: 0 shows the raw text, 1 parses that
 * text as HTML through Jsoup into the code list, and 2 parses it as JSON; the button label becomes
 * T, H or J to match.
 */
package cn.wellalix.widget.elemDebug

import android.view.View
import android.widget.TextView
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import codeparser.CodeParser
import org.jsoup.Jsoup

// 元素视图【H/J/T】切换
internal class ElementTabHandler(val btnH: TextView, val listElem: CodeFormatListView, val textElement: TextView) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        when (p1) {
            0 -> {
                btnH.text = "T"
                listElem.visibility = View.GONE
                textElement.visibility = View.VISIBLE
            }
            1 -> {
                listElem.setCodeType(2)
                btnH.text = "H"
                listElem.visibility = View.VISIBLE
                textElement.visibility = View.GONE

                listElem.data = textElement.text.toString().let {
                    // Blank or whitespace-only text clears the list instead of parsing an empty
                    // document.
                    if (it.isNotEmpty() && "\\s".toRegex().replace(it, "").isNotEmpty()) {
                        CodeParser.parseElement(Jsoup.parse(it).body())
                    } else null
                }
            }
            2 -> {
                listElem.setCodeType(1)
                btnH.text = "J"
                listElem.visibility = View.VISIBLE
                textElement.visibility = View.GONE

                listElem.data = CodeParser.parseJson(textElement.text.toString())
            }
        }
    }
}
