/*
 * Builds a Jian code node through a drill-down picker. The listCur breadcrumb holds the path
 * chosen so far, starting from a root item. The listTag list offers the next choices. loadData
 * resets the view and calls fillList, whose offers depend on contentType and on whether only the
 * root is on the path. A tap goes through selectItem, which either ends the pick at once or
 * appends the entry and calls selectIndex to show members, an editor or a parameter form in
 * framePar. The confirm button runs onClickContinue first and otherwise commitSelection, which
 * turns the last breadcrumb into a node for listener.onSelect; findClassData resolves types by
 * loading classes named in the current file's imports.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.selectdialog

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.compose.material.k2_2

import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.JianObjSelContnetView
import cn.obsavan.apps.utils.Widget
import cn.obsavan.extend.studio.coder.editor.jianr.view.JianERView
import cn.obsavan.extend.studio.coder.editor.jianr.view.tag.JianNodeDataView
import cn.obsavan.extend.studio.coder.editor.token.ECode
import cn.obsavan.extend.studio.coder.editor.token.EKEY
import cn.obsavan.extend.studio.coder.editor.token.JianChildFun
import cn.obsavan.extend.studio.utils.StudioUtils
import cn.obsavan.page.fv.HelpView
import cn.obsavan.toolutils.listview.ListItem2
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.toolutils.listview.TagListView
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.utils.ContextUtils
import cn.nr19.jian.Jian
import cn.nr19.jian.token.BooleanNode
import cn.nr19.jian.token.ENodes
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.GFunNode
import cn.nr19.jian.token.IMPORT
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.NEventNode
import cn.nr19.jian.token.NFunNode
import cn.nr19.jian.token.NVarNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.NumNode
import cn.nr19.jian.token.Obj2Node
import cn.nr19.jian.token.ParNode
import cn.nr19.jian.token.ParTypeNode
import cn.nr19.jian.token.StrNode
import cn.nr19.jian.token.SymbolNode
import cn.nr19.jian.token.VarNode
import cn.nr19.jian_view.utils.JianViewUtils

import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.tugoubutu.liulanqi.R

import cn.nr19.jian.parser.Parser as JianParser

import java.util.ArrayList

/**
 * Expects listener to be set before any pick reaches selectIndex, createItem, describeNode or
 * buildItem on an IMPORT, because those paths dereference it with !!.
 */
class JianObjSelectView(context: Context): FrameLayout(context) {

    /**
     * Gets the finished node through onSelect and the close signal through complete; it also
     * supplies the Jian context used for imports, file picking and class loading.
     */
    var listener: JianObjSelectListener? = null
    /**
     * Picks the offer set in fillList: 0, 1 and 2 add root keywords plus members; 3 to 5 filter
     * members by resolvable type and order them differently; 6 lists loadable imported classes and
     * the type 通用. When it is 6, import labels in createItem and describeNode also change.
     */
    var contentType = NONE

    var ttName: TextView
    var listCur: ListView
    var listTag: TagListView
    var ttNoData: TextView
    /**
     * Hosts at most one editor or form at a time; every path that fills it first calls
     * removeAllViews.
     */
    var framePar: FrameLayout
    var btnParContinue: TextView
    var btnOn : TextView
    /**
     * Set by the editors shown in framePar and cleared by loadData and selectIndex. Returning true
     * tells the confirm handler the result was already delivered or rejected; false or null lets
     * it fall through to commitSelection.
     */
    var onClickContinue : (() -> Boolean)? = null

    /**
     * Class data given to loadData; addNode resolves parsed nodes against it, and the function
     * parameter form dereferences it with !!.
     */
    var nJianData : LeiNode? = null

    /**
     * Negative itemType values mark the two fixed entries fillList puts first at the root, so the
     * tag click handler can send them away from selectItem.
     */
    val KEYTYPE_CODEFUN = -11
    val KEYTYPE_SELFILE = -12

    /**
     * Keywords that selectItem keeps open for a further step, because selectIndex has an editor or
     * a symbol list for each. fillList also hides imports with these names.
     */
    val FUNKEYS = listOf(
        "符号","文本","简(E3)","JS","EON","数值"
    )

    companion object {
        const val NONE = 0
    }

