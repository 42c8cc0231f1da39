package cn.obsavan.page.settings

import cn.obsavan.page.settings.FvMultiListener
import android.content.Context
import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.TextEditDialog
import cn.obsavan.page.local.LocalVueFrame
import cn.obsavan.utils.DpUtils
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import app.list.ClickHandler
import app.list.SyntaxHighlighter
import com.tugoubutu.liulanqi.R

/**
 * The page source view (m:code): the current page's HTML as a tree (CodeFormatListView; a tap expands a
 * node). A long press on a node offers free copy, copy source and E2 debug of that node's code; the help
 * button explains the view.
 */
class FvWebCode(context: Context) : LocalVueFrame(context, null) {

    @JvmField val codeView: CodeFormatListView

    init {
        inflate(context, R.layout.fv_web_code, this)
        codeView = findViewById(R.id.codeformatView)
        codeView.setFormatType(2)
        codeView.nAdapter?.setOnItemLongClickListener(FvMultiListener(this, 1))
        findViewById<View>(R.id.btnHelp).setOnClickListener(ClickHandler(this, 14))
    }

    fun setTmp(code: String?) {
        App.runOnUi { codeView.setData(SyntaxHighlighter.parseHtml(code ?: "")) }
    }

    // The long-press menu of node `position`: 0 free copy, 1 copy source, 2 E2 debug.
    fun itemMenu(position: Int): (Int) -> Unit = { i ->
        val text = codeView.getTextAt(position)
        when (i) {
            0 -> App.runOnActivity { TextEditDialog.show(it, 0, App.getString2(R.string.自由复制), text) {} }
            1 -> DpUtils.copy(context, text)
            2 -> Mg.postLoad("m:e2/" + Mg.saveTmp(text))
        }
    }

    companion object {
        @JvmStatic
        fun handleClick(view: FvWebCode, v: View) = DiaUtils.showMessage(App.getString2(R.string.提示_源码查看器帮助))
    }
}
