package cn.obsavan.page.ivue

import android.content.Context
import android.view.View
import android.widget.EditText
import cn.obsavan.page.ivue.listview.ListView
import cn.wellalix.widget.listview.ListItem
import com.tugoubutu.liulanqi.R

/**
 * Fills a TextEditDialog the way TextEditer (the same editor in another version of the app) does:
 * an edit box (td) holding v, a row of shortcut tips for the kind of text (mode: 0 E2 rules, 1
 * addresses, 3 ad rules, 4 user agents, 6 regular expressions; other modes have none) that a tap
 * inserts at the cursor, and the complete button, which hands the text to callback and closes.
 */
internal class ShowAction(
    private val dlg: TextEditDialog,
    private val title: String?,
    private val ctx: Context,
    private val mode: Int,
    private val v: String?,
    private val callback: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        val root = View.inflate(ctx, R.layout.widget_texteditor, null)
        dlg.mRoot = root
        val td = root.findViewById<EditText>(R.id.td)
        td.setText(v ?: "")
        val listTips = root.findViewById<ListView>(R.id.listTips)
        listTips.setupAdapter(R.layout.vplayer_playlist_item, 1, true)
        listTips.nAdapter?.setOnItemClickListener { _, _, position ->
            td.text.insert(td.selectionStart.coerceAtLeast(0), listTips.getItem(position)?.name ?: "")
        }
        val tips: Array<String>? = when (mode) {
            0 -> arrayOf(
                ".", "(", ")", ",", "#", "$",
                ".get(", ".t()", ".c()", ".json(", ".bt()", ".a(", ".href()", ".byt(", ".tz2(", ".ty(", ".z(", ".z2(", ".i(", ".or()", ".bt()", ".th(##)", ".d(", ".en(", ".ct(",
            )
            1 -> arrayOf("http://", "https://", "www.", ".cn", ".com", ".", "/", "#URL#", "#KEY#", "#PN#", ".net", ".xyz", ".top")
            3 -> arrayOf("*", "^", "##", "|", "||", "@@", "[", "]", "class", "id", "=", "^", "*", "~", "\"", "'")
            4 -> arrayOf("#PC", "#IE", "#IOS")
            6 -> arrayOf("\\", "^", "$", ".", "*", "?", "+", "-", "|", "[", "]", "(", ")", "{", "}", "\\w", "\\n", "\\b", "\\d", "\\D", "\\W", "\\f", "\\s", "\\S", "\\num")
            else -> null
        }
        if (tips != null) {
            root.findViewById<View>(R.id.tipsbox).visibility = View.VISIBLE
            listTips.set(tips.map { ListItem(it) })
        }
        dlg.setContentView(root)
        dlg.setTitle(title ?: ctx.getString(R.string.编辑))
        val btn = dlg.rootLayout.findViewById<View>(R.id.btnComplete)
        btn.visibility = View.VISIBLE
        btn.setOnClickListener {
            callback(td.text.toString())
            dlg.dismiss()
        }
    }
}