    init {
        inflate(context, R.layout.kr_jian_dialog_sel_var,this)

        ttName = findViewById(R.id.ttName)
        listCur = findViewById(R.id.listCur)
        listTag = findViewById(R.id.listTag)
        ttNoData = findViewById(R.id.ttNoData)
        framePar = findViewById(R.id.framePar)
        btnParContinue = findViewById(R.id.btnContinue)
        btnOn = findViewById(R.id.btnOn)

        // The breadcrumb uses the single item layout; the tag list uses the tag layout for every
        // offer.
        listCur.setup(R.layout.kr_jian_tag_item_cur,1,true)
        listTag.setTagLayout(R.layout.kr_jian_tag_item)

        // Optional panels start hidden; selectIndex and the editors reveal them as needed.
        btnParContinue.visibility = GONE
        ttNoData.visibility = GONE
        framePar.visibility = GONE

        // Tapping a breadcrumb re-runs selectIndex for that position and refills the offers from
        // that item; items after it stay on the path.
        listCur.nAdapter?.setOnItemClickListener { _, _, position ->
            selectIndex(position)
        }


        // Two special itemTypes open dialogs; every other tag is a ListItem built by createItem
        // and goes through selectItem.
        listTag.setOnItemClickListener { view, pos, obj ->
            if(obj.itemType == KEYTYPE_CODEFUN) {
                val helpView = HelpView(context)
                // Opens the function browser in a bottom dialog; its callback closes the dialog
                // before acting on the pick.
                Widget.showBottomDialog(helpView,false,-1, -1) { dialog ->

                    helpView.setOnSelectFun {
                        dialog.dismiss()
                        // A null pick closes the picker without calling onSelect.
                        if (it == null) {
                            listener?.complete()
                            return@setOnSelectFun
                        }
                        if(it.pars.size == 0) {
                            // 什么动作都没有 直接返回结果
                            listener?.also { l ->
                                val node = GFunNode()
                                // The GFunNode copies only type and name, so it is a call with no
                                // arguments; the picked entry is passed as the second argument.
                                node.type = it.type
                                node.setName(it.name)
                                l.onSelect(node,it)
                            }
                            listener?.complete()
                            return@setOnSelectFun
                        }

                        // buildItem runs against an empty LeiNode, so no declaration is matched
                        // and only name and node are set. If the entry is an NFunNode, selectItem
                        // turns it into a call and selectIndex opens its parameter form.
                        selectItem(buildItem(it,LeiNode()))
                    }

                    helpView.setName("功能")
                    helpView.listView.getAdapater().editable = false
                    helpView.listView.refresh()
                    helpView.iconView.setImageResource(R.mipmap.x)
                    // Clearing history and reloading makes each opening start from the browser's
                    // first page.
                    helpView.history.clear()
                    helpView.reload()
                }
            } else if(obj.itemType == KEYTYPE_SELFILE) {
                // 自选文件
                listener?.getJianCtx()?.selectFile(DimenUtils.viewX(view!!),DimenUtils.viewY(view),"", { path ->
                    selectItem(buildItem(StrNode(path),LeiNode()))
                }, true)

            } else selectItem(obj as ListItem)
        }

        btnOn.setOnClickListener {
            // 返回 true 表示已自行处理完毕
            if(onClickContinue?.invoke() == true) return@setOnClickListener
            // complete is signalled even when commitSelection finds only the root and delivers
            // nothing.
            commitSelection()
            listener?.complete()
        }

        // Cancel closes the picker without delivering any node.
        findViewById<View>(R.id.btnUn).setOnClickListener {
            listener?.complete()
        }
    }

    /**
     * One breadcrumb or tag entry. node is what gets committed, source is the declaration it came
     * from (an NFunNode, a var or an IMPORT), and dataType is the type used to look up members.
     */
    inner class ListItem : ListItem2() {
        var node: Node? = null
        var source : Node? = null
        var dataType : ParTypeNode? = null

        /**
         * Also writes the type name into the msg attribute, or an empty string when pt is null.
         */
        fun setType(pt : ParTypeNode?) {
            dataType = pt
            putAttr("msg",pt?.name ?: "")
        }
    }

    /**
     * Appends the tapped entry to the path, then either opens the next step through selectIndex or
     * commits the whole path right away.
     */
    fun selectItem(it: ListItem) {
        val obj = it.node

        // A function declaration is kept as source and replaced by an argument-less GFunNode call.
        // selectIndex then opens its parameter form or lists members of its return type.
        if (obj is NFunNode) {
            it.source = obj
            it.node = GFunNode().also { g -> g.type = obj.type; g.setName(obj.name) }
            listCur.add(it)
            selectIndex(listCur.items.size - 1)
            return
        }

        val canProceed = when {
            obj is NVarNode -> {
                // A picked variable becomes a VarNode reference; commitSelection later renames it
                // with the full dotted path.
                it.node = VarNode(obj.name, 0).also { v -> v.type = obj.type }
                obj.type != null
            }
            obj !is EKEY -> false
            obj.name in FUNKEYS -> true
            else -> false
        }

        listCur.add(it)
        // Example: the keyword 循环 is not in FUNKEYS and has no dataType, so it is committed
        // through Jian.createNodeByKeyword and the picker closes. 文本 is in FUNKEYS and opens the
        // text editor instead.
        if (!canProceed && !isTypeResolvable(it.dataType)) {
            commitSelection()
            listener?.complete()
        } else {
            selectIndex(listCur.items.size - 1)
        }
    }

    @SuppressLint("SetTextI18n")
    fun loadData(jianData: LeiNode, type: Int) {
        // Clears any editor left from an earlier pick before reloading.
        framePar.removeAllViews()
        framePar.visibility = GONE
        onClickContinue = null
        btnParContinue.visibility = GONE
        ContextUtils.hideKeyboard(this)
        ThreadUtils.runOnUiThread {
            contentType = type
        }
        this.contentType = type
        this.nJianData = jianData

        // 默认展示初始根目录
        listCur.clear()
        // Root placeholder at index 0. buildPath and commitSelection skip it, and fillList treats
        // a path of size 1 as the root level.
        val item = ListItem()
        item.setName("类")
        listCur.add(item)
        // Hidden while only the root is present; selectIndex shows it once the path has more
        // items.
        listCur.visibility = GONE

        // 开始填充列表
        fillList(null,null,jianData,false)
    }

