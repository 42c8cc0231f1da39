package cn.obsavan.theme.def.so2

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import app.list.ClickRouter
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.theme.def.so1.FpSoEngineListView
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UrlUtils
import cn.wellalix.widget.listview.ListItem
import com.tugoubutu.liulanqi.R
import org.litepal.LitePal

/**
 * The second search box: the keyword input, the bar of search engines (FpSoEngineListView, the first
 * selected) and the list of suggested words (upTips). A tapped word is searched, or with 点击补全词直接搜索
 * off put in at the cursor (ClickRouter kind 11), Enter searches with the selected engine or opens an
 * address (FpSoKeyListener), a tapped engine becomes the selected one and searches, and the clear button
 * empties the input (ClickHandler kind 18).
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
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = upTips()
        })
        upTips()
    }

    /**
     * Fills the suggestions as set on m:set-search: the clipboard's text (提示搜索剪辑版内容), then the
     * addresses of the bookmarks (关键词补全 - 书签) and history (关键词补全 - 历史) whose title or
     * address holds the input.
     */
    fun upTips() {
        val key = editText.text.toString().trim()
        val tips = ArrayList<String>()
        if (AppConfigUtils.clipboardTips) DimenUtils.getClipboardText().trim().let { if (it.isNotEmpty() && it != key) tips.add(it) }
        if (key.isNotEmpty()) {
            val like = "%$key%"
            if (SetupPreferences.getBoolean("searchBookmarkRecord", true))
                LitePal.where("type!=15 and (name like ? or url like ?)", like, like).limit(5).find(Bookmark::class.java).forEach { tips.add(it.url) }
            if (SetupPreferences.getBoolean("search2History", true))
                LitePal.where("name like ? or url like ?", like, like).order("time desc").limit(5).find(HistorySql::class.java).forEach { tips.add(it.url) }
        }
        searchList.set(tips.distinct().filter { it.isNotEmpty() }.map { ListItem(it) })
    }

    fun getInputView(): EditText = editText

    /**
     * Opens the input's address (one without a scheme as http), or searches its words with the selected
     * engine; an empty input closes the box when 输入时点击空白位置退出搜索 is on.
     */
    fun submit() {
        val key = editText.text.toString().trim()
        if (key.isEmpty()) {
            if (AppConfigUtils.isClickNullContentExitSearch()) dialog?.dismiss()
            return
        }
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
