package cn.obsavan.apps.extend.kr.editor.jian.jianview

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.script.ast.ScriptNode
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext
import cn.obsavan.apps.extend.mk.ClassAttr
import cn.obsavan.apps.utils.DiaUtils
import com.tugoubutu.liulanqi.R
import script.ast.AstBuilder

/**
 * One value of the Jian editor (such as a condition) shown as a tag (kr_jian_tag_item): the node's
 * HTML form and its error tip. A tap opens the node's code in the host's editor
 * (JianEditViewContext.evaluate) and the parsed node takes its place.
 */
class JianTagView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /** The kind of value shown, as the caller gives it (1: a condition). */
    var mode = 0
    var superData: ClassAttr? = null
    var listener: JianEditViewContext? = null
    var node: ScriptNode? = null

    private val tagView = View.inflate(context, R.layout.kr_jian_tag_item, null)

    init {
        addView(tagView)
        tagView.setOnClickListener {
            val l = listener ?: return@setOnClickListener
            l.evaluate(node?.toStr(0) ?: "") { text ->
                try {
                    AstBuilder().parseScript(text)?.lines?.firstOrNull()?.let { loadNode(it) }
                } catch (e: Exception) {
                    DiaUtils.showMessage(e.toString())
                }
            }
        }
    }

    fun setup(mode: Int, superData: ClassAttr, listener: JianEditViewContext) {
        this.mode = mode
        this.superData = superData
        this.listener = listener
    }

    fun loadNode(node: ScriptNode) {
        this.node = node
        tagView.findViewById<TextView>(R.id.name).text = Html.fromHtml(node.toHtmlStr())
        val msg = tagView.findViewById<TextView>(R.id.msg)
        val tips = node.gErrotTips()
        msg.text = tips ?: ""
        msg.visibility = if (tips == null) View.GONE else View.VISIBLE
    }
}