    /**
     * 解析代码，仅含一个节点时将其加入当前路径
     */
    fun loadCode(code: String?) {
        if (code.isNullOrEmpty()) return
        try {
            val node = JianParser.parse(code, false)
            // Results with zero or several top-level nodes add nothing.
            if (node.nodes.size == 1) {
                addNode(node.nodes[0])
            }
        } catch (e: Exception) {
            // 无法解析的内容直接忽略
        }
    }

    /**
     * Puts a parsed node on the path as if the user had picked it, then shows its next step.
     */
    fun addNode(eobj: Node) {
        // Obj2Node is added only when nJianData is set, but selectIndex still runs on whatever
        // item is last.
        if (eobj is Obj2Node) {
            nJianData?.also {
                listCur.add(buildItem(eobj, it))
            }
        } else if (eobj is SymbolNode) {
            // A symbol is handled like tapping the 符号 keyword, so the symbol list opens rather
            // than the parsed symbol itself.
            val item = ListItem()
            item.node = EKEY("符号")
            item.setName("符号")
            selectItem(item)
            return
        } else {
            // Without class data there is nothing to resolve against, so the node is dropped.
            val data = nJianData ?: return
            listCur.add(buildItem(eobj, data))
        }
        selectIndex(listCur.items.size - 1)
    }


