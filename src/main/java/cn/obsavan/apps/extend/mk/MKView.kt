/*
 * Hosts a module page: onLoad reads the file at pageData.classPath into an EONObject off the main
 * thread, wraps it in an MKDataHolder, then on the UI thread builds an MKV child with
 * QvUtils.createView and puts it in frameContent. After that a background step hands the child its
 * saved bookmark record and loads it. A Bookmark row keyed by getUrl holds that record:
 * getBookmarkRecord reads it and sets bookmarkSqlId, addBookmark creates it, and onPause writes
 * the child's record back. Script log entries and errors are collected into logList, and a new
 * error tints the log button. The toolbar search input switches between search and cancel, and
 * lifecycle calls are forwarded to the child.
 */
package cn.obsavan.apps.extend.mk

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.script.app.ColorPalette
import cn.obsavan.apps.extend.script.app.EvalVisitor.ErrorHandler
import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.extend.e3.run.ERunManager
import cn.obsavan.apps.extend.script.app.ErrorInfo
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.extend.widgets.EV
import cn.obsavan.apps.extend.widgets.EvConfig
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.QmPage
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.ViewUtils
import com.blankj.utilcode.util.FileIOUtils
import com.google.android.material.appbar.AppBarLayout
import com.tugoubutu.liulanqi.R
import com.blankj.utilcode.util.ColorUtils
import cn.obsavan.apps.extend.e3.eobj.MethodTag
import org.litepal.LitePal

import java.io.File
import java.net.URLEncoder

/**
 * The constructor takes a LocalScope, so this view cannot be inflated from XML with the standard
 * constructors.
 */
@SuppressLint("ViewConstructor")
class MKView(context: Context, val pageData: LocalScope):FrameLayout(context),EV {
    private lateinit var mAppbar: AppBarLayout
    private lateinit var btnBookmark: ImageView
    private lateinit var frameContent: FrameLayout
    private lateinit var ttTitle: TextView
    private lateinit var tdSearch: EditText
    private lateinit var btnSearch: ImageView
    private lateinit var btnMlog: ImageView
    private lateinit var frameSearchInput: View
    private lateinit var ttSearchBtn: TextView
    /**
     * Filled by the ErrorHandler installed in onLoad, only while enableLog is true, and shown when
     * btnMlog is clicked.
     */
    private val logList = ArrayList<ErrorInfo>()
    /**
     * Id of the Bookmark row for this page's url, with 0 meaning no row. getBookmarkRecord and
     * addBookmark set it, and onPause writes nothing while it is 0.
     */
    var bookmarkSqlId:Long = 0
    private var enableLog:Boolean = true

    override var ev: EvConfig = EvConfig()

