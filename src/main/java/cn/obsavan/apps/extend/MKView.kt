/*
 * Hosts a page whose layout is read from the file at pageData.classFilePath. onLoad parses that
 * file, builds a child view with QvUtils.createView and makes it the only child of contentFrame;
 * the child getter finds it there for lifecycle calls and record access. A top bar shows the
 * title, a log toggle that decides whether parse records are queued in pendingRecords, and a
 * search area that switches between icons and an input. Bookmarks are rows of type 5 keyed by the
 * page url joined to the file path with ":". addBookmark creates one, getBookmarkRecord restores a
 * saved record when the call parameters match, and onPause rewrites the stored JSON of the linked
 * row.
 */
package cn.obsavan.apps.extend

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.FileIOUtils
import com.google.android.material.appbar.AppBarLayout
import com.tugoubutu.liulanqi.R
import cn.obsavan.apps.extend.widgets.EV
import cn.obsavan.apps.extend.widgets.EvConfig
import component.FunctionCall
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.e3.run.ERunManager
import cn.obsavan.apps.extend.script.app.ErrorInfo
import cn.obsavan.apps.extend.e3.run.ERunParser
import cn.obsavan.apps.extend.e3.run.RunContext
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.QmPage
import cn.obsavan.utils.DpUtils
import cn.obsavan.utils.ViewPosition
import org.json.JSONObject
import org.litepal.LitePal

@SuppressLint("ViewConstructor")
class MKView(context: Context, val pageData: RunContext) : FrameLayout(context), EV {

    override var ev: EvConfig = EvConfig()

    val bookmarkButton:ImageView
    val contentFrame:FrameLayout
    val titleView:TextView
    val searchInput:EditText
    val searchButton: ImageView
    val mlogButton: ImageView
    val searchInputFrame:View
    val searchBtnText: TextView

    /**
     * Row id of the Bookmark linked to this page, where 0 means none and onPause then skips
     * saving. It is set by a successful save in addBookmark or by a match in getBookmarkRecord.
     */
    var bookmarkSqlId: Long = 0