    /**
     * Shows the next step for the path item at index. It clears any previous editor, resolves the
     * item's target type and, depending on the node kind, opens an editor or form in framePar or
     * refills listTag with that type's members.
     */
    fun selectIndex(index : Int) {
        framePar.removeAllViews()
        framePar.visibility = GONE
        onClickContinue = null
        btnParContinue.visibility = GONE
        ContextUtils.hideKeyboard(this)

        // 获取当前项
        val obj = listCur.get(index) as ListItem

        // 清空下级列表 并根据当前项来更新下级列表
        listTag.clearTags()
        // The breadcrumb is shown only once something besides the root is on it.
        listCur.visibility = if(listCur.items.size > 1) VISIBLE else GONE

        val data = obj.node

        // 目标数据类型
        var targetData : ParTypeNode? = obj.dataType

        if(data is GFunNode) {
            // The call's own type wins over the type stored on the item.
            targetData = data.type ?: obj.dataType
            val parent = obj.source
            if (parent is NFunNode) {
                if (parent.pars.size > 0) {

                    // 有参数 需要显示参数编辑
                    val view = JianObjSelContnetView(context, nJianData!!, listener!!.getJianCtx())
                    framePar.addView(view)
                    framePar.visibility = VISIBLE
                    view.fillFunction(obj.node as GFunNode, parent)

                    // 返回 false 表示参数已更新
                    onClickContinue = {
                        val vNode = view.nObj
                        var hasError = false
                        if(vNode is GFunNode) {
                            // Arguments are rebuilt from the form rows, skipping child 0. Only
                            // rows whose value view is a JianNodeDataView contribute, and row
                            // order gives argument order.
                            vNode.pars.clear()
                            for(i in 1 until view.childCount) {
                                val childV = view.getChildAt(i)?.findViewById<View>(R.id.value)
                                if(childV is JianNodeDataView) {
                                    val node = childV.getValueNode()
                                    vNode.pars.add(node)
                                }
                            }
                        } else {
                            hasError = true
                        }

                        btnParContinue.visibility = GONE

                        if(!hasError && vNode is GFunNode) {
                            obj.node = vNode

                            // 获取到可继续操作的数据类型
                            val ava = findClassData(targetData)

                            // describeNode returns toStr(0) for any GFunNode, so the breadcrumb
                            // label shows the call with its new arguments.
                            obj.setName(describeNode(vNode, ava))

                        } else {
                            // The lambda yields hasError, so on invalid input the confirm button
                            // stops here and nothing is committed.
                            DiaUtils.toast("内容无效")
                        }
                        hasError

                    }

                    // 继续 appears only when the function's return type resolves to a class. It
                    // applies the arguments and, on success, lists that class's members below the
                    // call.
                    val ava = findClassData(parent.type)
                    if (ava != null) {
                        btnParContinue.setText("继续")
                        btnParContinue.visibility = VISIBLE
                        btnParContinue.setOnClickListener {
                            if (onClickContinue?.invoke() == false) {
                                // data is the item's node when selectIndex ran. Being non-null, it
                                // stops fillList from adding the current file's imports.
                                fillList(data, null, ava, false)
                            }
                        }

                    } else btnParContinue.visibility = GONE

                    return
                }
                // Without parameters, the declaration's return type wins so members of the
                // returned class are listed.
                targetData = parent.type ?: targetData
            }

        } else {
            when {
                data is EKEY -> {
                    // Keywords are matched by the item label. Each editor branch returns early, so
                    // no member list is built.
                    when (obj.getName()) {
                        "文本" -> {showEditor(StrNode("")); return}
                        "简(E3)" -> {showEditor(ECode(ECode.TYPE_E3,"")); return}
                        "JS" -> {showEditor(ECode(ECode.TYPE_JS,"")); return}
                        "数值","数字" -> {showEditor(NumNode(0)); return}
                        "EON" -> {
                            // The EON editor stays in framePar. commitSelection reads it back when
                            // the confirm button is pressed, since this branch sets no
                            // onClickContinue.
                            val c = EonEditListView(context, null)
                            framePar.visibility = VISIBLE
                            framePar.removeAllViews()
                            framePar.addView(c)

                            c.ctx = listener!!.getJianCtx()
                            c.load()

                            // 添加 appends another empty row to the EON editor.
                            btnParContinue.text = ("添加")
                            btnParContinue.visibility = VISIBLE
                            btnParContinue.setOnClickListener {
                                c.addItem(ListItem2())
                            }

                            (c.layoutParams as ViewGroup.MarginLayoutParams).also {
                                it.topMargin = DimenUtils.dp2px(10)
                                it.bottomMargin = DimenUtils.dp2px(10)
                            }
                            // The editor starts with one empty row.
                            c.addItem(ListItem2())

                            return
                        }
                        "符号" ->  {
                            // Offers a fixed set of 17 operators and brackets as SymbolNode
                            // entries.
                            val tmpNode = J2Node()
                            listOf(
                                "=","+","-","×","÷","%","!",
                                "<",">",".","(",")","[","]",
                                "==","<=",">=")
                                .forEach {
                                tmpNode.nodes.add(SymbolNode(it))
                            }
                            // isSub true keeps SymbolNode entries and data is null, so only the
                            // symbols are listed; the keyword item has no dataType, so the final
                            // type check then returns.
                            fillList(data, tmpNode, null, true)
                        }
                    }
                }

                data is ECode || data is NumNode || data is StrNode -> {
                    // Existing literal nodes are edited in place; showEditor writes the new value
                    // back into this same node.
                    showEditor(obj.node!!)
                    return
                }
                data is JianChildFun -> {
                    val fun1 = data
                    // The inline function editor combines a parameter editor and a body editor
                    // loaded from the node's current pars and stat.
                    val dia = View.inflate(context, R.layout.kr_jian_objsel_childfun, null)
                    val view2 = dia.findViewById<JianNodeDataView>(R.id.par)
                    val jView = dia.findViewById<JianERView>(R.id.jianView)

                    val inter = listener!!.getJianCtx()
                    view2.setNodes(ENodes(fun1.pars), inter, inter.getLeiNode()) { }
                    jView.setData(fun1.stat,
                        inter,
                        inter.getLeiNode())

                    framePar.visibility = VISIBLE
                    framePar.removeAllViews()
                    framePar.addView(dia)
                    jView.setUp(true)
                    // On confirm the node's pars and stat are replaced from the editors and the
                    // same node is delivered; returning true stops commitSelection from running
                    // too.
                    onClickContinue = {

                        framePar.removeAllViews()
                        btnParContinue.visibility = GONE

                        // 获取参数
                        fun1.pars.clear()
                        val n = view2.getValueNode()
                        if (n is ENodes) {
                            // Only ParNode entries are kept as parameters; any other value in the
                            // editor result is dropped.
                            for (p in n.datas) {
                                if (p is ParNode) {
                                    fun1.pars.add(p)
                                }
                            }
                        }
                        fun1.stat = jView.getStat()

                        listener?.onSelect(fun1, null)
                        listener?.complete()

                        true
                    }
                }

                data is VarNode -> {
                    // A variable lists the members of its declared type, or of the type stored on
                    // the item.
                    targetData = data.type ?: obj.dataType
                }
                data is IMPORT -> {
                    // 取出该类的所有方法和属性
                    val jian = StudioUtils.getLeiLoader().load(data, listener!!)
                    fillList(data,null,jian,false)
                }

                else -> {}
            }
        }

        // Items with no target type end here with an empty or already filled tag list.
        targetData?:return
        // 获取到数据类型
        val tData = findClassData(targetData)
        tData?.also {
            // 开始填充列表
            fillList(data,null,it,false)
        }

    }


    @SuppressLint("NewApi")
    fun showEditor(vNode: Node) {
        val ed = EditText(context)
        ed.textSize = 15f
        ed.setPadding(DimenUtils.dp2px(10), DimenUtils.dp2px(5), DimenUtils.dp2px(10), DimenUtils.dp2px(5))
        ed.setBackgroundResource(R.drawable.bg_x_r5)
        ed.minHeight = DimenUtils.dp2px(60)
        framePar.visibility = VISIBLE
        framePar.removeAllViews()
        framePar.addView(ed)

        (ed.layoutParams as LayoutParams).also {
            it.marginStart = DimenUtils.dp2px(10)
        }
        (ed.layoutParams as LayoutParams).also {
            it.marginEnd = DimenUtils.dp2px(10)
        }

        when (vNode) {
            is NumNode -> {
                ed.setText(vNode.value.toString())
                // Numbers allow sign and decimal point.
                ed.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
                ed.setTextColor(k2_2.d(R.color.tNum))
            }
            is ECode -> {
                ed.setText(vNode.value)
            }
            is StrNode -> {
                ed.setText(vNode.value)
                ed.setTextColor(JianViewUtils.strColor)
            }
        }

        onClickContinue = {
            // 更新
            btnParContinue.visibility = GONE

            when (vNode) {
                is ECode -> {
                    vNode.value = ed.text.toString().trim()
                }
                is NumNode -> {
                    // Example: "3.5" has a dot and goes through strToDouble; "12" goes through
                    // strToInt. Text is trimmed first.
                    vNode.value = if(ed.text.toString().contains(".")) {
                        Jian.strToDouble(ed.text.toString().trim())
                    } else {
                        Jian.strToInt(ed.text.toString().trim())
                    }
                }
                is StrNode -> {
                    vNode.value = ed.text.toString().trim()
                }
                else -> {}
            }
            listener?.onSelect(vNode, null)
            listener?.complete()
            true
        }

        // The keyboard opens directly on the editor so typing can start at once.
        KeyboardUtils.showSoftInput(ed)
    }

