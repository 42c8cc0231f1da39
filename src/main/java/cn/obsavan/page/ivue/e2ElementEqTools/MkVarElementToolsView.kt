/*
 * A panel that hosts a web page in which the user picks elements, and turns each pick into an
 * extraction expression stored on a chosen variable item. The page's element tools report picked
 * markup through selChange into elementPath, and slot 0 is shown as raw text or as an HTML or JSON
 * tree according to setType. The user chooses a target with the ttItem button: flattenVars lists
 * the eligible items and findItemByPath resolves the choice into currentItem. Edit actions open
 * ElementToolCodeEditerDialog with a CSS path or a JSON path, and confirming writes the text into
 * currentItem. btnBack hands the whole vars list to listener.
 */
package cn.obsavan.page.ivue.e2ElementEqTools

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import app.list.HighlightNode
import app.list.SyntaxHighlighter

import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.kr.mk_card.MkVarListItem
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.WebProgress
import cn.obsavan.page.web.mvue.MWebKt
import cn.obsavan.toolutils.isEmpty
import cn.obsavan.toolutils.substringAfter
import cn.obsavan.toolutils.substringBefore
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UrlUtils
import cn.obsavan.utils.ViewUtils

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import com.tugoubutu.liulanqi.R

import cn.wellalix.page.web.ElementToolsListener
import cn.obsavan.utils.touch.TouchDragListener
import cn.wellalix.page.web.WebEventListener

import org.jsoup.Jsoup

import java.util.ArrayList
import java.util.regex.Pattern

/**
 * Root view of the tool. It inflates widget_element_tools, binds the views with ButterKnife, and
 * puts an MWebKt into frameWebview.
 */
@SuppressLint("ClickableViewAccessibility")
class MkVarElementToolsView(context: Context): FrameLayout(context) {

    @BindView(R.id.frameWebview)
    lateinit var frameWebview: FrameLayout

    @BindView(R.id.mProgress)
    lateinit var mProgress: WebProgress

    @BindView(R.id.btnSelect)
    lateinit var btnSelect: TextView

    @BindView(R.id.frameElement)
    lateinit var frameElement: LinearLayout

    @BindView(R.id.listSelectElement)
    lateinit var listSelectElement: CodeFormatListView

    @BindView(R.id.ttSelectCode)
    lateinit var ttSelectCode: TextView

    @BindView(R.id.btnType)
    lateinit var btnType: TextView

    @BindView(R.id.ttItemName)
    lateinit var ttItemName: TextView
    @BindView(R.id.ttTitle)
    lateinit var ttTitle: TextView

    /**
     * Set once a move continues more than 350 ms after touch-down on ttItemName. While it is set,
     * the ttItem click is ignored.
     */
    var dragging= false
    var touchDownTime = 0L

    /**
     * Slots for the markup reported by the page, indexed by selChange's i. Slot 0 is the current
     * element. Slot 3 is read as the parent marker, and goToParentNode clears it.
     */
    val elementPath = arrayOfNulls<String>(4)

    lateinit var mWeb: MWebKt

    interface SelectListener{
        fun onVarsSelected(vars: List<MkVarListItem>)
    }

    var listener: SelectListener? =null

    /**
     * Variable items being edited. flattenVars and findItemByPath index into this same list, so it
     * must not be reordered between choosing an item and confirming an edit.
     */
    var vars: MutableList<MkVarListItem> = arrayListOf()

