/*
 * Hosts a web view with element picking and turns the picked element into extraction code for a
 * chosen variable item. The page reports element code through selChange into elementCodes. Slot 0
 * is shown as raw text or as an HTML or JSON tree, according to the mode letter held in btnType.
 * The user picks a target item from the flattened tree of rootItems. openCodeEditor or btnEdit
 * then builds a ".css(...)" or ".json/.i" chain in a dialog. On completion the dialog's code is
 * written into currentItem, and the item's type becomes E2. The shared state that links these
 * steps is currentItem, selectorPath, elementCodes and the btnType text.
 */
package cn.obsavan.extend.studio.coder.web_element_tool

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.extend.studio.mk.card.MkVarListItem
import cn.obsavan.page.ivue.WebProgress
import cn.obsavan.page.web.mvue.MWebKt
import cn.obsavan.utils.StringUtils
import cn.obsavan.utils.DpUtils
import cn.obsavan.utils.UrlUtils
import cn.obsavan.utils.ViewPositions
import cn.obsavan.utils.touch.OnTouchType
import cn.nr19.jian.token.ENode
import codeformat.ActionMenuView
import codeformat.ParserListener
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tugoubutu.liulanqi.R
import css.SelectorBuilder
import cn.wellalix.page.web.ElementToolsListener
import org.jsoup.Jsoup
import touch.TouchHandler
import webview.WebViewListener

@SuppressLint("ClickableViewAccessibility")
class MkVarElementToolsView(context: Context): FrameLayout(context) {

    /**
     * The variable that receives generated code. It is null until an item is picked from the
     * ttItem menu. The editor callbacks use safe calls, so a finished edit is dropped while this
     * is null.
     */
    var currentItem: MkVarListItem? = null

    /**
     * Receives rootItems when the back button is pressed.
     */
    interface ItemsCallback {
        fun onItemsChanged(items: List<MkVarListItem>)
    }

    /**
     * True only after a drag on ttItemName has passed the 350 ms hold. The ttItem click checks it,
     * so a tap that ends a resize does not open the item menu.
     */
    var dragging = false
    private var touchDownTime = 0L

    init {
        View.inflate(context, R.layout.widget_element_tools,this)
        ButterKnife.bind(this,this)

        frameWebview.removeAllViews()
        mWeb = MWebKt(context, object : WebViewListener() {
            override fun onFinished(view: View?, url: String?) {
                super.onFinished(view, url)
            }

            override fun openElementDebugMode(isfinished: Boolean) {

            }

            override fun onReceivedError(
                view: View?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
            }

            override fun onNewUrl(view: View?, url: String, referer: String): Boolean {
                return true
            }

            override fun onProgressChanged(view: View?, progress: Int) {
                App.post {
                    App.runOnUi {
                        // The progress bar is shown only for values 2 to 99. For example, 0, 1 and
                        // 100 all hide it.
                        mProgress.visibility = if(progress in 2..99){
                            mProgress.setWebProgress(progress)
                            View.VISIBLE
                        }else{
                            View.GONE
                        }
                    }
                }
            }

            override fun onReceivedTitle(v: String, visitedHistory: String?) {
                App.post {
                    App.runOnUi {
                        // The title view shows the second callback argument, not v.
                        ttTitle.text = visitedHistory
                    }
                }
            }
        },"")
        mWeb.config.loadMode = 1

        mWeb.ininConfig(mWeb.config)
        mWeb.config.canJumpNewPage = false

        mWeb.elementToolsListener = (object : ElementToolsListener {
            // Stores the code for slot p. A p outside 0..3 throws ArrayIndexOutOfBoundsException.
            // Only slot 0 refreshes the display. In "H" or "J" mode the tree is rebuilt from the
            // new text; in "T" mode only the text view changes.
            override fun selChange(p: Int, code: String) {
                elementCodes[p] = code
                App.runOnUi {
                    if(p == 0 && elementCodes[0] != null){
                        ttSelectCode.text = elementCodes[0]
                        if(btnType.text == "H"){
                            listSelectElement.setData(ActionMenuView.parseHtml(Jsoup.parse(ttSelectCode.text.toString()).body()))
                        }else if(btnType.text == "J"){
                            listSelectElement.setData(ActionMenuView.parseJson(ttSelectCode.text.toString()))
                        }
                    }
                }
            }
        })
        frameWebview.addView(mWeb)

        // Starts in HTML tree mode. At this point ttSelectCode is still unset, so the tree is
        // built from the layout's initial text.
        setType("H")

        listSelectElement.nAdapter?.j = EditorListener(this,context,0)

        // 按住超过350毫秒后拖动，可调整元素面板高度
        val touchHandler = TouchHandler()
        // Moves are ignored until 350 ms have passed since onDown. After that the panel height
        // follows the finger as screenHeight minus rawY. For example, with a screen 2000 tall and
        // rawY 1200, the height becomes 800.
        touchHandler.callback = object : TouchHandler.Callback() {
            override fun onDown() {
                dragging = false
                touchDownTime = System.currentTimeMillis()
            }

            override fun onUp() {
                dragging = false
            }

            override fun onMove() {
                if (!dragging) {
                    if(System.currentTimeMillis() - touchDownTime <= 350){
                        return
                    }
                    dragging = true
                }

                val lp = frameElement.layoutParams

                lp.height = (AppData.screenHeight - event!!.rawY).toInt()
                frameElement.layoutParams = lp
            }
        }
        touchHandler.type = OnTouchType.N
        ttItemName.setOnTouchListener(touchHandler)
    }