    /**
     * Rebuilds listTag from four sources: root keywords when only the root is on the path, entries
     * in tmpNode, members of data and, for contentType 0 to 2 with a null parent, the current
     * file's imports. contentType chooses the filters and order.
     */
    fun fillList(it : Node?, tmpNode: J2Node?, data : LeiNode?, isSub: Boolean) {
        val showData = ArrayList<Node>()

        // 显示表域
        if(listCur.items.size == 1) {
            // Only contentType 1 offers declaring a function, handling an event or adding an
            // import.
            if (contentType == 1) {
                showData.apply {
                    addAll(listOf(
                        EKEY("创建功能"), EKEY("执行事件"), EKEY("引用类")
                    ))
                }
            }
            // At the root, types 0 and 1 put statement keywords first. Type 2 omits statements
            // such as 返回 and 创建变量 and puts values first.
            when(contentType) {
                0, 1 -> {
                    showData.apply {
                        addAll(listOf(
                            EKEY("创建变量"), EKEY("循环"),EKEY("判断"),EKEY("如果真"),
                            EKEY("返回"),EKEY("跳出循环"),EKEY("注释"), EKEY("布局")
                        ))
                        addAll(listOf(BooleanNode(true),BooleanNode(false)))
                        addAll(FUNKEYS.map { EKEY(it) })
                    }
                }
                2 -> {
                    showData.apply {
                        addAll(listOf(BooleanNode(true),BooleanNode(false)))
                        addAll(FUNKEYS.map { EKEY(it) })
                        addAll(listOf(
                            EKEY("循环"),EKEY("判断"),EKEY("如果真"), EKEY("布局")
                        ))
                    }
                }
            }
        }

        // 展示数据区
        when(contentType) {
            0, 1, 2 -> {
                tmpNode?.also {
                    it.nodes.forEach { node ->
                        if(node is NFunNode || node is NVarNode ) {
                            showData.add(node)
                        } else if(node is IMPORT) {
                            // Imports named like value keywords or 视图/页面 are hidden from this
                            // list.
                            if(node.name in FUNKEYS) return@forEach
                            if(node.name in listOf("视图","页面")) return@forEach
                            showData.add(node)
                        } else if(node is SymbolNode && isSub) {
                            showData.add(node)
                        }
                    }
                }

                data?.also {
                    // 核心内部 要显示所有变量和所有方法
                    it.vars_2.forEach { v -> showData.add(v) }
                    it.funs_2.forEach { f -> showData.add(f) }
                }
                // Imports appear only when no parent node is given, which is the root call from
                // loadData.
                if (it == null) {
                    listener?.getJianCtx()?.getLeiNode()?.also { mFile ->
                        mFile.imports_2.forEach { v ->
                            if(v.name in listOf("EON","逻辑","数值","文本","视图","页面")) return@forEach
                            showData.add(v)
                        }
                    }
                }
            }
            // Type 3 offers every variable and only methods whose return type resolves; variables
            // come first.
            3 -> {
                val varItems = ArrayList<Node>()
                val funItems = ArrayList<Node>()
                tmpNode?.also {
                    it.nodes.forEach { node ->
                        if (node is NVarNode) {
                            varItems.add(node)
                        } else if (node is NFunNode) {
                            if(isTypeResolvable(node.type)) {
                                funItems.add(node)
                            }
                        }
                    }
                }

                // 添加类的变量
                data?.also {
                    it.vars_2.forEach { v -> varItems.add(v) }
                }

                // 添加返回类型可用的方法
                data?.also {
                    it.funs_2.forEach { f ->
                        if(isTypeResolvable(f.type)) {
                            funItems.add(f)
                        }
                    }
                }

                // 输出
                showData.addAll(varItems)
                showData.addAll(funItems)
            }
            // Type 4 offers only variables whose type resolves plus every method; methods come
            // first.
            4 -> {
                val e_node = ArrayList<Node>()
                val f_node = ArrayList<Node>()
                tmpNode?.also{
                    it.nodes.forEach { node ->
                        if(node is NVarNode && isTypeResolvable(node.type)) { e_node.add(node) }
                        else if(node is NFunNode) {f_node.add(node) }
                    }
                }
                // 添加类型可用的变量
                data?.also {
                    it.vars_2.forEach { v ->
                        if(isTypeResolvable(v.type)) {
                            e_node.add(v)
                        }
                    }
                }

                // 添加所有方法
                data?.also {
                    it.funs_2.forEach { f ->
                        f_node.add(f)
                    }
                }

                // 整理给用户
                showData.addAll(f_node)
                showData.addAll(e_node)
            }
            // Type 5 offers the class's events first, then methods with a resolvable return type,
            // then variables with a resolvable type.
            5 -> {
                val tmpList = ArrayList<Node>()
                val cList = ArrayList<Node>()
                tmpNode?.also{
                    it.nodes.forEach { node ->
                        if(node is NVarNode && isTypeResolvable(node.type)) { tmpList.add(node) }
                        else if(node is NFunNode && isTypeResolvable(node.type)) { cList.add(node) }
                    }
                }
                // 添加类型可用的变量
                data?.also {
                    it.vars_2.forEach { v ->
                        if(isTypeResolvable(v.type)) {
                            tmpList.add(v)
                        }
                    }
                }

                // 添加返回类型可用的方法
                data?.also {
                    it.funs_2.forEach { f ->
                        if(isTypeResolvable(f.type)) {
                            cList.add(f)
                        }
                    }
                }
                // 添加本地事件
                data?.also { d -> d.event?.also { showData.addAll(it) } }
                // 整理给用户
                showData.addAll(cList)
                showData.addAll(tmpList)
            }
            // Type 6 lists only imports that load as classes and always ends with the type 通用.
            6 -> {
                // 显示所有可加载的引用类
                this.listener?.getJianCtx()?.getLeiNode()?.also { mFile ->
                    mFile.imports_2.forEach { v ->
                        val jian = StudioUtils.getLeiLoader().load(v, listener!!)
                        if(jian != null) {
                            showData.add(v)
                        }
                    }
                }

                // 显示所有类型 在最后追加输出
                showData.add(ParTypeNode("通用"))
            }
        }

        val items = ArrayList<ListItem2>()
        // The two fixed entries, 核心库 and 选择文件, lead the root list for types 0, 1, 2 and 4; their
        // itemType routes taps to the dialogs in init.
        if(listCur.items.size == 1 && (contentType in listOf(4, 1, 0, 2))) {
            val names = listOf("核心库","选择文件")
            val types = listOf(KEYTYPE_CODEFUN, KEYTYPE_SELFILE)
            for (i in names.indices) {
                val item = ListItem()
                item.setName(names[i])
                item.itemType = types[i]
                item.putAttr("nameColor", k2_2.d(R.color.red))
                items.add(item)
            }
        }
        // Nodes that createItem cannot show return null and are skipped.
        showData.forEach { node ->
            createItem(node,data)?.also { item -> items.add(item) }
        }

        listTag.clearTags()
        listTag.addTags(items)
        // The empty notice follows the final tag list, so a level with no offers shows it.
        ttNoData.visibility = if (listTag.list.isEmpty()) VISIBLE else GONE
    }