    init {
        // Attaches the qv_main layout to this view; every findViewById below depends on it.
        inflate(context,R.layout.qv_main,this)

        mAppbar = findViewById(R.id.appbarLayout)
        btnBookmark = findViewById(R.id.btnBookmark)
        frameContent = findViewById(R.id.frameContent)
        ttTitle = findViewById(R.id.ttTitle)
        tdSearch = findViewById(R.id.tdSearch)
        btnSearch = findViewById(R.id.btnSearch)
        btnMlog = findViewById(R.id.btnMlog)
        frameSearchInput = findViewById(R.id.frameSearchInput)
        ttSearchBtn = findViewById(R.id.ttSearchBtn)

        btnBookmark.setOnClickListener { }

        // Shows the log at the button's position and clears newError, which resets the button
        // tint.
        btnMlog.setOnClickListener {
            ERunManager.showErrorLog(ViewUtils.getX(it).toFloat(), ViewUtils.getY(it).toFloat(), logList)
            newError = false
        }
        btnSearch.setOnClickListener { hideSearchTd(false) }

        ttSearchBtn.setOnClickListener { onSearch(tdSearch.text.toString()) }

        // Returning false leaves the key event unconsumed.
        tdSearch.setOnKeyListener { _, keyCode, _ ->
            if(keyCode == KeyEvent.KEYCODE_ENTER){
                onSearch(tdSearch.text.toString())
            }
            false
        }

        tdSearch.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // The label reads 搜索 only when the trimmed text is non-empty and differs from the
            // current KEY, and onSearch keys off this label. With KEY "cat", typing "cat" gives 取消
            // and typing "cats" gives 搜索.
            override fun afterTextChanged(editable: Editable?) {
                val key = editable.toString().trim()
                if(key.length >= 1 && key != pageData.getString("KEY")){
                    ttSearchBtn.text = App.getString2(R.string.搜索)
                } else {
                    ttSearchBtn.text = App.getString2(R.string.取消)
                }
            }
        })
        ttSearchBtn.text = App.getString2(R.string.取消)

        // Setting the text fires the watcher; since the text equals KEY, or is empty, the label
        // stays 取消.
        tdSearch.setText(pageData.getString("KEY"))

    }

    // Link of this page, used as the key of its bookmark
    private fun getUrl(kuozhanSqlSign:String):String{
        // Builds "qm:<sign>/<classPath minus the extend-path prefix>?key=…&pre=…". With sign
        // "abc", extend path "/e/" and classPath "/e/m/p.e", the result starts "qm:abc/m/p.e?".
        // substring only drops as many characters as the prefix has, so classPath must start with
        // that path.
        var url = "qm:$kuozhanSqlSign/"
        url += pageData.classPath.substring(AppData.getExtendPath2(pageData.runTime).length)
        url += "?"
        var key = pageData.getString("KEY")
        if(key != null && key.isNotEmpty()) {
            try {
                // If encoding throws, the raw key is used.
                key = URLEncoder.encode(key,"utf-8")
            }catch (e:Exception){}
            url += "key="+key+"&"
        }
        var par = pageData.pageData?.data?.toString()
        if(par!=null) {
            if(par.isNotEmpty()) {
                try {
                    par = URLEncoder.encode(par, "utf-8")
                } catch (e: Exception) {
                }
                url += "pre=" + par + "&"
            }
        }
        // Only a trailing & is removed, so a page with no key and no parameters keeps a trailing
        // "?".
        return if (url.endsWith("&")) url.dropLast(1) else url
    }

    /**
     * Opens a new page for the app with the trimmed keyword only when the label is 搜索; the page is
     * shown only if the async callback gets a non-null one. Either way the input is closed.
     */
    fun onSearch(keyword:String){
        if(ttSearchBtn.text.toString()==App.getString2(R.string.搜索)) {
            QmPage.createAsync(pageData.taskData.appId,keyword.trim()){
                if (it != null) Mg.showPage(it)
            }
        }
        hideSearchTd(true)
    }

    fun setItemInfo(itemId: Long, parserFilePath: String) {
    }

    /**
     * true closes the input: clearing the text resets the label through the watcher, and the
     * buttons come back. false opens it.
     */
    fun hideSearchTd(ok:Boolean = true){
        DimenUtils.toggleKeyboard(tdSearch,ok)
        if(ok) {
            tdSearch.setText("")
            frameSearchInput.visibility = View.GONE
            btnSearch.visibility = View.VISIBLE
            btnMlog.visibility = View.VISIBLE
        } else {
            btnSearch.visibility = View.GONE
            btnMlog.visibility = View.GONE
            frameSearchInput.visibility = View.VISIBLE
            ttSearchBtn.visibility = View.VISIBLE
        }
    }

    /**
     * Tints btnMlog with the palette error color when true, otherwise with R.color.name.
     */
    var newError:Boolean = false
        set(value) {
            field = value
            val color = if(value)
                ColorPalette.errorColor
            else{
                ColorUtils.getColor(R.color.name)
            }

            if(btnMlog is ImageView)
                btnMlog.imageTintList = ColorStateList.valueOf(color)
            else
                if((btnMlog as View) is TextView)
                    (btnMlog as View as TextView).setTextColor(color)
        }

    /**
     * When called on the main thread it re-dispatches itself to the fixed thread and returns, so
     * reading and parsing the file never block the UI.
     */
    override fun onLoad(progressCallback: ((Int)->Unit)?){
        if(DimenUtils.isMainThread()) {
            App.runOnFixedThread{
                onLoad(progressCallback)
            }
            return
        }
        val time = System.currentTimeMillis()


        progressCallback?.invoke(80)
        pageData.getListener().logAt(0,"[0] 页面解析开始")
        // This line replaces the listener, so the "[0]" entry above went to the previous listener
        // and not to logList.
        pageData.listener = object :ErrorHandler(){
            override fun reportEntry(info: ErrorInfo) {
                if(enableLog) logList.add(info)
            }

            override fun onError(e: E3Exception) {
                if(enableLog) {
                    logList.add(e.log)
                    newError = true
                }
            }
        }

        val filePath = pageData.classPath

        // An empty or missing path ends loading with 100 and leaves the page without a title or
        // content.
        if(filePath.isEmpty() || !File(filePath).exists()) {
            progressCallback?.invoke(100)
            return
        }

        // A null file read is parsed as an empty string.
        var emObj = EONObject(FileIOUtils.readFile2String(pageData.classPath) ?: "")
        // Title text changes coming from the holder update the toolbar; index changes are ignored.
        val e3Data = MKDataHolder(emObj,pageData, object : MKDataHolder.Callback{
            override fun onTextChanged(newStr: String) {
                ttTitle.text = newStr
            }

            override fun onIndexChanged(index: Int) {
            }
        })
        // The title comes from "标题", then "title", then the task name.
        var title = e3Data.data.getString("标题")
        if(title==null) {
            title = e3Data.data.getString("title")
            if(title==null)
                title = e3Data.data.taskData.name
        }

        progressCallback?.invoke(55)
        App.runWhenReady {
            ttTitle.text = title
            btnSearch.visibility = if(pageData.taskData.searchPage.isNotEmpty()) View.VISIBLE else View.GONE
            tdSearch.setText(pageData.getString("KEY")?:"")
            try {
                // An E3Exception thrown here or below is caught at the end: it is logged, a dialog
                // is shown and 100 is reported.
                val mkView: MKV = QvUtils.createView(context, e3Data)

                val mType = e3Data.config.getStr("类型")
                frameContent.addView(mkView as View, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // The child is added before onInit, so the child getter already finds it for
                // lifecycle forwarding.
                mkView.onInit()

                mkView.刷新视图()

                App.runOnFixedThread {
                    try {
                        // getBookmarkRecord also sets bookmarkSqlId, which lets onPause persist
                        // later. Failures here go to the listener's onError, wrapped as
                        // E3Exception(-1) when they are of another type.
                        mkView.ininRecord(getBookmarkRecord())
                        mkView.onLoad(progressCallback)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        e3Data.data.getListener().onError(if (e is E3Exception) e else E3Exception(-1, "err: $e"))
                    }
                }
                // Reported right after dispatching the child's load, not after that load finishes.
                progressCallback?.invoke(100)
                pageData.getListener().logAt(0,"[1] 渲染视图完毕 用时:" + (System.currentTimeMillis() - time) + "ms")
            } catch (e: E3Exception) {
                pageData.getListener().logAt(-1, "[1] 解析模块失败 $e")
                DiaUtils.showMessage("解析视图失败 $e")
                progressCallback?.invoke(100)
            }
        }
    }


    /**
     * Non-null only when frameContent holds exactly one child and it is an MKV; otherwise the
     * lifecycle calls below skip the child.
     */
    val child:MKV?
        get(){
            if (frameContent.childCount == 1 && frameContent.getChildAt(0) is MKV){
                return frameContent.getChildAt(0) as MKV
            }
            return null
        }

    override val typeName: String
        get() = "模块面板"

    override fun v(): View {
        return this
    }

    @MethodTag
    fun 刷新视图() {
        // EV has no 刷新视图 to pass on to; MKV's default does nothing.
    }

    /**
     * homeIsAdd is 1 when a type-5 home item with this name and url exists, else -1, and the
     * dialog uses it for its add-to-home state. A name that is empty or only whitespace is
     * rejected.
     */
    fun addBookmark(){
        val name = ttTitle.text.toString()
        var url = getUrl(pageData.runName)
        val homeIsAdd = if (LitePal.where("type=5 and name=? and url=?",name,url).count(HomeItemSql::class.java) != 0) 1 else -1
        val mF = App
        DiaUtils.showInputCatalog(
            mF.getString2(R.string.添加书签),
            mF.getString2(R.string.名称),
            mF.getString2(R.string.图标),
            null,
            name,
            "",
            null,
            0,
            mF.getString2(R.string.根目录),
            mF.getString2(R.string.添加),
            mF.getString2(R.string.取消),
            homeIsAdd,
            { buttonView, _, curCatalogName, modifyListenrer ->
                DataUtils.selBookmarkFolder(ViewUtils.getX(buttonView).toFloat(), ViewUtils.getY(buttonView).toFloat(), modifyListenrer)
            },
            { td0, td1, td2, catalog, catalogName, add2Home ->

                if ((td0.isEmpty() || td0.replace("\\s".toRegex(), "").isEmpty()))
                    App.echo(App.getString2(R.string.名称不可为空))
                else {
                    val call: (bd: Bookmark?) -> Unit =
                        { bd: Bookmark? ->
                            if (bd != null) {
                                bookmarkSqlId = bd.id
                                // A home link is created only if none existed; unchecking an
                                // existing one deletes every home item with this url.
                                if (add2Home && homeIsAdd != 1) {
                                    val homeLnk = HomeItemSql(td0, url, td1)
                                    homeLnk.type = bd.type
                                    bd.url = url
                                    homeLnk.value = bd.value
                                    homeLnk.save()
                                } else if(homeIsAdd==1&&!add2Home){
                                    LitePal.deleteAll(HomeItemSql::class.java, "url=?", url)
                                }
                                App.echoRes(R.string.完成)
                            } else
                                App.echoRes(R.string.失败)

                        }
                    // The new row starts with an empty value; on success bookmarkSqlId points at
                    // it, so the next onPause fills in the child's record.
                    val bm = Bookmark()
                    bm.name = td0
                    bm.type = 5
                    bm.url = url
                    bm.catalog = catalog
                    bm.img = td1
                    bm.time = System.currentTimeMillis()
                    bm.value = ""
                    if (bm.save()) call(bm) else call(null)
                }
            }
        )
    }

    fun getBookmarkRecord():EONObject?{
        // Looks up only by url and takes the first match; bookmarkSqlId falls back to 0 when there
        // is none.
        val bm = LitePal.where("url=?",getUrl(pageData.runName)).select("value","id").findFirst(Bookmark::class.java)
        bookmarkSqlId = bm?.id?:0
        if(bm!=null) {
            val value = bm.value
            if (value != null && value.isNotEmpty()) {
                try {
                    // An unparsable value falls through to null, so the child gets no record.
                    return EONObject(value)
                } catch (e: Exception) { }
            }
        }

        return null
    }

    override fun onResume() {
        super.onResume()
        child?.onResume()
    }

    override fun onPause() {
        super.onPause()
        child?.onPause()
        // Saves the child's current record string and the recomputed url into the bookmark row;
        // nothing is written when there is no row or the record is null.
        if(bookmarkSqlId!=0L) {
            val v = child?.record
            if (v != null) {
                val cv = ContentValues()
                cv.put("value", v.toString())
                cv.put("url", getUrl(pageData.runName))
                LitePal.update(
                    Bookmark::class.java, cv,bookmarkSqlId)
            }

        }
    }

    override fun onKill() {
        super.onKill()
        child?.onKill()
    }

    /**
     * With no MKV child the back press is reported as not handled.
     */
    override fun onBack(): Boolean {
        val v = child?.onBack()
        return v ?: false
    }

}