    /**
     * When enabling, the button colour follows the Boolean that openElementDebug returns.
     * Disabling always sets the plain text colour.
     */
    private fun setElementSelectState(enabled: Boolean){
        val state = if(enabled){
            mWeb.openElementDebug()
        }else{
            mWeb.closeElementHide()
            false
        }
        val color = if (state){
            R.color.select
        }else{
            R.color.text
        }
        ViewPositions.setTextColor(btnSelect,App.getColor(color))
    }

    /**
     * The letter written to btnType is the mode flag that selChange and openCodeEditor read back.
     * "T" shows raw text, "J" uses format 1 and parses JSON, and "H" uses format 2 and parses the
     * HTML body. Any other letter only changes the button text.
     */
    private fun setType(type: String){
        btnType.text = type
        when(type){
            "T" -> {
                ttSelectCode.visibility = View.VISIBLE
                listSelectElement.visibility = View.GONE
            }
            "J" -> {
                ttSelectCode.visibility = View.GONE
                listSelectElement.visibility = View.VISIBLE
                listSelectElement.setFormat(1)
                listSelectElement.setData(ActionMenuView.parseJson(ttSelectCode.text.toString()))
            }
            "H" -> {
                ttSelectCode.visibility = View.GONE
                listSelectElement.visibility = View.VISIBLE
                listSelectElement.setFormat(2)
                listSelectElement.setData(ActionMenuView.parseHtml(Jsoup.parse(ttSelectCode.text.toString()).body()))
            }
        }
    }

