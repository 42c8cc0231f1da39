/*
 * Hosts a module page driven by a JianRunLei. It inflates an app bar with a title, a search input,
 * a log button and a bookmark button, and in onLoad it builds the module view off the main thread
 * and places it in frameContent. Parser messages from lei collect in logList and set newError,
 * which tints the log button. The page state is saved on a bookmark row keyed by the URL from
 * getUrl: getBookmarkRecord restores it on load, and onPause writes it back once bookmarkSqlId is
 * non-zero. Lifecycle and back events go to the single MKV child found by getChild.
 */
package cn.obsavan.extend.studio.mk

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.material.k2_2
import applog.LogItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.extend.JianRunLei
import cn.obsavan.extend.KZUtils
import cn.obsavan.extend.studio.mk._layout.drawer.MkvDrawer
import cn.obsavan.page.QmPage
import cn.obsavan.toolutils.utils.ContextUtils
import cn.obsavan.utils.DpUtils
import cn.obsavan.utils.UrlUtils
import cn.obsavan.utils.ViewPositions
import cn.nr19.jian.JianLogger
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianEvent
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.`object`.annotation.JianVar
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.J2Node
import cn.nr19.jian_view.JianView
import com.blankj.utilcode.util.h_2
import com.blankj.utilcode.util.i_2
import com.google.android.material.appbar.AppBarLayout
import com.tugoubutu.liulanqi.R
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.litepal.LitePal

/**
 * Lays the module view into frameContent and exposes itself to scripts as a JianView; most
 * JianView members here only delegate to super.
 */
@SuppressLint("ViewConstructor")
class MKLayoutView(context: Context, val lei: JianRunLei) : FrameLayout(context), JianView {

    /**
     * 记录书签SQLid
     */
    var bookmarkSqlId = 0L

    /**
     * 新错误
     */
    var newError = false
        set(value) {
            // The field is stored before the tint so the button always reflects the latest value:
            // true paints btnMlog red, false restores the name colour. Logger info and error
            // callbacks set it; opening the log clears it.
            field = value

            ContextUtils.tintImage(
                if (value) k2_2.d(R.color.red)
                else k2_2.d(R.color.name),
                btnMlog
            )
        }



    private var mAppbar: AppBarLayout
    private var btnBookmark: ImageView
    private lateinit var ttTitle: TextView
    private var frameContent: FrameLayout

    private var btnSearch: ImageView
    private var btnMlog: ImageView
    private var tdSearch: EditText
    private var frameSearchInput: View

    private var ttSearchBtn : TextView

    /**
     * Filled only while enableLog is true, and handed directly to KZUtils.showLog when the log
     * button is pressed.
     */
    internal val logList = ArrayList<LogItem>()
    internal var enableLog = true

    /**
     * Backing store for ev; replacing ev swaps this object.
     */
    private var viewData = JianViewObjectData()

