/*
 * Runs one action from the menu of a single element-list row. The action is chosen by comparing
 * the picked entry's name with label strings. Copy actions go to the list view or to the
 * clipboard. HTML editing sends the edited markup into the page through evaluateJavascript. Any
 * other label is treated as an ad-marking request: a CSS selector is built from the row's
 * CodeNode, checked against the ad-blocking state and the "H" view, then offered as an editable
 * rule for addAdRule.
 */
package cn.wellalix.widget.elemDebug

import android.widget.TextView
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.page.ivue.TextEditer
import cn.obsavan.toolutils.listview.ListItem2
import cn.obsavan.utils.StringUtils
import cn.obsavan.utils.DpUtils
import codeparser.CodeNode
import com.tugoubutu.liulanqi.R
import selector.SelectorUtils

internal class ElementMenuHandler(val listElem: CodeFormatListView, val position: Int, val ls: List<ListItem2>, val webView: WebDebugView) : (Int) -> Unit {

    override fun invoke(p1: Int) {
        // With no data at position there is nothing to act on, so every action is skipped.
        val data = listElem.getItemData(position) ?: return
        val menuName = ls[p1].name

        when {
            // Actions are matched by label text, so a label that matches none of these branches
            // falls through to the ad-marking branch below.
            menuName == App.string(R.string.自由复制) ->  // 自由复制
                listElem.freeCopy(position)
            // This label is a literal rather than a string resource, so it matches only when ls
            // holds the same literal.
            menuName == "复制模式" ->  // 复制模式
                listElem.copyMode(position)
            menuName == App.string(R.string.复制标签) ->  // 复制标签
                if (data.node.tag != null) {
                    DpUtils.copy(
                        webView.context,
                        data.node.tag!!
                    )
                } else {
                    // When the node has no parsed tag, the tag name is taken from the code text
                    // with the pattern "<(\w*)", e.g. "<div class=a>" yields "div"; a null result
                    // ends the handler.
                    val list = StringUtils.regexGroups(data.code.toString(), "<(\\w*)") ?: return
                    if (list.size > 1) {
                        DpUtils.copy(
                            webView.context,
                            list[1] as String
                        )
                        App.toast("Copy-" + list[1])
                    }
                }
            menuName == App.string(R.string.编辑) + "HTML" ->     // 编辑HTML
                App.withActivity { activity ->
                    TextEditer.show(activity, 2, null, listElem.getCode(position)) { html ->
                        val tt = html.trim().replace("\n", "").replace("\r", "")
                        // Newlines are stripped and single quotes escaped because the HTML is
                        // embedded in a single-quoted JavaScript string literal passed to
                        // m_edit_cur_html.
                        webView.nListener.getWebView().evaluateJavascript("m_edit_cur_html('" + StringUtils.escape(tt, "'") + "')")
                    }
                }
            else -> {  // 标记为广告
                // The plain label marks only this element and the same label with "+" chains the
                // selectors of its ancestors; any other label returns here.
                val addParentElement: Boolean
                if (menuName == App.string(R.string.标记为广告)) {
                    addParentElement = false
                } else {
                    if (menuName != App.string(R.string.标记为广告) + "+") return
                    addParentElement = true
                }
                val option = (listElem.getItemData(position) ?: return).node
                ExtendUtils.checkAdblockEnabled { result ->
                    if (result) {
                        val btnType = webView.buttonBar.findViewById<TextView>(R.id.btnType)
                        // A rule is built only while the type button in buttonBar reads "H"; in
                        // the JSON or text view the request is dropped.
                        if (btnType?.text.toString() != "H") return@checkAdblockEnabled
                        App.withActivity {
                            var css: String? = ""
                            if (addParentElement) {
                                var cssOger: CodeNode? = option
                                val cssBuilder = StringBuilder()
                                // Walks up from the element and prepends each selector with " > ",
                                // so the result reads outermost first; the walk stops at the root
                                // or at the first null, empty or whitespace-only selector.
                                // Example: span under div.ad gives "div.ad > span".
                                while (cssOger != null) {
                                    css = SelectorUtils.getSelector(cssOger.content.toString())
                                    if (css == null)
                                        break
                                    if (css.isEmpty()) break
                                    if ("\\s".toRegex().replace(css, "").isEmpty()) break
                                    if (cssBuilder.isNotEmpty()) {
                                        cssBuilder.insert(
                                            0,
                                            " > "
                                        )
                                    }
                                    cssBuilder.insert(0, css)
                                    cssOger = cssOger.parent
                                }
                                css = cssBuilder.toString()
                            } else {
                                // Without "+", only this element's selector is used, falling back
                                // to its parent's when it is null, empty or whitespace-only.
                                css = SelectorUtils.getSelector(option.content.toString())
                                if (css == null || css.isEmpty() || "\\s".toRegex()
                                        .replace(css, "").isEmpty()
                                ) {  // 如果当前元素的selector无效，尝试将owner的selector作为广告过滤规则
                                    val option2 = option.parent
                                    if (option2 != null) {
                                        css = SelectorUtils.getSelector(option2.content.toString())
                                    }
                                }
                            }
                            // A selector still null, empty or whitespace-only after the steps
                            // above gives an error toast instead of a rule.
                            if (css != null && css.isNotEmpty()&& "\\s".toRegex().replace(css, "").isNotEmpty()) {
                                var url = webView.nListener.getUrl()
                                if (url != null) {
                                    val ps = url.indexOf("/", 8)
                                    if (ps != -1) url =
                                        url.substring(0, ps)
                                }
                                val rule = "|${url}##$css"
                                App.withActivity { activity ->
                                    TextEditer.show(activity, 3, "Add AdBlock Rule", rule) { tt ->
                                        webView.addAdRule(tt)
                                    }
                                }
                            } else {
                                App.toast(App.string(R.string.错误))
                            }
                        }
                    }
                }
            }
        }
    }
}