    /**
     * Builds the starting code from the tree node, according to the current mode. In any mode
     * other than "J" or "H" it returns without showing a dialog. c.extra records the node whose
     * segment is currently leftmost, so that onAddParent can step up from it.
     */
    fun openCodeEditor(node: ParserListener?,allNode: Boolean){
        val c = ElementToolCodeEditerDialog(context)
        val code = if(btnType.text.toString() == "J"){
            c.listener = object : ElementToolCodeEditerDialog.EditListener {
                override fun onComplete(code: String) {
                    currentItem?.setVtype(ENode.c_e2)
                    currentItem?.value = code
                }

                @SuppressLint("SetTextI18n")
                override fun onAddParent() {
                    val current = c.extra as ParserListener?
                    if (current?.parent == null) return
                    val p = current.parent!!
                    c.extra = p

                    // Prepends the parent's segment. A keyed parent gives ".json(key)", and an
                    // unkeyed one gives ".i(text)". For example, with the input ".json(name)" and
                    // an unkeyed parent whose text is 0, the result is ".i(0).json(name)".
                    val code = if (p.key == null) ".i(" + p.text + ")" + c.input!!.text else ".json(" + p.key + ")" + c.input!!.text
                    c.input?.setText(code)
                }
            }

            if(allNode){
                val code = StringBuilder()
                var sn = node
                // Walks up to the root, inserting each segment at the front so the root comes
                // first. For example, node key "b" under key "a" gives ".json(a).json(b)".
                while (true){
                    if (sn == null) {
                        break
                    }
                    if (sn.key == null) code.insert(0, ".i(" + sn.text + ")")
                    else code.insert(0, ".json(" + sn.key + ")")
                    sn = sn.parent
                }
                code
            }else{
                c.extra = node
                StringBuilder(if (node?.key == null) ".i(" + node!!.text + ")" else ".json(" + node.key + ")")
            }
        }else if (btnType.text.toString() == "H"){
            c.listener = object : ElementToolCodeEditerDialog.EditListener {
                override fun onComplete(code: String) {
                    currentItem?.setVtype(ENode.c_e2)
                    currentItem?.value = code
                }

                @SuppressLint("SetTextI18n")
                override fun onAddParent() {
                    // While tree parents remain, each call prepends the parent's selector with " >
                    // ". Once there are none left, it asks the page to move to the enclosing frame
                    // instead.
                    val p = (c.extra as ParserListener?)?.parent
                    if (p != null) {
                        c.extra = p
                        selectorPath = SelectorBuilder.build("${p.text}") + " > " + selectorPath
                        c.input!!.setText(buildPathCode(selectorPath))
                        return
                    }
                    goToParentFrame()
                }
            }

            if (allNode){
                val code = StringBuilder()

                // Builds the selector root-first, joined by " > ". For example, a node under a
                // node under the root gives "root > mid > node", using each node's SelectorBuilder
                // output.
                selectorPath = ""
                var node1: ParserListener? = node
                while (node1 != null) {
                    if (code.isNotEmpty()) {
                        code.insert(0, " > ")
                    }
                    code.insert(0,SelectorBuilder.build("${node1.text}"))
                    node1 = node1.parent
                }
                selectorPath = code.toString()
            }else{
                // If the node yields an empty selector, the parent is used instead. If there is no
                // parent, a toast is shown, the dialog is dismissed and the method returns before
                // the dialog is shown.
                selectorPath = SelectorBuilder.build(node!!.text!!.toString())

                if (StringUtils.isEmpty(selectorPath)) {
                    c.extra = node.parent
                    val curNode = node.parent
                    if (curNode == null) {
                        App.toast("当前元素无法标记")
                        c.dialog?.dismiss()
                        return
                    } else {
                        selectorPath = SelectorBuilder.build("${curNode.text}")
                    }
                }else{
                    c.extra = node
                }
            }

            val code = StringBuilder(buildPathCode(selectorPath))

            code
        }else{
            return
        }

        c.showDialog(code.toString())
    }

    /**
     * 构建最终要插入的代码（根据当前项目名称类型自动拼接）
     * @param selectorPath CSS选择器路径
     * @return 最终拼接的代码片段
     */
    fun buildPathCode(selectorPath: String): String {
        // The suffix is chosen by the first match on the item name, so a name containing both 图片
        // and 地址 gets ".src()". For example, the path "div > a" with the name "详情地址" gives
        // ".css(div > a).href()". With no currentItem the suffix is ".t()".
        val name = currentItem?.name ?: ""
        return ".css($selectorPath" + when {
            name.contains("图片") -> ").src()"
            name.contains("地址") -> ").href()"
            name.contains("项") -> ")"
            else -> ").t()"
        }
    }
    var listener: ItemsCallback? = null
    @BindView(R.id.ttItemName)
    lateinit var ttItemName: TextView
    @BindView(R.id.mProgress)
    lateinit var mProgress: WebProgress
    @BindView(R.id.frameWebview)
    lateinit var frameWebview: FrameLayout
    @BindView(R.id.ttSelectCode)
    lateinit var ttSelectCode: TextView
    lateinit var mWeb: MWebKt

    /**
     * Slot 0 holds the picked element's code and slot 3 holds the enclosing frame's code. Both are
     * filled by selChange.
     */
    val elementCodes = arrayOfNulls<String?>(4)

    @BindView(R.id.listSelectElement)
    lateinit var listSelectElement: CodeFormatListView

    @BindView(R.id.btnType)
    lateinit var btnType: TextView

    @BindView(R.id.btnSelect)
    lateinit var btnSelect: TextView

    @BindView(R.id.ttTitle)
    lateinit var ttTitle: TextView

    @BindView(R.id.frameElement)
    lateinit var frameElement: LinearLayout


    /**
     * The variable tree to edit, set from outside. flattenItems and findItemByPath index into it,
     * and btnBack hands it back.
     */
    var rootItems: List<MkVarListItem> = ArrayList()