    init {
        inflate(context, R.layout.widget_element_tools, this)
        ButterKnife.bind(this,this)
        // Clears frameWebview before the single MWebKt is added further down.
        frameWebview.removeAllViews()

        mWeb = MWebKt(context, object : WebEventListener() {
            override fun onNewUrl(view: View?, url: String, referer: String): Boolean {
                return true
            }

            override fun onFinished(view: View?, url: String?) {
                super.onFinished(view, url)
            }

            override fun openElementDebugMode(open: Boolean) {

            }

            override fun onReceivedError(
                view: View?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
            }

            override fun onProgressChanged(view: View?, progress: Int) {
                App.runOnFixedThread {
                    App.runOnActivity {
                        // Progress values 0, 1 and 100 hide the bar. Only values from 2 to 99 show
                        // it.
                        if (progress in 2..99) {
                            mProgress.setWebProgress(progress)
                            mProgress.visibility = View.VISIBLE
                        } else {
                            mProgress.visibility = View.GONE
                        }
                    }
                }
            }

            override fun onReceivedTitle(title: String, url: String?) {
                App.runOnFixedThread {
                    App.runOnActivity {
                        // The title bar shows the page URL, not the title argument.
                        ttTitle.text=url
                    }
                }
            }

        }, "")
        mWeb.config.loadMode=1
        mWeb.config.run {
            // The config is applied first, and canJumpNewPage is switched off afterwards, so the
            // initialization cannot overwrite that setting.
            mWeb.ininConfig(this)
            canJumpNewPage=false
        }

        mWeb.elementToolsListener = (object : ElementToolsListener {
            override fun selChange(i: Int, code: String) {

                // Every slot is stored, but only slot 0 refreshes the display. The list is rebuilt
                // in the current H or J mode; T mode only updates the text.
                elementPath[i]=code
                App.runOnActivity {
                    if(i==0) {
                        if(elementPath[0]!=null) {
                            ttSelectCode.text = elementPath[0]
                            if (btnType.text == "H") {
                                listSelectElement.setData(SyntaxHighlighter.buildHtmlChildren(null,Jsoup.parse(ttSelectCode.text.toString()).body()))
                            }
                            else if (btnType.text == "J") {
                                listSelectElement.setData(SyntaxHighlighter.parseCode(ttSelectCode.text.toString()))
                            }
                        }
                    }
                }
            }
        })


        frameWebview.addView(mWeb)

        // Starts in HTML mode, which renders the still-empty ttSelectCode as an HTML tree.
        setType("H")

        // menu action i chosen for the list entry at position
        listSelectElement.nAdapter?.onItemMenuSelected={ position, i ->
            if(listSelectElement.getItem(position)!=null) {
                when (i) {
                    // Action 0 focuses the entry. Action 1 copies the node key, or the tag name
                    // when there is no key. Action 2 edits this node alone, and action 3 edits the
                    // whole path from the root.
                    0 -> listSelectElement.focusTextAt(position)
                    1 -> {
                        val s = listSelectElement.getItem(position)!!.rootNode!!
                        val key = s.key
                        if(key!=null) {
                            DimenUtils.copyText(context, key)
                            App.echo(key)
                        }else{
                            val s1=listSelectElement.getItem(position)!!.styledText.toString()
                            // Takes the first "<" followed by word characters and keeps group 1.
                            // For example, "<div class=a>" gives "div", which is then copied.
                            val patternString1: String = "<(\\w*)"
                            val flag1: Int = Pattern.MULTILINE
                            val result1: ArrayList<ArrayList<String>> = ArrayList<ArrayList<String>>()
                            if (!isEmpty(s1) && !isEmpty(patternString1)) {
                                val pattern = Pattern.compile(patternString1, flag1)
                                val matcher = pattern.matcher(s1)
                                outer@ while (matcher.find()) {
                                    val lst: ArrayList<String> = ArrayList<String>()
                                    lst.add(matcher.group())
                                    val groupCount = matcher.groupCount()
                                    for (i in 0 until groupCount) {
                                        val group = matcher.group(i+1)?:break@outer
                                        lst.add(group)
                                    }
                                    result1.add(lst)
                                }
                            }
                            val res1: ArrayList<String>? = if (result1.size>0)result1[0] else null
                            if(res1!=null && res1.size>1) {
                                DimenUtils.copyText(context, res1[1])
                                App.echo("已复制："+res1[1])
                            }
                        }
                    }
                    2 ->  openCodeEditor(listSelectElement.getItem(position)!!.rootNode,false)
                    3 ->  openCodeEditor(listSelectElement.getItem(position)!!.rootNode,true)
                }
            }



        }





        ttItemName.setOnTouchListener(TouchDragListener(object : TouchDragListener.Callback(){
            override fun onDown(v: View?, x: Float, y: Float) {
                dragging=false
                touchDownTime=System.currentTimeMillis()
            }

            override fun onMove(v: View?, x: Float, y: Float, rx: Float, ry: Float) {
                if(!dragging) {
                    //延迟启动拖动
                    if (System.currentTimeMillis() - touchDownTime <= 350) {
                        return
                    }
                    dragging = true
                }

                val params = frameElement.layoutParams
                // The panel height becomes the screen height minus the finger's raw Y, so the
                // panel's top edge follows the finger. For example, a 2000 px screen with rawY
                // 1400 gives 600.
                params.height = (AppData.screenHeight-event!!.rawY).toInt()
                frameElement.layoutParams = params
            }

            override fun onUp(v: View?, x: Float, y: Float) {
                dragging=false
            }
        }))

    }

