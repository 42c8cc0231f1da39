/*
 * Opens a dialog for editing one piece of text, with a strip of tappable shortcut snippets. show
 * sets the layout and registers an onCreated block that wires the Complete and Exit buttons,
 * inflates the editor into mRoot, fills the tips chosen by tipsType and sets the title. The dialog
 * is shown through ctx's fragment manager, so ctx must be a d_2 or the cast throws
 * ClassCastException. The edited text reaches the caller only through listener, on Complete.
 */
package cn.obsavan.page.ivue

import android.content.Context
import android.view.View
import android.widget.EditText
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.page.ivue.listview.ListView
import com.tugoubutu.liulanqi.R
import f.d_2
import z2.EditorListener

class TextEditer : EditorListener() {
    companion object {
        fun show(ctx: Context,
            tipsType: Int, name: String?,
            defaultText: String?,
            listener: (String) -> Unit
        ) {
            TextEditer().apply {
                layoutId = R.layout.f_lp_b_dialog
                onCreated = {
                    getDialogRoot().findViewById<View>(R.id.btnComplete).setOnClickListener {
                        // Reads the EditText when the button is clicked, so the string passed to
                        // listener includes both typed text and any inserted tips.
                        listener.invoke(mRoot.findViewById<EditText>(R.id.td).text.toString())
                        dismiss()
                    }

                    getDialogRoot().findViewById<View>(R.id.btnExit).setOnClickListener {
                        dismiss()
                    }
                    setContentView(View.inflate(getCtx(), R.layout.widget_texteditor, null).also {
                        mRoot = it
                        mRoot.findViewById<EditText>(R.id.td).setText(defaultText)
                        val listTips = mRoot.findViewById<ListView>(R.id.listTips)
                        listTips.setup(R.layout.o_t_g_wxian, 1, true)
                        // tapping a tip inserts it into the text at the cursor
                        listTips.nAdapter?.setOnItemClickListener { _, _, position ->
                            val td = mRoot.findViewById<EditText>(R.id.td)
                            // selectionStart is -1 when the field has no cursor, so it is clamped
                            // to 0 and the tip goes at the start; selected text is kept, not
                            // replaced.
                            td.text.insert(td.selectionStart.coerceAtLeast(0), listTips.get(position).name)
                        }
                        // Made visible here so that the else branch below can hide it again for
                        // unknown tip types.
                        mRoot.findViewById<View>(R.id.tipsbox).visibility = View.VISIBLE
                        // the shortcuts offered depend on the kind of text being edited
                        val item: Array<String>? = when (tipsType) {
                            NONE -> arrayOf(
                                ".", "(", ")", ",", "#", "$",
                                ".get(", ".t()", ".c()", ".json(", ".bt()", ".a(", ".href()", ".byt(", ".tz2(", ".ty(", ".z(", ".z2(", ".i(", ".or()", ".bt()", ".th(##)", ".d(", ".en(", ".ct(",
                            )
                            1 -> arrayOf("http://", "https://", "www.", ".cn", ".com", ".", "/", "#URL#", "#KEY#", "#PN#", ".net", ".xyz", ".top")
                            3 -> arrayOf("*", "^", "##", "|", "||", "@@", "[", "]", "class", "id", "=", "^", "*", "~", "\"", "'")
                            4 -> arrayOf("#PC", "#IE", "#IOS")
                            6 -> arrayOf("\\", "^", "$", ".", "*", "?", "+", "-", "|", "[", "]", "(", ")", "{", "}", "\\w","\\n","\\b","\\d","\\D","\\W","\\f","\\s","\\S", "\\num")
                            else -> {
                                mRoot.findViewById<View>(R.id.tipsbox).visibility = View.GONE
                                null
                            }
                        }
                        if(item != null) {
                            val arr = ArrayList<ListItem>()
                            for (s in item)
                                arr.add(ListItem(s))
                            mRoot.findViewById<ListView>(R.id.listTips).set(arr)
                        }
                        // A null name falls back to the R.string.编辑 resource.
                        setTitle(name ?: ctx.getString(R.string.编辑))

                    })

                }

            }.apply {
                (ctx as d_2).supportFragmentManager.apply {
                    show( this@apply, null)
                }
            }
        }
        const val NONE = 0
    }

    /**
     * Assigned when the editor layout is inflated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mRoot: View
}