    /**
     * Shared between openCodeEditor or btnEdit and their onAddParent callbacks. Each new editor
     * session resets it before use.
     */
    private var selectorPath: String = ""

    /**
     * Slot 3 is cleared before the page is asked to move up. A repeated call therefore shows the
     * "already body" toast until selChange fills slot 3 again.
     */
    fun goToParentFrame(){
        if(elementCodes[3] == null){
            App.toast("已经是body")
            return
        }
        elementCodes[3] = null
        mWeb.evaluateJavascript("m_to_parent()")
    }

    @OnClick(R.id.btnBack, R.id.btnEdit, R.id.btnMore, R.id.btnPatent, R.id.btnSelect, R.id.btnType, R.id.ttItem, R.id.ttTitle)
    fun onClick(v: View){
        when(v.id){
            R.id.btnBack -> {
                listener?.onItemsChanged(rootItems)
            }
            // Menu index 0 maps to "T", 1 to "H" and 2 to "J", and any other index returns. For
            // "T", setType overrides the visibility set just above.
            R.id.btnType -> {

                DiaUtils.showMenu(ViewPositions.getX(v).toFloat(),ViewPositions.getY(v).toFloat(),{s: Int->
                    listSelectElement.visibility = View.VISIBLE
                    ttSelectCode.visibility = View.GONE
                    setType(when(s){
                        0 -> "T"
                        1 -> "H"
                        2 -> "J"
                        else -> null
                    } ?: return@showMenu)
                },"源代码","HTML格式化","JSON格式化")
            }
            // The ttItem click is skipped after a resize drag. The chosen entry's t path resolves
            // the real item in rootItems, and element picking is switched on if it is off.
            R.id.ttItem -> {
                if (dragging) return


                val items = flattenItems(rootItems, null)

                if(items.size == 0){
                    DiaUtils.showMessage("只有变量类型为E3或E2的变量项目才能利用本工具生成代码，如需使用此工具生成参数，请回到模块编辑页中将需修改数据的数据类型改成E2。")
                    return
                }

                DiaUtils.showListMenu(
                    ViewPositions.getX(ttItemName).toFloat(),
                    ViewPositions.getY(ttItemName).toFloat(),
                    items
                ){i: Int ->

                    currentItem = findItemByPath(items[i].t, rootItems)
                    ttItemName.text = items[i].name
                    if(!mWeb.enableElementTools){
                        setElementSelectState(true)
                    }
                }
            }
            // The tree editor is used when the list is visible and a row is selected. Otherwise a
            // selector is built from the raw slot 0 code, with an empty string if none has arrived
            // yet.
            R.id.btnEdit -> {
                val allSource = listSelectElement.getItem(listSelectElement.curSelectPosition)?.node
                if(listSelectElement.visibility == View.VISIBLE && allSource != null){
                    openCodeEditor(allSource,false)
                    return
                }

                val c = ElementToolCodeEditerDialog(context)

                selectorPath = SelectorBuilder.build(elementCodes[0] ?: "")

                c.listener = object : ElementToolCodeEditerDialog.EditListener{
                    override fun onComplete(code: String) {
                        currentItem?.setVtype(ENode.c_e2)
                        currentItem?.value = code
                    }
                    override fun onAddParent() {
                        // Works only while a parent frame is known. It prepends that frame's
                        // selector and then asks the page to move up, which clears slot 3.
                        val parentIframe = elementCodes[3] ?: return

                        selectorPath = SelectorBuilder.build(parentIframe) + " > " + selectorPath

                        val code = buildPathCode(selectorPath)
                        c.input?.setText(code)
                        goToParentFrame()
                    }

                }
                c.showDialog(buildPathCode(selectorPath))
            }
            R.id.btnSelect -> {
                setElementSelectState(!mWeb.enableElementTools)
            }
            R.id.btnMore -> {
                // Index 0 edits the address and index 1 reloads and switches picking off. Index 2
                // goes back and index 3 goes forward. Index 4 copies the URL if there is one, and
                // index 5 sets the user agent and reloads.
                DiaUtils.showMenu(ViewPositions.getX(v).toFloat(), ViewPositions.getY(v).toFloat(), { i: Int ->
                    when(i) {
                        0 -> {
                            showUrlDialog(mWeb.url)
                        }
                        1 -> {
                            mWeb.reload()
                            setElementSelectState(false)
                        }
                        2 -> {
                            mWeb.goBack()
                        }
                        3 -> {
                            mWeb.goForward()
                        }
                        4 -> {
                            if (StringUtils.isEmpty(mWeb.url)) {
                                App.toast("未打开网址")
                                return@showMenu
                            }
                            DpUtils.copy(context, mWeb.url)
                        }
                        5 -> {
                            DiaUtils.showInputWithText("UA", "UA ", "") { u: String ->
                                mWeb.settings.userAgentString = u
                                mWeb.reload()
                            }
                        }
                    }
                }, *arrayOf(App.getString(R.string.地址), App.getString(R.string.刷新),App.getString(R.string.后退),App.getString(R.string.前进),App.getString(R.string.复制), " U A "))
            }
            // The first tap only turns picking on. Each later tap climbs one frame.
            R.id.btnPatent -> {
                if(!mWeb.enableElementTools){
                    setElementSelectState(true)
                }else{
                    goToParentFrame()
                }
            }
            R.id.ttTitle -> {
                showUrlDialog(mWeb.url)
            }
        }
    }

