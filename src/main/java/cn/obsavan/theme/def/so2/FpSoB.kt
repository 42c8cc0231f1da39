package cn.obsavan.theme.def.so2

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import app.list.ClickRouter
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.theme.def.so1.FpSoEngineListView
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UrlUtils
import com.tugoubutu.liulanqi.R

/**
 * The second search box: the keyword input, the bar of search engines (FpSoEngineListView, the first
 * selected) and the list of suggested words. A tapped word is put in at the cursor (ClickRouter kind
 * 11), Enter searches with the selected engine or opens an address (FpSoKeyListener), a tapped engine
 * becomes the selected one and searches, and the clear button empties the input (ClickHandler kind 18).
 */
class FpSoB(context: Context) : LinearLayout(context) {
    val editText = EditText(context)
    val searchList = ListView(context, null)
    val engineList = FpSoEngineListView(context, null, 0)
    var dialog: Dialog? = null

    init {
        orientation = VERTICAL
        editText.setSingleLine()
        editText.setOnKeyListener(FpSoKeyListener(this))
        addView(editText, -1, -2)
        engineList.listener = { _, pos, _ ->
            engineList.mLv.setSelected(pos)
            submit()
        }
        addView(engineList, -1, DimenUtils.dp2px(40))
        engineList.upList()
        searchList.setupAdapter(R.layout.o_t)
        searchList.nAdapter?.setOnItemClickListener(ClickRouter(this, 11))
        addView(searchList, -1, -1)
    }

    fun getInputView(): EditText = editText

    /** Opens the input's address (one without a scheme as http), or searches its words with the selected engine; an empty input does nothing. */
    fun submit() {
        val key = editText.text.toString().trim()
        if (key.isEmpty()) return
        dialog?.dismiss()
        if (UrlUtils.isUrl(key)) Mg.load(UrlUtils.resolveUrl(key, null))
        else Mg.loadSearchEngine(engineList.mLv.sel?.id?.toLong() ?: 0L, key, false)
    }

    companion object {
        /** The theme's search box, shown in a dialog with [text] in its input. */
        @JvmStatic
        fun show(context: Context, text: String?) {
            val box = FpSoB(context)
            box.editText.setText(text)
            DiaUtils.showView(box) { dia, _ -> box.dialog = dia }
        }

        /** The nav bar's search button: the theme opens its search box. */
        @JvmStatic
        fun onViewClick(view: View) {
            App.runWithTheme { it.openSearch(null) }
        }
    }
}