    /**
     * Turns one node into a tag entry with a colour and label per node kind. Returns null for
     * kinds it does not show and for imports that fail to load.
     */
    fun createItem(it: Node, data: LeiNode?): ListItem? {
        var item : ListItem? = null
        when (it) {
            is EKEY -> {
                item = ListItem()
                item.setName(it.name)
                item.putAttr("nameColor",k2_2.d(R.color.name))
            }

            is NVarNode -> {
                item = ListItem()
                item.putAttr("nameColor",k2_2.d(R.color.varName))
                item.setName(it.name)
                // The stored type is a fresh ParTypeNode with only the name, so findClassData
                // looks it up again by name among the imports; an untyped variable gets 通用.
                if(it.type != null && it.type!!.name != "通用") {
                    item.setType(ParTypeNode(it.type!!.name))
                } else {
                    item.setType(ParTypeNode("通用"))
                }
            }
            is ParTypeNode -> {
                item = ListItem()
                item.setName(it.name)
                item.putAttr("nameColor",k2_2.d(R.color.parType))

            }
            is IMPORT -> {
                item = ListItem()
                val jian = StudioUtils.getLeiLoader().load(it, listener!!)
                if(jian != null) {
                    // In type 6 an import stands for a data type. Its ParTypeNode gets the loaded
                    // class, so findClassData returns it without loading again.
                    if(contentType == 6) {
                        item.setName(it.name.ifEmpty { jian.toDataTypeStr() })
                        item.putAttr("nameColor",k2_2.d(R.color.parType))
                        item.node = ParTypeNode(it.name).also { p -> p.setClassData(jian) }
                        return item
                    } else {
                        // Otherwise an import is offered as a function named after the class that
                        // returns that class and takes the class's pars, built through the
                        // NFunNode branch.
                        val fun1 = NFunNode();fun1.setName(it.name);fun1.type= ParTypeNode(it.name)
                        fun1.pars.addAll(jian.pars);
                        return createItem(fun1, data)
                    }
                } else {
                    // An unloadable import shows a toast and is left out of the list.
                    DiaUtils.toast("echo:未知引用类 ${it.name}")
                    return null
                }
            }
            is NFunNode -> {
                item = ListItem()
                item.setName(describeNode(it,data))
                item.putAttr("nameColor",k2_2.d(R.color.funName))
                val tType = it.type?.name ?: ""

                // 获取类型
                val type = if(data != null && data.dataTypeForm.containsKey(tType)) (data.dataTypeForm[tType] ?: tType) else tType
                // The return type name is mapped through dataTypeForm when data has an entry for
                // it; otherwise it is kept as written.
                item.setType(ParTypeNode(type))
            }
            is NEventNode -> {
                item = ListItem()
                item.putAttr("nameColor",k2_2.d(R.color.funName))
                item.setName(describeNode(it,null))
            }

            is BooleanNode -> {
                item = ListItem()
                item.putAttr("nameColor",JianViewUtils.keyColor)
                item.setName(it.toStr(0))
            }

            is NumNode -> {
                item = ListItem()
                item.putAttr("nameColor",k2_2.d(R.color.tNum))
                item.setName(it.toStr(0))
            }

            is SymbolNode -> {
                item = ListItem()
                item.putAttr("nameColor",JianViewUtils.keyColor)
                item.setName(it.toStr(0))
            }

            else -> {
                return null
            }
        }
        // The import branches return earlier, so only the other branches reach this assignment.
        item.node = it
        return item
    }

