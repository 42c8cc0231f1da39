package cn.obsavan.theme.def.so2

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import app.list.ClickRouter
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.page.ivue.listview.ListView
import com.tugoubutu.liulanqi.R

/**
 * The second search box: the keyword input, and under it the list of suggested words. A tapped
 * word is put in at the cursor (ClickRouter kind 11), Enter searches with the default engine
 * (FpSoKeyListener), and the clear button empties the input (ClickHandler kind 18).
 */
class FpSoB(context: Context) : LinearLayout(context) {
    val editText = EditText(context)
    val searchList = ListView(context, null)

    init {
        orientation = VERTICAL
        editText.setSingleLine()
        editText.setOnKeyListener(FpSoKeyListener(this))
        addView(editText, -1, -2)
        searchList.setupAdapter(R.layout.o_t)
        searchList.nAdapter?.setOnItemClickListener(ClickRouter(this, 11))
        addView(searchList, -1, -1)
    }

    fun getInputView(): EditText = editText

    /** Searches the input's text; an empty input does nothing. */
    fun submit() {
        val key = editText.text.toString().trim()
        if (key.isNotEmpty()) Mg.loadSearchKey(key)
    }

    companion object {
        /** The nav bar's search button: the theme opens its search box. */
        @JvmStatic
        fun onViewClick(view: View) {
            App.runWithTheme { it.openSearch(null) }
        }
    }
}