    /**
     * Builds the first text for the editor from a highlight node. In J mode it uses .json(key) for
     * keyed nodes and .i(text) for keyless ones. In H mode it uses a CSS selector path. The
     * dialog's tag keeps the node that onAddParent grows the path from.
     */
    fun openCodeEditor(ln: HighlightNode?, isList: Boolean) {
        val inputDialog = ElementToolCodeEditerDialog(context)
        var n: HighlightNode? =ln
        var list: StringBuilder? = null
        if(btnType.text.toString()=="J") {
            inputDialog.listener = object : ElementToolCodeEditerDialog.EditCallback {
                @SuppressLint("SetTextI18n")
                override fun onAddParent() {
                    val node = inputDialog.tag as HighlightNode?
                    if(node?.parent!=null) {
                        inputDialog.tag=node.parent
                        if (node.parent!!.key == null) {
                            // Puts the parent's segment in front of the text as it is now, so any
                            // edits the user has made are kept.
                            inputDialog.setInputText(".i(" + node.parent!!.text + ")" + inputDialog.inputView!!.text.toString())
                        }
                        else {
                            inputDialog.setInputText(".json(" + node.parent!!.key + ")" + inputDialog.inputView!!.text.toString())
                        }
                    }
                }

                override fun onConfirm(t: String) {
                    currentItem?.run {
                        // Confirming marks the item with valueType 12 and stores the edited text
                        // as its value. Without a chosen item, nothing is written.
                        valueType=12
                    }
                    currentItem?.value=t
                }
            }

            if (isList) {
                list = StringBuilder()
                // Walks up to the root, inserting each segment at the front, so the text reads
                // from the root down. For example, keyless "0" under key "items" gives
                // ".json(items).i(0)".
                while (n != null) {
                    if (n.key == null) {
                        list.insert(0, ".i(" + n.text + ")")
                    }
                    else {
                        list.insert(0, ".json(" + n.key + ")")
                    }
                    n = n.parent
                }
            }
            else {
                if(n!!.key == null) {
                    list = StringBuilder(".i(" + n.text + ")")
                }
                else
                    list = StringBuilder(".json(" + n.key + ")")
                // Only the single-node case stores the node, and onAddParent then climbs one level
                // per press.
                inputDialog.tag=n
            }
        }
        else if(btnType.text.toString()=="H"){
            // H mode: pathText is the shared field, so it must hold this dialog's selector before
            // onAddParent extends it.
            inputDialog.listener = object : ElementToolCodeEditerDialog.EditCallback {
                @SuppressLint("SetTextI18n")
                override fun onAddParent() {
                    val node = inputDialog.tag as HighlightNode?
                    val pp = node?.parent
                    if(pp==null){
                        // Above the top of the parsed tree, the request goes to the page itself to
                        // select the parent element.
                        goToParentNode()
                        return
                    }
                    inputDialog.tag=pp
                    pathText=UrlUtils.htmlToSelector(pp.text.toString())+" > "+pathText
                    inputDialog.inputView!!.setText(buildCssCode(pathText))
                }

                override fun onConfirm(t: String) {
                    currentItem?.run {
                        valueType=12
                    }
                    currentItem?.value=t
                }
            }

            if (isList) {
                val ps=StringBuilder()
                var w=n
                pathText=""
                while (w!=null) {
                    if(ps.isNotEmpty()){
                        ps.insert(0, " > ")
                    }
                    // Each ancestor's selector is put in front with " > ", which gives a path like
                    // "body > div > a".
                    ps.insert(0, UrlUtils.htmlToSelector(w.text.toString()))
                    w=w.parent
                }
                pathText=ps.toString()
            }else{
                pathText= UrlUtils.htmlToSelector(n!!.text!!.toString())
                // An element that yields an empty selector is replaced by its parent. With no
                // parent, no editor opens.
                if (!isEmpty(pathText)) {
                    inputDialog.tag = n
                }
                else{
                    inputDialog.tag = n!!.parent

                    if(n!!.parent==null){
                        App.echo("当前元素无法标记")
                        inputDialog.dialog?.dismiss()
                        return
                    }
                    else
                        pathText= UrlUtils.htmlToSelector(n!!.parent!!.text.toString())
                }
            }
            // Wraps the selector path in .css(...) with the accessor chosen by buildCssCode.
            list=StringBuilder(buildCssCode(pathText))

        }
        else return
        // This point is reached only in J or H mode. T mode has already returned without showing a
        // dialog.
        inputDialog.show(
            list.toString()
        )
    }

    var currentItem: MkVarListItem?=null

