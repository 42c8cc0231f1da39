package cn.obsavan.apps.extend.e3.e3v
import cn.obsavan.apps.extend.ev.E3V

import android.annotation.SuppressLint
import android.content.Context
import com.github.ahmadaghazadeh.editor.widget.CodeEditor
import com.github.ahmadaghazadeh.editor.processor.language.EditorLanguage
import cn.obsavan.apps.extend.widgets.EvConfig

/** “代码编辑框”—— 基于 [CodeEditor] */
@SuppressLint("ViewConstructor")
class EvCodeEditView(context: Context) : CodeEditor(context, null), E3V {
    override var ev = EvConfig()
    override val typeName = "代码编辑框"
    override fun v() = this

    override fun isContainer(): Boolean = false

    init {
        // 设置语言 + 可编辑 + 显示扩展键盘
        setLanguage(EditorLanguage())
        isReadOnly = false
        showExtendedKeyboard = true
    }

    override fun setPar(tag: String, v: Any): Any? {
        when (tag) {
            "文本" -> ul { setText(toStr(v), 1) }
            else -> return super.setPar(tag, v)
        }
        // Only 文本 is handled here, and returning this marks it as consumed. Other tags return the
        // superclass result.
        return this
    }

    /**
     * 文本 reads back the editor's current content as a String. Other tags defer to the superclass.
     */
    override fun getPar(tag: String): Any? = when (tag) {
        "文本" -> text.toString()
        else -> super.getPar(tag)
    }
}