    init {
        // Must run before any findViewById below, since every view field comes from qv_main
        // attached to this layout.
        inflate(context, R.layout.qv_main,this)

        mAppbar = findViewById(R.id.appbarLayout)
        btnBookmark= findViewById(R.id.btnBookmark)
        frameContent= findViewById(R.id.frameContent)
        ttTitle = findViewById(R.id.ttTitle)

        tdSearch= findViewById(R.id.tdSearch)
        btnSearch= findViewById(R.id.btnSearch)
        btnMlog= findViewById(R.id.btnMlog)

        frameSearchInput = findViewById(R.id.frameSearchInput)
        ttSearchBtn = findViewById(R.id.ttSearchBtn)
        btnBookmark.setOnClickListener { }
        // Shows the log at the button's screen position, then resets newError so the button loses
        // its red tint.
        btnMlog.setOnClickListener {
            val x = ViewPositions.getX(it).toFloat()
            val y = ViewPositions.getY(it).toFloat()
            KZUtils.showLog(logList, x, y)
            newError = false
        }
        // Passing false opens the search input rather than closing it.
        btnSearch.setOnClickListener { hideSearchTd(false) }
        ttSearchBtn.setOnClickListener { onSearch(tdSearch.text.toString()) }

        // Enter runs the same search as the button; returning false leaves the key event
        // unconsumed, so default handling still happens.
        tdSearch.setOnKeyListener { _, keyCode, _ ->
            if(keyCode == KeyEvent.KEYCODE_ENTER){
                onSearch(tdSearch.text.toString())
            }
            false
        }

        // Sets the button label that onSearch checks. If the trimmed text is empty or equals the
        // current KEY, it shows 取消 and the button only closes the input; otherwise it shows 搜索.
        // For example, with KEY "cat", typing "cat " trims to "cat" and keeps 取消.
        tdSearch.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                val str = s.toString().trim()
                if(
                    str.length < 1 ||
                    str == lei.gVar2Str("KEY") ||
                    str.isEmpty()
                ){
                    ttSearchBtn.text = App.getStr(R.string.取消)
                }else ttSearchBtn.text = App.getStr(R.string.搜索)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        })

        // The label starts as 取消. Putting KEY into the field then fires the watcher, which also
        // picks 取消 because the text equals KEY.
        ttSearchBtn.text = App.getStr(R.string.取消)
        tdSearch.setText(lei.gVar2Str("KEY"))
    }

    override fun onLoad(progressCallback: ((Int) -> Unit)?) {
        // Everything here runs on the main coroutine dispatcher except the two
        // withContext(Dispatchers.IO) blocks. The logger is installed first so all later parse
        // messages are captured.
        GlobalScope.launch(Dispatchers.Main) {
            val time = System.currentTimeMillis()
            lei.parserListener = object : JianLogger {
                override fun onInfo(msg: String) {
                    if(enableLog) {
                        // Info entries use type -5 and error entries use -1; both mark newError.
                        // onRecord entries below never change newError.
                        logList.add(LogItem(-5, msg))
                        newError = true
                    }
                }

                override fun onError(msg: String) {
                    if(enableLog) {
                        logList.add(LogItem(-1, msg))
                        newError = true
                    }
                }

                override fun onRecord(
                    b: Int,
                    msg: String,
                    msg2: String,
                    code: String
                ) {
                    if(enableLog) {
                        logList.add(LogItem(0).apply {
                            type = b
                            this.msg = msg
                            this.msg2 = msg2
                            time = System.currentTimeMillis()
                            intro = Mg.resolveTmpSign(code)
                        })
                    }
                }
            }

            lei.parserListener?.log("[0] 页面解析开始")

            // 初始化
            val title = lei.gVar2Str("标题") ?: lei.gVar2Str("title") ?: lei.extend().name
            ttTitle.text = title
            // Search is offered only when the extension defines a non-empty searchPage.
            btnSearch.visibility = if(lei.extend().searchPage.isNotEmpty()) VISIBLE else GONE
            val key = lei.gVar2Str("KEY")
            tdSearch.setText(key ?: "")

            try {

                // Module construction happens on the IO dispatcher. A null code result becomes an
                // empty EONNode, and progress 55 is reported from that thread before
                // KZUtils.createModule builds the view.
                val v = withContext(Dispatchers.IO) {
                    val code = i_2.d(lei.filePath)

                    val root = MkContext(
                        EONNode(code ?: ""),
                        lei,
                        object : MkContext.PageCallback {
                            override fun onTitleChanged(title: String) {
                                ul { ttTitle.text = title }
                            }

                            override fun onDone() {

                            }
                        }
                    )

                    progressCallback?.invoke(55)
                    KZUtils.createModule(context, root)
                }
                // The module must also be an Android View. Otherwise a ParserException naming its
                // class is thrown and handled by the catch below.
                val c = v.run {
                    if(this is View) this
                    else throw ParserException(this.javaClass.name, 0)
                }

                // -1 and -1 are MATCH_PARENT for width and height, so the module fills the content
                // frame.
                frameContent.addView(c, -1, -1)
                // onInit runs on the main thread after the view is attached, and before the record
                // is applied and onLoad is called.
                v.onInit(false)

                withContext(Dispatchers.IO) {
                    // getBookmarkRecord also sets bookmarkSqlId, which later decides whether
                    // onPause writes the page state back.
                    v.ininRecord(getBookmarkRecord())
                    v.onLoad(progressCallback)
                }

                progressCallback?.invoke(100)
                lei.parserListener?.log("[1] 渲染视图完毕 用时:${System.currentTimeMillis() - time}ms" )


                // For a drawer module, both menu buttons are hidden, then only the button on the
                // drawer's side is shown and wired to open it.
                if(v is MkvDrawer ){
                    val isLeft = v.isLeft()
                    findViewById<View>(R.id.btnMenuLeft).visibility = View.GONE
                    findViewById<View>(R.id.btnMenuRight).visibility = View.GONE
                    val view =  (if(isLeft) findViewById<View>(R.id.btnMenuLeft)
                    else findViewById<View>(R.id.btnMenuRight)
                            ).apply { visibility = View.VISIBLE
                            }
                    view.setOnClickListener {
                        v.showDrawer()
                    }
                }

            } catch (e: Exception) {
                // Any failure in building or loading is logged at level -1 and shown in a dialog.
                // Progress still reaches 100 so the caller's loading state can finish.
                e.printStackTrace()
                lei.parserListener?.log("[1] 解析模块失败 $e", -1)
                DiaUtils.showText("解析视图失败 $e")
                progressCallback?.invoke(100)
            }

        }
    }

    /**
     * 地址
     */
    private fun getUrl(kuozhanSqlSign: String): String {
        // Builds qm:<sign>/<path relative to the extension folder>?key=…&gzpre=…. filePath must be
        // at least as long as the extension path prefix, or substring throws. Example: prefix
        // "/e/12/" (6 chars), filePath "/e/12/main", key "ab", no page data gives
        // "qm:S/main?key=ab". With no key and no data, the trailing "?" stays.
        var url = "qm:$kuozhanSqlSign/"
        val filePath = lei.filePath
        url += filePath.substring(AppData.getExtendPath2(lei.extend().id).length)
        url += "?"
        val key = lei.gVar2Str("KEY")
        // A null or empty KEY adds no key parameter.
        if (key?.length != null && key.isNotEmpty()) {
            url += "key=" + UrlUtils.encode(key) + "&"
        }
        // Page data is gzipped, and h_2.b turns the compressed bytes into a string. If an
        // IOException occurs, the uncompressed text is still appended as gzpre.
        var data = lei.createPageData().urlPar
        if (data.isNotEmpty()) {
            try { //GZIP
                val baos = ByteArrayOutputStream()

                // use closes the gzip stream before toByteArray, so the compressed output is
                // complete when it is read.
                GZIPOutputStream(baos).use { gzipos ->
                    gzipos.write(data.toByteArray(StandardCharsets.UTF_8))
                }
                data = h_2.b(baos.toByteArray())
            } catch (e: IOException) {
                e.printStackTrace()
            }

            url += "gzpre=" + UrlUtils.encode(data) + "&"
        }
        // Only one trailing '&' is removed; a bare '?' is left in place.
        if (url.endsWith("&")) url = url.substring(0,url.length - 1)
        return url
    }

    /**
     * 添加书签
     */
    fun addBookmark(){
        // aTag is 1 when a home item of type 5 with this title and URL already exists, else -1.
        // The dialog uses it for the home-page option, and the save step uses it to decide whether
        // to add or remove a home item.
        val url = getUrl(lei.extend().unid)
        val select = LitePal.where("type=5 and name=? and url=?",ttTitle.text.toString(),url).count(HomeItemSql::class.java) != 0
        val aTag = if(select) 1 else -1
        DiaUtils.showBookmarkDialog(
            App.getStr(R.string.添加书签),
            App.getStr(R.string.名称),
            App.getStr(R.string.图标),
            ttTitle.text.toString(),
            App.getStr(R.string.根目录),
            App.getStr(R.string.添加),
            App.getStr(R.string.取消),
            aTag,
            { view, _, _, listener ->
                DataUtils.selBookmarkFolder(ViewPositions.getX(view).toFloat(),
                    ViewPositions.getY(view).toFloat(),listener)
            },
            { name,icon,catalog,id,catalogName,isH ->
                if (name.isEmpty() || name.replace("\\s".toRegex(), "").replace(" ", "").isEmpty()){
                    App.toast(App.getStr(R.string.名称不可为空))
                }else{
                    DataUtils.saveBookmark(5,id,name, url, icon
                    ) { sql: Bookmark? ->
                        if (sql != null) {
                            // Remembering the new id enables onPause to write page state to this
                            // bookmark.
                            bookmarkSqlId = sql.id
                            // A home item is created only when the user asks for one and none
                            // exists yet. It copies the bookmark's type and value.
                            if (isH && aTag != 1){//添加到首页
                                val homeItem = HomeItemSql(name,url,icon)
                                homeItem.type = sql.type
                                sql.url = url
                                homeItem.value = sql.value
                                homeItem.save()
                            }else if(aTag == 1 && !isH){
                                // Unticking the home option for an existing entry deletes every
                                // home item with this URL, not just one.
                                LitePal.deleteAll(HomeItemSql::class.java,"url=?",url)
                            }
                            App.toastRes(R.string.完成)
                        } else {
                            App.toastRes(R.string.失败)
                        }
                    }
                }

            }
        )
    }

    /**
     * 读取得书签录
     */
    fun getBookmarkRecord(): EON? {
        // Looks up the first bookmark whose url equals this page's URL, loading only value and id.
        val bookmarkSql = LitePal.where("url=?", getUrl(lei.extend().unid)).select("value", "id").findFirst(
            Bookmark::class.java)
        // With no matching bookmark the id resets to 0, which turns off write-back in onPause.
        bookmarkSqlId = bookmarkSql?.id ?: 0L
        // Returns null when there is no row, when value is empty, or when value fails to parse as
        // EON.
        return if(bookmarkSql != null && bookmarkSql.value?.isNotEmpty() == true) {
            try {
                EON(bookmarkSql.value ?: return null)
            }catch (e: Exception){
                null
            }
        }else null

    }

    fun getChild(): MKV? {
        // Returns the child only when frameContent holds exactly one view and it is an MKV.
        // Otherwise the lifecycle forwarding below does nothing.
        return if(frameContent.childCount == 1 && frameContent.getChildAt(0) is MKV)
            frameContent.getChildAt(0) as MKV
        else null
    }

    override fun getPar(key: String, api: JianLeiApi?): Any {
        return super.getPar(key, api)
    }

    override fun repar() {
        super.repar()
    }

    override fun setPar(key: String, value: Any): Any? {
        return super.setPar(key, value)
    }

    override fun pFun(api: JianLeiApi, par: String, data: List<Any?>): Any? {
        return super.pFun(api, par, data)
    }

    override fun getTypeName(): String {
        // The type name this panel reports to scripts.
        return "模块面板"
    }

    override fun v(): View {
        return super.v()
    }

    override var ev: JianViewObjectData
        get() = viewData
        set(value) { viewData = value }

    @JianFun
    override fun 重力(@JianParName(name = "重力") v: String) {
        super.重力(v)
    }

    override fun 添加视图(v: JianViewObject) {
        super.添加视图(v)
    }

    override fun 取子视图(v: ViewGroup, identifier: String): JianViewObject? {
        return super.取子视图(v, identifier)
    }

    @JianFun
    override fun 可视(visible: Boolean): Any {
        return super.可视(visible)
    }

    @JianEvent
    override fun 点击() {
        super.点击()
    }

    @JianEvent
    override fun 长按() {
        super.长按()
    }

    @JianFun
    override fun 宽度(@JianParName(name = "宽度") width: Int) {
        super.宽度(width)
    }

    @JianFun
    override fun 高度(@JianParName(name = "高度") height: Int) {
        super.高度(height)
    }

    @JianVar
    override fun 宽度(): Int {
       return super.宽度()
    }

    @JianVar
    override fun 高度(): Int {
        return super.高度()
    }

    @JianVar
    override fun 标识(): String {
        return super.标识()
    }

    @JianFun
    override fun 标识(@JianParName(name = "标识") identifier: String) {
        super.标识(identifier)
    }

    @JianFun(notes = "设置对齐方式，请输入以下文本：居中、垂直居中、水平居中、左上、右上、左下、右下、中左、中上、中下、中右")
    override fun 对齐(s: String) {
        super.对齐(s)
    }

    @JianFun
    override fun 刷新视图(@JianParName(name = "是否刷新子视图") allChild: Boolean) {
        super.刷新视图(allChild)
    }

    @JianFun
    override fun 刷新视图(): Boolean {
        // The no-argument form always refreshes child views too, and always reports true.
        刷新视图(true)
        return true
    }

    @JianFun
    override fun 取子视图(identifier: String): JianViewObject? {
        return super.取子视图(identifier)
    }

    override fun ul(a: () -> Unit) {
        super.ul(a)
    }

    override fun setEditer2Sel(isSel: Boolean) {
        super.setEditer2Sel(isSel)
    }

    override fun addListener(name: String, fun0: J2Node, api: JianLeiApi) {
        super.addListener(name, fun0, api)
    }

    /**
     * The default true closes the input: the text is cleared, which sets the label back to 取消
     * through the watcher, and the search and log buttons return. false hides those buttons and
     * shows the input with its action button.
     */
    fun hideSearchTd(isClose: Boolean = true){
        DpUtils.hideInput(tdSearch,isClose)
        if(isClose){
            tdSearch.setText("")
            frameSearchInput.visibility = View.GONE
            btnSearch.visibility = View.VISIBLE
            btnMlog.visibility = View.VISIBLE
        }else{
            btnSearch.visibility = View.GONE
            btnMlog.visibility = View.GONE
            frameSearchInput.visibility = View.VISIBLE
            ttSearchBtn.visibility = View.VISIBLE
        }
    }

    fun onSearch(keyword: String){
        // Searches only when the label reads 搜索, so empty or unchanged text just closes the input.
        // A null page result is ignored.
        if(ttSearchBtn.text.toString() == App.getStr(R.string.搜索)){
            QmPage.findByExtendKey(lei.extend().id, keyword.trim()) { page: QmPage? ->
                if(page != null){
                    Mg.showPage(page)
                }
            }
        }
        // The input is closed whether or not a search ran.
        hideSearchTd(true)
    }

    override fun onPause() {
        // The child is paused before its record is read, so the saved state is taken after its own
        // pause handling.
        super.onPause()
        getChild()?.onPause()
        // State is saved only for a known bookmark row. Both value and url are rewritten on that
        // row by id.
        if(bookmarkSqlId != 0L) getChild()?.getRecord()?.also {
            val values = ContentValues()
            values.put("value", it.toString())
            values.put("url",getUrl(lei.extend().unid))
            LitePal.update(Bookmark::class.java,values,bookmarkSqlId)
        }
    }

    override fun onResume() {
        super.onResume()
        getChild()?.onResume()

    }

    override fun onStart() {
        super.onStart()
    }

    override fun onKill() {
        super.onKill()
        getChild()?.onKill()
    }

    override fun onBack(): Boolean{
        val child = getChild()
        // Without an MKV child, back is reported as not handled.
        return child?.onBack() ?: false
    }

}