    @OnClick(R.id.ttItem,R.id.btnEdit,R.id.btnPatent, R.id.btnType, R.id.btnSelect, R.id.btnMore, R.id.ttTitle,R.id.btnBack)
    fun onClick(v: View) {
        when (v.id) {
            R.id.btnSelect ->
                setElementSelectState(!mWeb.enableElementTools)
            R.id.ttTitle ->
                showUrlDialog(mWeb.url ?: "")
            R.id.btnBack ->
                listener?.onVarsSelected(vars)

            R.id.btnEdit -> {

                // Uses the formatted list's selected node when the list is visible. Otherwise it
                // falls back to the raw markup in slot 0.
                val n = listSelectElement.getItem(listSelectElement.curSelectPosition)

                var n1=n?.rootNode
                if(listSelectElement.visibility==View.VISIBLE && n1!=null){
                    openCodeEditor(n1,false)
                }else {
                    val inputDialog = ElementToolCodeEditerDialog(context)

                    pathText = UrlUtils.htmlToSelector(elementPath[0] ?: "")
                    inputDialog.listener = object : ElementToolCodeEditerDialog.EditCallback {
                        override fun onAddParent() {
                            if(elementPath[3]==null)
                                return
                            // The parent is put in front before goToParentNode runs, because that
                            // call clears slot 3. If slot 3 is empty, the button does nothing.
                            pathText=UrlUtils.htmlToSelector(elementPath[3]?:"")+" > "+pathText
                            inputDialog.setInputText(buildCssCode(pathText))
                            goToParentNode()
                        }
                        override fun onConfirm(t: String) {
                            currentItem?.run {
                                valueType=12
                            }
                            currentItem?.value=t
                        }
                    }

                    inputDialog.show(buildCssCode(pathText))
                }
            }

            R.id.btnType -> {
                DiaUtils.showChoiceStrings(ViewUtils.getX(v).toFloat(), ViewUtils.getY(v).toFloat(), { s ->
                    listSelectElement.visibility=View.VISIBLE
                    ttSelectCode.visibility=View.GONE
                    when (s) {
                        0 -> setType("T")
                        1 -> setType("H")
                        2 -> setType("J")
                    }
                }, "源代码", "HTML格式化", "JSON格式化")
            }

            R.id.btnPatent -> {
                // With selection off, the first press only turns it on. Later presses move up to
                // the parent.
                if (!mWeb.enableElementTools) {
                    setElementSelectState(true)
                }else {
                    goToParentNode()
                }
            }

            R.id.ttItem -> {
                if(dragging)
                    return
                val a = flattenVars(vars, null)
                if (a.size == 0) {
                    DiaUtils.showMessage("只有变量类型为E3或E2的变量项目才能利用本工具生成代码，如需使用此工具生成参数，请回到模块编辑页中将需修改数据的数据类型改成E2。")
                }
                else {
                    DiaUtils.showSingleChoice(ViewUtils.getX(ttItemName)
                            .toFloat(), ViewUtils.getY(ttItemName)
                            .toFloat(), a) {
                        // a[it].t is the dashed index path produced by flattenVars, and it leads
                        // back to the same item in vars.
                        currentItem = findItemByPath(vars, a[it].t)
                        ttItemName.text = a[it].name
                        if(!mWeb.enableElementTools)
                            setElementSelectState(true)
                    }
                }
            }
            R.id.btnMore -> {
                val x=ViewUtils.getX(v).toFloat()
                val y=ViewUtils.getY(v).toFloat()
                DiaUtils.showChoiceStrings(x, y, {d->
                    when (d) {
                        0 -> {
                            showUrlDialog(mWeb.url ?: "")
                        }
                        1 -> {
                            mWeb.reload()
                            // After a reload, selection is switched off and the button colour goes
                            // back to normal.
                            setElementSelectState(false)
                        }
                        2 -> {
                            mWeb.goBack()
                        }
                        3 -> {
                            mWeb.goForward()
                        }
                        4 -> {
                            if (isEmpty(mWeb.url)) {
                                App.echo("未打开网址")
                            } else {
                                DimenUtils.copyText(context, mWeb.url)
                            }
                        }
                        5 -> {
                            DiaUtils.showInputSimple("UA", "UA ") {
                                // The new user agent takes effect only through the reload that
                                // follows.
                                mWeb.settings.userAgentString = it
                                mWeb.reload()
                            }
                        }
                    }
                },
                        App.getString2(R.string.地址),
                        App.getString2(R.string.刷新),
                        App.getString2(R.string.后退),
                        App.getString2(R.string.前进),
                        App.getString2(R.string.复制),
                        " U A ")
            }
        }
    }