    /**
     * Delivers the last path item as a node through onSelect. Returns false when only the root is
     * present or the last item has no node, and true once a branch has handled it.
     */
    fun commitSelection(): Boolean {
        // 当前选定 来自 listCur 最后一个项 ( 若列表为1则为空 )
        if(listCur.items.size == 1) return false

        val obj = listCur.get(listCur.items.size - 1) as ListItem

        val data = obj.node

        when {
            data is GFunNode && obj.source is NFunNode -> {
                buildPath()
                val node = obj.node as GFunNode
                val path = StringBuilder()
                // The prefix is built from the labels of the items between the root and the last
                // one. Example: path 类, a, len gives the call name a.len.
                for(i in 1 until listCur.items.size - 1 ) {
                    path.append((listCur.get(i) as ListItem).getName()).append(".")
                }
                path.append(node.name)
                node.setName(path.toString())

                listener?.onSelect(node,obj.source as NFunNode)
            }
            data is NEventNode -> {
                // A new event node is built with the prefixed name; the original stays unchanged
                // on the breadcrumb.
                val node = NEventNode()

                val obj = obj.node as NEventNode
                node.setName("${obj.name}")
                node.pars.addAll(obj.pars)
                node.type = obj.type
                node.setJ2(obj.j2)

                val path = StringBuilder()
                for(i in 1 until listCur.items.size - 1 ) {
                    path.append((listCur.get(i) as ListItem).getName()).append(".")
                }
                path.append(node.name)
                node.setName(path.toString())

                listener?.onSelect(node,null)
            }
            data is VarNode -> {
                // A variable is renamed to the full path. Example: path 类, obj, size gives
                // obj.size.
                data.name = buildPath()
                listener?.onSelect(data,null)
            }
            data is EKEY -> {
                listener?.onSelect(
                    when (data.name) {
                        "EON" -> {
                            // EON reads the rows from the editor still in framePar; if that editor
                            // is not the only child, an empty EONNode is sent.
                            if(framePar.childCount == 1 && framePar.getChildAt(0) is EonEditListView) {
                                (framePar.getChildAt(0) as EonEditListView).get()
                            } else EONNode()
                        }

                        else -> {
                            // Other keywords, such as statement keywords, are turned into nodes by
                            // the Jian library.
                            Jian.createNodeByKeyword(data.name)
                        }
                    }, null)
            }
            data != null -> {
                // Literals, types and other nodes are delivered as they are, with their source
                // when one was found.
                listener?.onSelect(data, obj.source)
            }
            else -> {
                return false
            }
        }

        return true
    }

    /**
     * Joins the labels of all path items after the root with dots, dropping the trailing dot. A
     * root-only path gives an empty string.
     */
    fun buildPath() : String {
        val path = StringBuilder()
        for(i in 1 until listCur.items.size) {
            path.append((listCur.get(i) as ListItem).getName()).append(".")
        }

        if(path.endsWith(".")) {
            path.delete(path.length - 1, path.length)
        }
        return path.toString()
    }

    /**
     * 根据节点构建列表项，并在 pdata 中查找其对应的声明
     */
    fun buildItem(eobj: Node,pdata : LeiNode): ListItem {
        // The label comes from describeNode, so a variable shows its name and a function call
        // shows toStr(0).
        val item = ListItem()
        item.setName(describeNode(eobj,pdata))
        item.node = eobj
        // Variables are matched first against the class's vars; the first match by name sets
        // source and type.
        if(eobj is VarNode) {
           // 从pdata中查找是哪个Var
            pdata.vars_2.forEach {
                if(it.name == eobj.name && item.source == null) {
                    item.source = it
                    item.setType(it.type)
                }
            }

            // With no var match, a same-named import in the current file that loads is used, and
            // its name becomes the type. The last such import wins.
            if(item.source == null) {
                listener?.getJianCtx()?.getLeiNode()?.also { mFile ->
                    mFile.imports_2.forEach {
                        if(it.name == eobj.name) {
                            val jian = StudioUtils.getLeiLoader().load(it, listener!!)
                            if(jian != null) {
                                item.source = it
                                item.setType(ParTypeNode(it.name))
                            }
                        }
                    }
                }
            }

        } else if(eobj is GFunNode) {

            // 查找pdata的同名方法
            var bestData : NFunNode? = null

            // A same-named method with the same argument count becomes the source, and a later one
            // replaces an earlier one. Otherwise a fallback is kept: the last same-named method
            // when the call has no arguments, else the first.
            pdata.funs_2.forEach {
                if(it.name == eobj.name) {
                    if(it.pars.size == eobj.pars.size) {
                        item.source = it
                        item.setType(it.type)
                    } else if(eobj.pars.size == 0 || bestData == null) {
                        bestData = it
                    }
                }
            }

            // The fallback sets only source, not the type. Example: call f() with methods f(a) and
            // f(a,b) gets f(a,b) as its source.
            if (item.source == null) {
                // 参数数量都不匹配时 取候选的同名方法
                item.source = bestData
            }

        }
        return item
    }

