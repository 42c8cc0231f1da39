/*
 * Hosts a code editor with a run button in the title bar: the button goes through
 * FvActionClickListener with this page and code 0, and the editor's listener goes through
 * FvE3DebugEditHost. The editor starts empty, with EditorLanguage set and isEnVar off, until
 * setItems supplies content.
 */
package cn.obsavan.page.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.ETextCodeEditView
import cn.nr19.jian.utils.OItem
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.utils.ViewUtils
import com.github.ahmadaghazadeh.editor.processor.language.EditorLanguage
import com.tugoubutu.liulanqi.R

class DebugEditorPage @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : TitleFrame(context, null) {

    val root = ETextCodeEditView(context, null).also {
        setView(it)
    }

    init {
        setName("简" + App.getString2(R.string.调试))

        val view = btn1 as ImageView
        ViewUtils.setTint(view, App.getColor(R.color.select))
        view.setImageResource(R.mipmap.bofang)
        view.setOnClickListener(FvActionClickListener(this, 0))

        setBtnFrameVisible(true)
        view.visibility = View.VISIBLE

        root.language = EditorLanguage()
        root.setText("")
        root.isEnVar = false
        root.setQrListener(FvE3DebugEditHost(this))

    }

    override fun setItems(items: MutableList<OItem>?) {
        // Text is loaded only when there is exactly one item, after Mg.resolveTmpSign is applied
        // to its v; a null list throws.
        if(items!!.size == 1){
            root.setText(Mg.resolveTmpSign(items[0].v))
        }
    }
}