    /**
     * The button colour follows what openElementDebug returns, not what was requested, so a failed
     * open shows as off.
     */
    private fun setElementSelectState(enable: Boolean) {
        var b=enable
        if(!enable)
            mWeb.closeElementHide()
        else
            b=mWeb.openElementDebug()
        ViewUtils.setDrawableColor(btnSelect, App.getColor(if(b) R.color.select else R.color.text))
    }

    private fun setType(typ: String) {
        btnType.text=typ
        when(typ){
            "H"->{
                ttSelectCode.visibility=View.GONE
                listSelectElement.visibility=View.VISIBLE
                // Format type 2 is paired with HTML parsing and type 1 with JSON parsing. Both
                // modes rebuild the list from ttSelectCode's text.
                listSelectElement.setFormatType(2)
                listSelectElement.setData(SyntaxHighlighter.buildHtmlChildren(null,Jsoup.parse(ttSelectCode.text.toString()).body()))
            }

            "J"->{
                ttSelectCode.visibility=View.GONE
                listSelectElement.visibility=View.VISIBLE
                listSelectElement.setFormatType(1)
                listSelectElement.setData(SyntaxHighlighter.parseCode(ttSelectCode.text.toString()))
            }

            "T"->{
                ttSelectCode.visibility=View.VISIBLE
                listSelectElement.visibility=View.GONE
            }
        }
    }

    /**
     * Picks the accessor from the substrings of the current item's name, checked in order: 图片
     * gives .src(), 地址 gives .href(), 项 gives the bare .css(...), and anything else gives .t().
     * For example, a name containing both 图片 and 地址 gives ".css(p).src()".
     */
    fun buildCssCode(path: String): String {
        val t=currentItem?.name?:""
        return if(t.contains("图片"))
                ".css($path).src()"
            else if(t.contains("地址"))
            ".css($path).href()"
        else if(t.contains("项"))
            ".css($path)"
        else
            ".css($path).t()"
    }

    /**
     * Follows a dashed index path one level per recursion. For example, "2-0-1" resolves to ls[2],
     * then its child 0, then that child's child 1. A non-numeric segment throws
     * NumberFormatException.
     */
    fun findItemByPath(ls: List<MkVarListItem>, t: String): MkVarListItem {
        if(!t.contains("-"))
            return ls[t.toInt()]
        val index= ls[(substringBefore(t, "-") ?: "").toInt()]
        return findItemByPath(index.getChildList(),substringAfter(t, "-") ?: "")
    }

    /**
     * The selector path built so far, shared by the editors opened in openCodeEditor and from
     * btnEdit.
     */
    var pathText=""

    fun goToParentNode(){
        // An empty slot 3 is taken to mean there is no parent left, so the move stops with a
        // message.
        if(elementPath[3]==null){
            App.echo("已经是body")
            return
        }
        // Clearing the slot first makes repeated calls stop here until selChange writes slot 3
        // again.
        elementPath[3]=null
        mWeb.evaluateJavascript("m_to_parent()")
    }


    fun showUrlDialog(url: String) {
        DiaUtils.showInputWithText(App.getString2(R.string.地址), App.getString2(R.string.地址), url) { s: String ->
            if (!(s.isEmpty() || s.replace(Regex("\\s"), "").replace(" ", "").isEmpty())) {
                this.setUrl(UrlUtils.resolveUrl(s, null))
            }
        }
    }


    fun setUrl(url: String?) {
        // A null or empty URL opens the address prompt instead of loading.
        if (url == null || url.isEmpty())
            showUrlDialog("")
        else
            mWeb.loadUrl(url)
    }


    fun flattenVars(vars: List<MkVarListItem>, item: ListItem?): List<ListItem> {
        val a = ArrayList<ListItem>()
        vars.forEachIndexed { index, ite ->
            if (ite.name.isNotEmpty() && (ite.valueType == 5 || ite.valueType == 12)) {
                val aa = ListItem()
                aa.name = if (item == null) ite.name else item.name + "." + ite.name
                // For example, for [A type 5, B type 12 with child C], t becomes "0", "1" and
                // "1-0", and the names become "A", "B" and "B.C".
                aa.t = if (item == null) index.toString() else (item.t + "-" + index)
                a.add(aa)
                if (ite.hasChild())
                    a.addAll(flattenVars(ite.getChildList(), aa))
                if(ite.value.isNotEmpty())
                    // The check mark is added after the children are built, so the children's
                    // dotted names carry the parent's unmarked name.
                    aa.name="√"+aa.name
            }
        }
        return a
    }




}