    /**
     * Builds the label shown for a node. Functions and events list their parameter types, code
     * literals their language, and imports the loaded class's own text form.
     */
    fun describeNode(obj: Node, pdata : LeiNode?): String {
        when (obj) {
            is ECode -> {
                // ECode labels depend on its type string; any type not listed shows as 文本.
                return when(obj.type) {
                    "js" -> "JS"
                    "'" -> "E3"
                    "e2" -> "E2"
                    else -> "文本"
                }
            }
            is StrNode -> {
                return "文本"
            }
            is GFunNode -> {
                return obj.toStr(0)
            }

            is NFunNode -> {
                var args = ""
                // Each parameter type falls back to 通用 and is mapped through pdata.dataTypeForm
                // when present. Example: pars typed 文本 and untyped give f(文本,通用).
                for(pt in obj.pars) {
                    val pt = pt.type?.name ?: "通用"
                    val useType = if(pdata != null) {
                        if(pdata.dataTypeForm.containsKey(pt)) pdata.dataTypeForm[pt] ?: pt else pt
                    } else pt
                    args = "${args}${useType},"
                }
                if(args.endsWith(",")) {
                    args = args.substring(0, args.length - 1)
                }

                return obj.name + "(" + args + ")"
            }

            is NEventNode -> {
                // Named parameters show the name plus :type when typed with something other than
                // 通用. Unnamed ones show only the type. Example: x:文本 and untyped y give ev{x:文本,y
                // ->..}.
                var args = ""
                for(p in obj.pars) {
                    args = "${args}${p.name}"
                    if(p.name.isEmpty()) {
                        args = "${args}${p.type?.name ?: "通用"}"
                    } else if(p.type != null && p.type!!.name != "通用") {
                        args = "${args}:${p.type?.name}"
                    }
                    args = "${args},"
                }
                if(args.endsWith(",")) args = args.substring(0, args.length - 1)
                return obj.name + "{"+ args + " ->..}"
            }
            is NVarNode -> {
                return obj.name
            }
            is Number -> {
                // Numeric values show only the generic label 数值.
                return "数值"
            }
            is IMPORT -> {
                // Imports are shown with the loaded class's data-type text in type 6 and its
                // creation text otherwise; an unloadable import shows a toast and falls back to
                // its name.
                val jian = StudioUtils.getLeiLoader().load(obj, listener!!)
                if(jian == null) {
                    DiaUtils.toast("echo:数据类型无效 ${obj.name}")
                    return obj.name
                }

                return if(contentType == 6) {
                    jian.toDataTypeStr()
                } else {
                    jian.toNewStr()
                }

            }
            is SymbolNode -> {
                return obj.toStr(0)
            }
            else -> {
                return obj.toStr(0)
            }
        }
    }

    /**
     * 取目标类型的类数据
     */
    fun findClassData(type: ParTypeNode?) : LeiNode? {
        // Returns the class behind a type. A type already carrying classData is returned directly;
        // otherwise the first import in the current file with the same name is loaded.
        if(type == null) return null
        if(type.classData != null) {
            return type.classData
        }

        listener?.getJianCtx()?.getLeiNode()?.also { mFile ->
            if(type.classData == null) {
                mFile.imports_2.forEach {v ->
                    if(v.name == type.name) {
                        val lei = StudioUtils.getLeiLoader().load(v, listener!!)
                        if (lei != null) {
                            val dataTypePars = lei.dataTypePars
                            // When the class declares type parameters and the type carries the
                            // same number of fans, each is applied by position. Example: one fans
                            // entry 文本 becomes setDataType(0, "文本").
                            if(dataTypePars != null && type.fans.size == dataTypePars.size) {
                                for(i in type.fans.indices) {
                                    lei.setDataType(i,type.fans[i] as String)
                                }
                            }
                        }
                        // The loaded class is returned for the first import whose name matches,
                        // even when loading gave null; it is not stored back into the type.
                        return lei
                    }
                }
                // No import with that name means the type cannot be resolved.
                return null
            } else {
                return type.classData
            }
        }

        return null
    }

    /**
     * True only when the type is non-null and findClassData finds a class; fillList uses it as the
     * member filter and selectItem uses it to decide whether to commit at once.
     */
    fun isTypeResolvable(type: ParTypeNode?): Boolean {
        return type != null && findClassData(type) != null
    }

}