    init {
        // The layout must be inflated into this view before the findViewById lookups below, or
        // they find nothing.
        inflate(context, R.layout.qv_main, this)

        val frameLayout: AppBarLayout = findViewById(R.id.appbarLayout)

        bookmarkButton = findViewById(R.id.btnBookmark)
        contentFrame = findViewById(R.id.frameContent)
        titleView = findViewById(R.id.ttTitle)

        searchInput = findViewById(R.id.tdSearch)
        searchButton = findViewById(R.id.btnSearch)
        mlogButton = findViewById(R.id.btnMlog)
        searchInputFrame = findViewById(R.id.frameSearchInput)
        searchBtnText = findViewById(R.id.ttSearchBtn)

        bookmarkButton.setOnClickListener { }
        // Flips logEnabled, which the parse listener set in onLoad checks before queuing each
        // record; records already queued stay in the list.
        mlogButton.setOnClickListener {
            logEnabled = !logEnabled
            if (logEnabled) {
                mlogButton.setImageResource(R.drawable.a_log_on)
                DpUtils.tip(context, R.string.日志已启用)
            } else {
                mlogButton.setImageResource(R.drawable.a_log_off)
                DpUtils.tip(context, R.string.日志已暂停)
            }
            mlogButton.postInvalidate()
        }
        // Opening search hides the search and log icons and shows the input
        // (setSearchMode(false)).
        searchButton.setOnClickListener {
            setSearchMode(false)
            searchInput.requestFocus()
        }
        // The same text view acts as Search or Cancel depending on its label, which search() reads
        // back.
        searchBtnText.setOnClickListener {
            search(searchInput.text.toString())
        }
        // Enter is consumed here; any other key is left to the default handling.
        searchInput.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                search(searchInput.text.toString())
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
            // The label becomes Search only when the trimmed text is non-empty and differs from
            // KEY. For example, with KEY "cat" the input " cat " trims to "cat" and keeps Cancel.
            override fun afterTextChanged(s: Editable?) {
                val s1 = s.toString().trim()
                if (s1.isNotEmpty() && s1 != pageData.getString("KEY")) {
                    searchBtnText.text = App.text(R.string.搜索)
                } else {
                    searchBtnText.text = App.text(R.string.取消)
                }
            }
        })
        // Starts as Cancel. setText below fires afterTextChanged, which keeps Cancel unless KEY
        // has leading or trailing spaces.
        searchBtnText.text = App.text(R.string.取消)
        searchInput.setText(pageData.getString("KEY"))
    }

    fun addBookmark() {

        // Snapshot taken before the dialog opens, so the saved value reflects the page as it is
        // now, not when the user confirms.
        val jbk = getData2JSONObject()
        // Same key format that getBookmarkRecord uses for lookup: page url + ":" + layout file
        // path.
        val url: String = pageData.info().url + ":" + pageData.classFilePath

        val name = titleView.text.toString()

        // 1 when this page is already on the home screen, -1 otherwise
        val isHome = if (LitePal.where("type=5 and name=? and url=?", name, url).count(HomeItemSql::class.java) != 0) 1 else -1
        // The first callback opens the folder picker at the button's screen position and hands the
        // choice back through modifyListener. The second callback validates the name and saves the
        // bookmark.
        DiaUtils.showEditDialog(
            App.text(R.string.添加书签),
            App.text(R.string.名称) ,
            App.text(R.string.图标),
            null,
            name,
            "",
            null,
            0,
            App.text(R.string.根目录),
            App.text(R.string.添加),
            App.text(R.string.取消),
            isHome, { buttonView: View, currentCatalog: Int, curCatalogName: String, modifyListener: (Int, String) -> Unit ->
                DataUtils.selBookmarkFolder(ViewPosition.getX(buttonView).toFloat(), ViewPosition.getY(buttonView).toFloat(), modifyListener)
            }, { title: String, img: String, desc: String, catalog: Int, catalogName: String, add2Home: Boolean ->
                if (title.isEmpty() || title.replace("\\s".toRegex(), "").isEmpty()) {
                    // Names made only of whitespace are rejected as well as empty ones.
                    App.showError(App.text(R.string.名称不可为空))
                    return@showEditDialog
                }
                val jbkStr = jbk.toString()
                // Receives the saved Bookmark, or null on failure. On success it stores the id and
                // syncs the home screen. It adds a home item if asked and none existed, deletes
                // existing ones if the box was unchecked, and otherwise leaves them.
                val doSuccess: (Bookmark?)->Unit = {
                    it?.let { bkm ->
                        bookmarkSqlId = bkm.id
                        if ((add2Home && isHome != 1)) {
                            HomeItemSql(title, url, img).apply {
                                this.type = bkm.type
                                this.value = bkm.value
                                save()
                            }
                        } else if (isHome == 1 && !add2Home) {
                            // Deletes by url only, so every home item with this url is removed,
                            // whatever its name or type.
                            LitePal.deleteAll(HomeItemSql::class.java, "url=?", url)
                        }
                        App.toast(R.string.完成)
                    } ?: run {
                        App.toast(R.string.失败)
                    }
                }

                Bookmark().let { bk ->
                    bk.name = title //名称
                    // Type 5 marks these page bookmarks; every lookup in this class filters on it.
                    bk.type = 5
                    bk.url = url //url
                    bk.catalog = catalog
                    bk.img = img
                    bk.time = System.currentTimeMillis()
                    bk.value = jbkStr
                    if (bk.save()) {
                        doSuccess(bk)
                    } else {
                        doSuccess(null)
                    }
                }
            }
        )
    }

    /**
     * Records emitted while logEnabled is true; this class only appends to the list.
     */
    var pendingRecords = arrayListOf<ErrorInfo>()
    var logEnabled = true
    /**
     * From a background thread it re-posts itself and returns, so the body runs only on the main
     * thread. Progress goes 80, then 55, then 100 on both success and parse failure.
     */
    override fun onLoad(progress: ((Int) -> Unit)?) {
        if (DpUtils.isBackground()) {
            App.post { onLoad(progress) }
            return
        }

        val startTime = System.currentTimeMillis()

        progress?.invoke(80)

        ERunParser.ParseListener.emitEvent(pageData.logTag(), 0, "[0] 页面解析开始")
        pageData.setListener(object : ERunParser.ParseListener {
            override fun emit(record: ErrorInfo) {
                if (logEnabled) pendingRecords.add(record)
            }

            override fun onError(e: E3Exception) {}
        })

        // The whole layout file is read and parsed before any view work.
        val mkvJson = FileIOUtils.readFile2String(pageData.classFilePath).run { EONObject(this) }
        // The title callback overwrites the title view; progress reports are ignored.
        val listener = object: MkvContext.Listener {
            override fun onTitle(title: String) {
                titleView.text = title
            }

            override fun onProgress(p: Int) {

            }
        }
        val view = MkvContext(mkvJson, pageData, listener)
        // The title falls back from "标题" to "title" to the page url.
        val title = view.data.getString("标题") ?: view.data.getString("title") ?: view.data.info().url
        progress?.invoke(55)
        // An E3Exception from building the view is logged with code -1 and shown in a dialog, and
        // progress still completes at 100.
        App.runOnMain {
            titleView.text = title
            searchButton.visibility = if (pageData.info().searchPattern.isNotEmpty()) {
                VISIBLE
            } else GONE
            searchInput.setText(pageData.getString("KEY") ?: "")
            try {
                val mkv = QvUtils.createView(context, view)
                view.eon.getStr("类型")
                // Added as the only child filling the frame (-1 is MATCH_PARENT), which is what
                // the child getter relies on.
                contentFrame.addView(mkv as View, -1, -1)
                mkv.setRefreshEnabled(false)
                // Restoring the bookmark record and loading run in a later message, after the view
                // has been added.
                App.post {
                    mkv.loadRecord(getBookmarkRecord())
                    mkv.onLoad(progress)
                }
                // Reported before the child's own loading runs, since that was only posted.
                progress?.invoke(100)
                ERunParser.ParseListener.emitEvent(pageData.logTag(), 0, "[1] 渲染视图完毕 用时:" + (System.currentTimeMillis() - startTime) + "ms")
            } catch (e: E3Exception) {
                getContext().run {
                    ERunParser.ParseListener.emitEvent(pageData.logTag(), -1, "[1] 解析模块失败 " + e.msg)
                    DiaUtils.showMessage("解析视图失败 " + e.msg)
                }
                progress?.invoke(100)
            }
        }
    }

    fun getBookmarkRecord(): EONObject? {
        // With no extra call data an empty FunctionCall is used, so both "地址" and "标题" compare as
        // empty strings.
        val funcCall = pageData.extraData() ?: FunctionCall()
        val iUrl = funcCall["地址"] ?: ""
        val iTitle = funcCall["标题"] ?: ""
        // Every bookmark for this page file is checked, and the first whose saved "pre" has the
        // same 地址 and 标题 wins. For example, a call with 地址 "a" and no title matches only a row
        // saved from a call with 地址 "a" and no title.
        val iBkList = LitePal.where("type=5 and url=?", pageData.info().url + ":" + pageData.classFilePath).find(Bookmark::class.java)
        iBkList.forEach {
            // A row with bad JSON, a missing pre or record, or unparsable call data is skipped
            // after its stack trace is printed.
            try {
                val jb = JSONObject(it.value)
                var pre = jb.getString("pre")
                // A "pre" starting with "tmp_" names a file under AppData.tmpPath, and the file's
                // contents are used instead. An unreadable file gives "".
                if (pre.startsWith("tmp_")) {
                    pre = FileIOUtils.readFile2String(AppData.tmpPath + pre) ?: ""
                }
                val bkFc = FunctionCall(pre)
                val bkUrl = bkFc["地址"] ?: ""
                if (bkUrl == iUrl) {
                    val bkTitle = bkFc["标题"] ?: ""
                    if (iTitle == bkTitle) {
                        bookmarkSqlId = it.id
                        return EONObject(jb.getString("record"))
                    }
                }
            } catch (e: Exception) {e.printStackTrace()}
        }
        // Reached only when no row matches; bookmarkSqlId is left unchanged.
        return null
    }

    /**
     * Writes id and keyword, plus pre only when extra call data exists and record only when a
     * child with a record exists. getBookmarkRecord later reads pre and record back.
     */
    fun getData2JSONObject(): JSONObject {
        return JSONObject().apply {
            put("id", pageData.info().id)
            pageData.extraData()?.let {
                put("pre", it.toString())
            }
            put("keyword", pageData.getString("KEY"))
            child?.record?.let {
                put("record", it.toString())
            }
        }
    }

    /**
     * False while no child view exists.
     */
    override fun canGoBack(): Boolean {
        return child?.canGoBack() ?: false
    }

    /**
     * The child is paused before the bookmark's JSON is rebuilt from it. If the row no longer
     * exists, nothing is saved.
     */
    override fun onPause() {
        super.onPause()
        child?.onPause()
        if (bookmarkSqlId != 0L) {
            LitePal.find(Bookmark::class.java, bookmarkSqlId)?.let {
                it.value = getData2JSONObject().toString()
                it.save()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        child?.onResume()
    }

    override fun onKill() {
        super.onKill()
        child?.onKill()
    }

    /**
     * Opens a new page only when the label reads Search; with Cancel it just closes the input. If
     * QmPage.find returns null, the method returns early and the input stays open.
     */
    fun search(key: String) {
        if (searchBtnText.text.toString() == App.text(R.string.搜索)) {
            val it = QmPage.find(pageData.info().id, key.trim())
            if (it == null) return
            Mg.showPage(it)
        }
        setSearchMode(true)
    }

    /**
     * true closes search, clearing the text, hiding the input frame and showing the icons; false
     * does the reverse and shows the label. DpUtils.hideInput receives the same flag.
     */
    fun setSearchMode(isSearch:Boolean) {
        DpUtils.hideInput(searchInput, isSearch)
        if (isSearch) {
            // Clearing fires the watcher, which resets the label to Cancel.
            searchInput.setText("")
            searchInputFrame.visibility = View.GONE
            searchButton.visibility = View.VISIBLE
            mlogButton.visibility = View.VISIBLE
        } else {
            searchButton.visibility = View.GONE
            mlogButton.visibility = View.GONE
            searchInputFrame.visibility = View.VISIBLE
            searchBtnText.visibility = View.VISIBLE
        }
    }

    /**
     * Returns the content view only when the frame holds exactly one child and it is an MKV. It is
     * null before onLoad adds the view or after a failed build.
     */
    val child: MKV?
        get() {
            if (contentFrame.childCount == 1) {
                return if (contentFrame.getChildAt(0) is MKV) {
                    contentFrame.getChildAt(0) as MKV
                } else null
            }
            return null
        }

    companion object {
        const val initState: Int = 0
    }
}