    /**
     * Input made only of whitespace is ignored. Anything else is passed through fixUrl before
     * loading.
     */
    fun showUrlDialog(op: String?){
        DiaUtils.showInputWithText(App.getString(R.string.地址), App.getString(R.string.地址), op) { u: String ->
            if (u.isEmpty() || u.replace(Regex("\\s"), "").replace(" ", "").isEmpty()) return@showInputWithText

            setUrl(UrlUtils.fixUrl(u, null))
        }
    }

    /**
     * A null or empty URL reopens the address dialog instead of loading.
     */
    fun setUrl(url: String?){
        if(url.isNullOrEmpty()){
            showUrlDialog("")
            return
        }
        mWeb.loadUrl(url)
    }

    companion object {
        /**
         * 从状态条目列表中递归查找匹配路径的条目
         * @param s 路径字符串，用"-"分隔的层级索引
         * @param sl 当前层级的条目列表
         * @return 匹配的状态条目对象
         */
        fun findItemByPath(s: String, sl: List<MkVarListItem>): MkVarListItem {
            // Resolves a path in the form flattenItems writes into t, such as "2-0-1". Each call
            // uses one "-"-separated index on the current level and recurses into that item's
            // childList with the rest. A segment that is not a number makes toInt throw
            // NumberFormatException.
            if (!s.contains("-")) {
                return sl[s.toInt()]
            }

            val index = StringUtils.getLeft(s, "-")
            val item = sl[(index ?: "").toInt()]

            val remainingPath = StringUtils.getRight(s, "-")
            return findItemByPath(remainingPath ?: "", item.childList)
        }

        /**
         * 递归查找项目树中所有符合条件的节点（过滤不需要处理的元素）
         * 过滤规则：name为空，或类型既非E2也非jian的元素会被跳过
         *
         * @param vars 需要遍历的变量项目列表
         * @param parent 当前路径构建中的父级ListItem，用于生成层级关联名称
         * @return ArrayList<ListItem> 返回符合条件的所有项目集合
         */
        fun flattenItems(vars: List<MkVarListItem>, parent: ListItem?): ArrayList<ListItem> {
            // Runs a depth-first, pre-order walk in which each item's children follow it directly.
            // A skipped item hides its whole subtree. For example, a qualifying item "a" at index
            // 1 with child "b" at index 0 yields "a" with t "1" and "a.b" with t "1-0". The tick
            // is added after recursion, so children carry the parent's name without the tick.
            val list = ArrayList<ListItem>()

            // 遍历当前层级的所有项目
            for (i in vars.indices) {
                val item = vars[i]

                // 过滤：名字为空，或类型既非E2也非jian的项目跳过
                if(!item.name.isNullOrEmpty() && (ENode.c_jian == item.vtype || ENode.c_e2 == item.vtype)){
                    val k = ListItem() // 创建当前处理的列表项
                    k.name = if(parent == null) item.name else "${parent.name}.${item.name}"
                    k.t = if(parent == null) "$i" else "${parent.t}-${i}"

                    list.add(k)


                    // 如果当前项目有子项，递归遍历子项
                    if(item.hasChild()){
                        list.addAll(flattenItems(item.childList, k))
                    }

                    // 已有值的项目名前加上√
                    if(item.value.isNotEmpty()){
                        k.name = "√" + k.name
                    }
                }
            }

            return list
        }
    }
}
