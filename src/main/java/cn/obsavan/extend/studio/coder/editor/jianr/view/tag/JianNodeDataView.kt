/*
 * Turns a Jian syntax node into an editable row of tag views, and later rebuilds that node from
 * whatever the user has edited. The flow runs initData, then applyData, which appends child views
 * in a fixed order for each node type. getObjOrEmpty then reads those children back by position,
 * through getNodeAt2, getNodeRange and the base class's getNodeAt/getLineStat, and writes the
 * values into the same node object. measureLines places the children into wrapped lines inside
 * drawData, and onDraw adds the underline and block bracket. Because of this shared layout, every
 * index in getObjOrEmpty and the measure methods depends on the exact order of create/add calls in
 * applyData.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.compose.material.k2_2
import androidx.core.view.children
import androidx.core.view.iterator
import cn.obsavan.extend.studio.coder.editor.jianr.JianContext
import cn.obsavan.extend.studio.coder.editor.token.ECode
import cn.obsavan.extend.studio.coder.editor.token.ExIf
import cn.obsavan.extend.studio.coder.editor.token.ExJ2Par
import cn.obsavan.utils.DimenUtils
import cn.nr19.jian.DebugLog
import cn.nr19.jian.token.BooleanNode
import cn.nr19.jian.token.ENodes
import cn.nr19.jian.token.ExNode
import cn.nr19.jian.token.ForNode
import cn.nr19.jian.token.FuzhiNode
import cn.nr19.jian.token.GFunNode
import cn.nr19.jian.token.IFNode
import cn.nr19.jian.token.IMPORT
import cn.nr19.jian.token.InNode
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.LayoutNode
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.NEventNode
import cn.nr19.jian.token.NFunNode
import cn.nr19.jian.token.NVarNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.NotesNode
import cn.nr19.jian.token.NumNode
import cn.nr19.jian.token.Obj1Node
import cn.nr19.jian.token.Obj2Node
import cn.nr19.jian.token.PN
import cn.nr19.jian.token.ParNode
import cn.nr19.jian.token.ParTypeNode
import cn.nr19.jian.token.ReturnNode
import cn.nr19.jian.token.StrNode
import cn.nr19.jian.token.VarNode
import cn.nr19.jian.token.WhenNode
import cn.nr19.jian_view.utils.JianViewUtils
import com.tugoubutu.liulanqi.R

class JianNodeDataView(context: Context, attrs: AttributeSet?): JianTagViewGroup(context, attrs) {

    //当前控件存放节点类型
    var dataType = ""

    //setValueNodes method, 用来保存addViews的起始位置 start position
    @JvmField
    var valueIndex = -1

    /**
     * Reads the node behind child i without looking at the R.id.eobj tag. A nested tag group gives
     * its rebuilt node, a JRNodeLine gives its node, and any other view or a missing child gives
     * null.
     */
    fun getNodeAt2(i: Int): Node? {
        val child = getChildAt(i)
        if(child != null){
            if(child is JianTagViewGroup)
                return child.getObjOrEmpty()
            else if(child is JRNodeLine)
                return child.getNode()
        }
        return null
    }

    /**
     * Gathers the nodes of children index1..index2 (inclusive) into a new ENodes, and returns null
     * for an empty or out-of-range span. Nested groups are rebuilt recursively. Other views count
     * only when their R.id.eobj tag holds a Node, so plain text such as "(" or "[+]" adds nothing.
     */
    fun getNodeRange(index1: Int,index2: Int): Node? {
        if(index1 > index2 || this.childCount <= index2) return null
        val nodes = ENodes()
        val r:Node = nodes
        for(i in index1 .. index2){
            if(this.getChildAt(i) is JianTagViewGroup){
                nodes.datas.add( (this.getChildAt(i) as JianTagViewGroup).getObjOrEmpty() )
                continue
            }
            this.getChildAt(i)?.getTag(R.id.eobj)?.let {
                if (it is Node) {
                    nodes.datas.add(it)
                }
            }
        }
        // One collected node is returned on its own rather than wrapped, so a single value does
        // not come back as a one-element ENodes. No collected node at all gives back the empty
        // ENodes.
        if(nodes.datas.size == 1) return nodes.datas[0]
        return r
    }

    /**
     * Stores the context, the class object in cData and the change listener before applyData runs,
     * because applyData's click handlers and nested views use jianCtx and cData.
     */
    override fun initData(obj: Node?, jianCtx: JianContext, classObject: LeiNode, listener: ((obj: Node) -> Unit)?) {
        removeAllViews()
        this.jianCtx = jianCtx
        this.cData.classObject = classObject
        this.upDataListenr = listener
        if(obj != null) applyData(obj)
        // Set only after the views exist. Until then getObjOrEmpty returns the node untouched
        // instead of reading back a half-built child list.
        this.init = true
    }

    /**
     * Clears all children and rebuilds them for obj. Each branch appends children in an order that
     * getObjOrEmpty and measureLines later read by index, so reordering calls here means updating
     * those indices too.
     */
    override fun applyData(obj: Node) {
        removeAllViews()
        // OBJ has to be assigned before the branches run, because handlers such as the GFunNode
        // name click and the later read-back go through OBJ.
        this.OBJ = obj
        setBackgroundColor(k2_2.d(R.color.back))
        when (obj) {
            is NotesNode -> {
                // A single edit field stretched to full width; it edits the note text through
                // NotesEditCallback.
                createEditText(obj.value, JianViewUtils.colorKey, "输入备注/注释内容", tipsModeGrey, NotesEditCallback(obj), true).setWidth(-1)
            }
            is InNode -> {
                // Children: key text, then the path tag. Clicking the path goes through
                // InPathClick.
                addKeyView("继承")
                val tag = createText(obj.path, JianViewUtils.colorTStr, "无", tipsModeGreen)
                setClickHandler(tag, InPathClick(obj, tag, this))
            }
            is IMPORT -> {
                // Children: key, path tag, "作" text, name tag. The path click opens jianCtx's path
                // picker at the tag's screen position and passes "jian" to it.
                addKeyView("引用")
                val tag = createText(obj.path, JianViewUtils.colorTStr, "地址", tipsModeRed)
                setClickHandler(tag){
                    jianCtx!!.selectPath(DimenUtils.getLocationX(it), DimenUtils.getLocationY(it), "jian",  ImportPathCallback(obj, tag, this), false)
                }
                createText("作", JianViewUtils.colorKey)
                val pp_tag = createText(obj.name, k2_2.d(R.color.varName), "名称", tipsModeGrey)
                setClickHandler(pp_tag, ImportNameClick(obj, this, pp_tag))
            }
            is ExJ2Par -> {
                // For vars [a, b, c], maxSize is 2, so the loop emits "a ," and "b ,". The last
                // var c then gets ParVarLastChange and the "->" text.
                val vars = obj.vars
                var i = 0
                val maxSize = vars.size-1
                while(i < maxSize){
                    val vptag = vars[i]
                    createEditText(vptag, JianViewUtils.colorKey,"", 0, ParVarChange(obj, i), true)
                    createTextView(",")
                    i++
                }
                // Read outside the loop, so vars must hold at least one entry here.
                val vptag = vars[vars.size-1]
                createEditText(vptag, JianViewUtils.colorKey,"", 0, ParVarLastChange(obj), true)
                createTextView("->")
            }
            is NVarNode -> {
                // Children: key 0, name 1, ":" 2, type view 3, "=" 4, values from 5. That is why
                // setValueNodes gets 5 and getObjOrEmpty reads the type at index 3.
                addKeyView("变量")
                val vp_s = createEditText(obj.name, k2_2.d(R.color.varName), "变量名", tipsModeRed, VarNameChange(obj), false)
                vp_s.setPadding(paddingTag,0,0,0)
                addView(vp_s)
                createText(":")
                // A missing type is replaced by "通用" in the node itself, so the type view always
                // has a node to show.
                if(obj.type == null) obj.type = ParTypeNode("通用")
                createDataView(obj.type!!, true, null)
                createText("=")
                setValueNodes(5, obj.value)
            }
            is FuzhiNode -> {
                // Children: left-side text 0, symbol 1, right-side values from 2, matching
                // setValueNodes(2, …).
                val vp_s = createText(obj.left.toString(), k2_2.d(R.color.varName), "变量名", tipsModeRed)
                setClickHandler(vp_s){
                    showEditDataDialogAt(it, obj, 0, FuzhiValueCallback(this))
                }
                // An empty symbol is stored back as "=", so the displayed symbol and the node
                // agree.
                if(obj.symbol.isEmpty()) obj.symbol = "="
                val vp_s2 = createText(obj.symbol, k2_2.d(R.color.name))
                setClickHandler(vp_s2, FuzhiSymbolClick(obj, vp_s2))
                setValueNodes(2, obj.right)
            }
            is VarNode -> {
                // Shows the name as a tappable text plus a "[+]" tag handled by VarAddClick.
                // Nothing here is read back in getObjOrEmpty.
                val vp_s = createText(obj.name, k2_2.d(R.color.varName),"变量名", tipsModeRed)
                setClickHandler(vp_s){
                    showEditDataDialogAt(it, obj, 0, VarValueCallback(this))
                }
                val vp_b = createText("[+]", JianViewUtils.colorKey, "", 0)
                setClickHandler(vp_b, VarAddClick(obj, this))
            }
            is Obj2Node ->{
                // Shows obj.toHtmlStr(); tapping opens the edit dialog with ParamValueCallback.
                val name_tag = createText(obj.toHtmlStr(), JianViewUtils.colorKey, "参数", tipsModeRed)
                setClickHandler(name_tag){
                    showEditDataDialogAt(it, obj, 0, ParamValueCallback(this))
                }
            }
            is GFunNode -> {
                // The call itself takes only the widest line's width, while each parameter group
                // is told to fill the parent and reset. Children: name 0, "(" 1, parameters and
                // commas from 2, ")" last.
                enableParentWidth = false
                val name_tag = createText(obj.name, k2_2.d(R.color.funName), "功能名称", tipsModeRed)
                setClickHandler(name_tag){ view ->
                    showEditDataDialogAt(view, getObjOrEmpty(), 0, null)
                }
                createText("(")
                for(i in obj.pars.indices){
                    // Each parameter is wrapped in ENodes if needed. The read-back in
                    // getObjOrEmpty therefore stores ENodes objects back into pars.
                    val par = obj.pars[i].let { if(it is ENodes) it else ENodes(it) }
                    val group = createDataView(par, true, null)
                    group.enableParentWidth = true
                    group.reset()
                    if(i < obj.pars.size-1) createText(",")
                }
                createText(")")
            }
            is ParNode -> {
                reset()
                // Children: name edit 0, ":" 1, type view 2. getObjOrEmpty reads the type from
                // index 2. The fallback type shown here is not written into obj.
                createEditText(obj.name, k2_2.d(R.color.varName), "参数名", tipsModeRed, ParNameChange(obj), true)
                createText(":")
                createDataView(obj.type ?: ParTypeNode("通用"), true, null)
            }
            is IFNode -> {
                addStateButton()
                addKeyView("如果")
                createText("(")
                // Makes sure there is always a condition to show. A condition that is not an
                // ENodes is shown inside a new wrapper ENodes.
                if(obj.ifxs.size == 0) obj.ifxs.add(ENodes())
                val inode = obj.ifxs[0].run {
                    if(this is ENodes) this
                    else ENodes().apply {
                        add(this@run)
                    }
                }
                createDataView(inode)
                createText(")")
                val f3 = createText("{...}", JianViewUtils.colorSuojin)
                f3.visibility = GONE
                setClickHandler(f3, IfConditionClick(this))

                // Guarantees a first body, so index 6 always holds a line.
                if(obj.stats.size == 0) obj.stats.add(J2Node())
                addLine(obj.stats[0])

                val ifxLayout = LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                }
                addView(ifxLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                // ifxs[i] pairs with stats[i] for i ≥ 1. Each extra branch becomes a JRIfxView
                // inside the vertical layout at index 7, and gets cData so it sees the same scope.
                for(i in 1 until obj.stats.size){
                    val if_addBranch = IfElseAdd(ifxLayout, this)
                    val ifxView = JRIfxView(context, if_addBranch)
                    // Example: with ifxs [c0, c1] and stats [s0, s1, s2], branch 1 gets MODE_IF1
                    // with c1. Branch 2 has no ifxs entry, so it gets MODE_IF0 with an empty
                    // ENodes. A condition whose text is blank is treated the same way.
                    ifxView.initData(
                        if(obj.ifxs.size > i && obj.ifxs[i].toStr(0).trim().isNotEmpty()) ExIf(ExIf.MODE_IF1 , obj.ifxs[i], obj.stats[i])
                        else ExIf(ExIf.MODE_IF0, ENodes(), obj.stats[i])
                        , jianCtx!!, cData, null
                    )
                    ifxLayout.addView(ifxView)
                }
                addKeyView("完毕")
                val tv_adds = createText("[+否则]", JianViewUtils.colorKey)
                // Appends a new MODE_IF0 branch with a null condition and an empty body to the
                // branch layout, then asks for a relayout.
                tv_adds.setOnClickListener {
                    val ifxView = JRIfxView(tv_adds.context, IfAddBranchClick(ifxLayout, this))
                    ifxView.initData(ExIf(ExIf.MODE_IF0, null, J2Node()), jianCtx!!, cData, null)
                    ifxLayout.addView(ifxView)
                    requestLayoutUpdate()
                }
            }
            is WhenNode -> {
                // Children: state 0, key 1, "(" 2, subject 3, ")" 4, "{...}" 5, branch layout 6,
                // end key 7, "[+条件]" 8. Unlike IFNode, every stat lives in the branch layout.
                addStateButton()
                addKeyView("判断")
                createText("(")
                if(obj.ifxs.size == 0) obj.ifxs.add(ENodes())
                val inode = obj.ifxs[0].run {
                    if(this is ENodes) this
                    else ENodes(this)
                }
                createDataView(inode)
                createText(")")
                val f3 = createText("{...}", k2_2.d(R.color.suojin))
                f3.visibility = GONE
                setClickHandler(f3, WhenConditionClick(this))

                val ifxLayout = LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                }
                addView(ifxLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

                if(obj.stats.size == 0) obj.stats.add(J2Node())
                // Here ifxs[0] is the subject, so stats[i] pairs with ifxs[i+1]. A nonblank
                // condition gives a MODE_WHEN1 branch carrying it.
                for(i in obj.stats.indices){
                    val when_addBranch = WhenElseAdd(ifxLayout, this)
                    val ifxView = JRIfxView(context, when_addBranch)
                    if(obj.ifxs.size > (i+1) && obj.ifxs[i+1].toStr(0).trim().isNotEmpty()) {
                        ifxView.initData(ExIf(ExIf.MODE_WHEN1, obj.ifxs[i+1], obj.stats[i]),jianCtx!!, cData, null)
                    }else{

                        // When stats and ifxs have equal size, the branch gets MODE_WHEN1 and
                        // opens by default. Example: ifxs [subject, c1] and stats [s1, s2] make
                        // branch 0 use c1, while branch 1 has no ifxs[2] and sizes are 2 == 2.
                        // Otherwise the mode is MODE_WHEN0.
                        val curMode = if(obj.stats.size == obj.ifxs.size)  ExIf.MODE_WHEN1 else ExIf.MODE_WHEN0
                        ifxView.initData(ExIf( curMode , ENodes(), obj.stats[i]),jianCtx!!, cData, null)
                        //如果启用了 else判断
                        if(curMode == ExIf.MODE_WHEN1){
                            //默认打开 else 的内容
                            ifxView.open = true
                        }
                    }
                    ifxLayout.addView(ifxView)
                }
                addKeyView("完毕")
                val tv_adds = createText("[+条件]", JianViewUtils.colorKey)
                tv_adds.setOnClickListener {
                    val ifxView = JRIfxView(tv_adds.context, WhenAddBranchClick(ifxLayout, this))
                    ifxView.initData(ExIf(ExIf.MODE_WHEN0, null, J2Node()), jianCtx!!, cData, null)
                    ifxLayout.addView(ifxView)
                    requestLayoutUpdate()
                }

            }
            is ForNode -> {
                // Resets cData and puts the loop variable into its parameters as a "数值" ParNode,
                // so the body and nested views can resolve it.
                cData.reData()
                if(obj.stat == null) obj.stat = J2Node()
                // A loop body without variables gets "it" stored into the node as its first
                // variable.
                if(obj.stat!!.vars.isEmpty()) obj.stat!!.vars.add("it")
                cData.pars.add(ParNode(obj.stat!!.vars.get(0), ParTypeNode("数值")))
                addStateButton()
                addKeyView("循环")
                createText("(")
                //create inode
                val start_for = (obj.left ?: NumNode(0)) .run{
                    if(this is ENodes)
                        this
                    else
                        ENodes().apply { add(this@run) }
                }
                createDataView(start_for)

                // obj.dao picks ".<" or ".." as the operator text; ForOpClick gets both the text
                // view and the node.
                val tv_adds = createText(if(obj.dao) ".<" else "..", JianViewUtils.colorKey)
                setClickHandler(tv_adds, ForOpClick(tv_adds,obj))

                //end for
                val end_for = (obj.right ?: null).run{
                    if(this is ENodes)
                        this
                    else
                        ENodes().apply { if(this@run != null) add(this@run) }
                }

                createDataView(end_for)
                createText(")")
                val f3 = createText("{...}", k2_2.d(R.color.suojin))
                // Set visible here, but the ForNode measure branch resets child 7's visibility
                // from open on every measure.
                f3.visibility = VISIBLE
                setClickHandler(f3, ForBodyClick(this))
                addLine(obj.stat!!)
                createTextView("完毕")
            }
            is NFunNode -> {
                // cData.pars becomes the node's own pars list, so scope lookups see the function's
                // parameters. Children from the end: "完毕" -1, body -2, "{...}" -3, type -4, ":"
                // -5, ")" -6, "[+]" -7.
                cData.reData()
                cData.pars = obj.pars
                addStateButton()
                addKeyView("功能")
                createEditText(obj.name, k2_2.d(R.color.funName), "功能名", tipsModeRed, FunNameChange(obj, this), true)
                createText("(")
                // Parameter views and comma texts alternate from index 4. A long press anywhere
                // inside a parameter view, nested children included, is routed to FunParamClick.
                for(i in 0 until obj.pars.size){
                    val tag_ = createDataView(obj.pars[i], true, null)
                    setLongClickRecursive(tag_,  FunParamClick(this, tag_))
                    if(i < obj.pars.size-1)
                        createText(",", k2_2.d(R.color.text))
                }
                val tag_ = createText("[+]", JianViewUtils.colorKey)
                setClickHandler(tag_, FunAddParamClick(this, tag_))

                createText(")")

                createText(":")
                createDataView(obj.type ?: ParTypeNode("通用"), true, null)
                val f3 = createText("{...}", k2_2.d(R.color.suojin))
                f3.visibility = GONE
                setClickHandler(f3, FunBodyClick(this))
                addLine(obj.j2 ?: J2Node())
                createTextView("完毕")
            }
            is NEventNode -> {
                // Events keep the parameter list fixed and mark dataTypeWritable false. Children:
                // state 0, key 1, name 2, "(" 3, parameters from 4 with no commas, ")", "{...}",
                // body, "完毕".
                dataTypeWritable = false
                cData.reData()
                cData.pars = obj.pars
                addStateButton()
                addKeyView("事件")
                val tag = createText(obj.name, k2_2.d(R.color.funName),"事件名称", tipsModeRed)
                setClickHandler(tag,  EventNameClick(this, tag, obj))
                createText("(")
                for(b in 0 until obj.pars.size) createDataView(obj.pars[b], true, null)
                createText(")")
                val f3 = createText("{...}", JianViewUtils.colorSuojin)
                f3.visibility = GONE
                setClickHandler(f3, EventBodyClick(this))
                addLine(obj.j2 ?: J2Node())
                createTextView("完毕")
            }
            is ENodes -> {
                // A bare value list starts at index 0, so getObjOrEmpty reads every child back as
                // values.
                setValueNodes(0, obj)
            }
            is ReturnNode -> {
                addKeyView("返回")
                // Children: key 0, value view 1. A missing return value shows as an empty ENodes.
                val inode = ENodes().apply {
                    if(obj.node!=null) datas.add(obj.node!!)
                }
                createDataView(inode, true, null).reset()
            }
            is ParTypeNode -> {
                // Children: name 0; with type arguments also "<" 1, argument views from 2 with
                // commas between, and ">" last. An empty name is stored back as "通用".
                reset()
                if(obj.name.isEmpty()) obj.name = "通用"
                createText(obj.name, k2_2.d(R.color.parType), "数据类型", tipsModeRed).setOnClickListener {
                    showEditDataDialogAt(it, obj, 6, DeleteCallback(this))
                }
                // Each type argument name is shown as a nested ParTypeNode view. getObjOrEmpty
                // reads only their names back into fans.
                if(obj.fans.size > 0){
                    addPlainText("<")
                    for(i in 0 until obj.fans.size){
                        createDataView(ParTypeNode(obj.fans[i]), true, null)
                        if(i < obj.fans.size-1) addPlainText(",")
                    }
                    addPlainText(">")
                }
            }
            is J2Node -> {
                // A statement block is shown as a single line child.
                addLine(obj)
            }
            is LayoutNode -> {
                // Children: state 0, key 1, editor button 2, code text 3. measureLayoutLayout
                // shows child 3 only while open.
                setBackgroundResource(R.drawable.bg_tag)
                addStateButton()
                addKeyView("布局")
                setClickHandler(createText(" [ 界面编辑器 ] ", k2_2.d(R.color.select)),  LayoutEditClick(obj, this))
                val xml = obj.code
                createText(xml, JianViewUtils.colorTStr)
            }
            is ECode ->{
                when(obj.type){
                    "e2", "js" ->{

                    }
                }
                // Every ECode goes through createNodeView with index -1, whatever its type is.
                createNodeView(obj, -1)
            }
            is PN -> {

            }
            is StrNode, is NumNode, is BooleanNode -> {
                // Literals are shown by re-entering applyData with a one-element ENodes. OBJ then
                // ends up as that wrapper, so getObjOrEmpty returns the ENodes, not the literal.
                val enodes = ENodes()
                enodes.add(obj)
                applyData(enodes)
            }
            else -> {
                // Unknown node types are wrapped the same way as literals, and the class name is
                // logged.
                val enodes = ENodes()
                enodes.add(obj)
                applyData(enodes)
                DebugLog.d("JianCardDataView.未知类型A", obj::class.java)
            }
        }
        // Runs for every branch, including PN, which adds no children.
        requestLayoutUpdate()
    }

    /**
     * Writes the edited state back into the same node object and returns it. Lists such as pars,
     * stats and ifxs are cleared and refilled from the current children on every call. Types
     * without a branch come back unchanged.
     */
    override fun getObjOrEmpty(): Node {
        val obj = this.OBJ!!
        // Before initData finishes, the children may be incomplete, so the node is returned as
        // given.
        if(!init) return obj
        when(obj){
            is NFunNode -> {
                obj.pars.clear()
                // With two parameters, children 4 p1, 5 ",", 6 p2, 7 "[+]" … 13 "完毕" make
                // childCount 14, so this range is 4..6. The JianNodeDataView check drops the
                // comma.
                for(i in 4..childCount-8){
                    val child = getChildAt(i)
                    if(child is JianNodeDataView){
                        val parNode = child.getObjOrEmpty()
                        if(parNode is ParNode)
                            obj.pars.add(parNode)
                    }
                }
                // Type view at childCount-4 and body line at childCount-2. A non-type child clears
                // obj.type, while a missing body line leaves obj.j2 as it was.
                val type = getNodeAt(childCount-4)
                obj.type = if(type is ParTypeNode) type else null
                val j2 = getLineStat(childCount-2)
                if(j2 != null) obj.j2 = j2
            }
            is NEventNode -> {
                obj.pars.clear()
                // Events have no "[+]", ":" or type, so the parameters end at childCount-5, just
                // before ")".
                for(i in 4..childCount-5){
                    val child = getChildAt(i)
                    if(child is JianNodeDataView){
                        val parNode = child.getObjOrEmpty()
                        if(parNode is ParNode)
                            obj.pars.add(parNode)
                    }
                }
                val j2 = getLineStat(childCount-2)
                if(j2 != null) obj.j2 = j2
            }
            is ReturnNode -> {
                // Everything after the key is collected. A single value is stored bare, and none
                // gives an empty ENodes.
                obj.node = getNodeRange(1, childCount-1)

            }
            is ForNode -> {
                // Body line at childCount-2, start value at 3 and end value at 5, matching the
                // order set up in applyData.
                val j2 = getLineStat(childCount-2)
                if(j2 != null) obj.stat = j2
                obj.left = getNodeAt(3)
                obj.right = getNodeAt(5)
            }
            is NVarNode -> {
                // Type at index 3. The value range starts at valueIndex (5) and runs to the last
                // child, so several value views become one ENodes.
                obj.type = getNodeAt(3) as? ParTypeNode
                obj.value = getNodeRange(valueIndex,childCount-1)
            }
            is GFunNode -> {
                obj.pars.clear()
                // Children 2..childCount-2 lie between "(" and ")". Comma texts map to null and
                // are filtered out.
                obj.pars.addAll((2..childCount-2).map{
                    val child = getChildAt(it)
                    if(child is JianTagViewGroup)
                        child.getObjOrEmpty()
                    else null
                }.filterNotNull())
            }
            is FuzhiNode -> {
                obj.right = getNodeRange(valueIndex,childCount-1)
            }
            is ENodes -> {
                // Rebuilds the list in place. getNodeRange unwraps a single node, so both the
                // ENodes and the single-node cases have to be handled.
                obj.datas.clear()
                val nodes = getNodeRange(0,childCount-1)
                if(nodes is ENodes){
                    obj.datas.addAll(nodes.datas)
                }else if(nodes != null){
                    obj.datas.add(nodes)
                }
            }
            is ParNode -> {
                // A non-type child at index 2 is replaced by a fresh "通用" type.
                val pt = getNodeAt(2)
                obj.type = if(pt is ParTypeNode) pt else ParTypeNode("通用")
            }
            is IFNode -> {
                obj.stats.clear()
                obj.ifxs.clear()
                // The condition at 3 is read without the eobj tag fallback. A missing condition or
                // first body is replaced by an empty one.
                obj.ifxs.add(getNodeAt2(3) ?: ENodes())
                // Index 6 is the first body line, added by addLine in applyData.
                val conditionNode = getLineStat(6)
                obj.stats.add( conditionNode ?: J2Node())
                (getChildAt(7) as? LinearLayout)?.let {
                    for (child in it) {
                        if(child is JRIfxView){
                            val ei = child.getObjOrEmpty()
                            obj.ifxs.add( ei.ifx ?: ENodes() )
                            obj.stats.add( ei.stat ?: J2Node() )
                        }
                    }
                }

            }
            is WhenNode -> {
                obj.stats.clear()
                obj.ifxs.clear()
                // Only the subject is read from 3. Each branch then adds its condition and body,
                // so ifxs ends up one longer than stats.
                obj.ifxs.add(getNodeAt2(3) ?: ENodes())
                (getChildAt(6) as? LinearLayout)?.let {
                    for (child in it) {
                        if(child is JRIfxView){
                            val ei = child.getObjOrEmpty()
                            obj.ifxs.add( ei.ifx ?: ENodes() )
                            obj.stats.add( ei.stat ?: J2Node() )
                        }

                    }
                }
            }
            is ParTypeNode -> {
                obj.fans.clear()
                // More than three children only when "<", at least one argument and ">" exist. The
                // arguments and commas lie in 2..childCount-2, and only ParTypeNode views give
                // names.
                if(childCount > 3){
                    for(i in 2..childCount-2){
                        val c = getChildAt(i)
                        if(c is JianTagViewGroup){
                            val cc = c.getObjOrEmpty()
                            if(cc is ParTypeNode){
                                obj.fans.add(cc.name)
                            }
                        }
                    }
                }

            }
        }
        return obj
    }

    /**
     * Splits children into lines inside drawData, whose lineStarts, lineHeights and lines gain one
     * entry per line, and sets the measured size. It returns false for node types it does not
     * handle.
     */
    override fun measureLines(maxWidth: Int, widthMeasureSpec: Int, heightMeasureSpec: Int):Boolean {
        val maxLineWidth = maxWidth
        when(OBJ){
            is InNode, is IMPORT, is FuzhiNode, is ExNode, is NotesNode,
            is ExJ2Par, is VarNode, is NVarNode, is GFunNode, is ParNode, is ENodes,
            is ParTypeNode, is Obj1Node, is Obj2Node, is ReturnNode ->{
                var r_mLineTotalHeight = 0
                var curLineWidth: Int = paddingLeft2Right
                drawData.lineStarts.add(curLineWidth) //绘制参数
                var curLineList = ArrayList<View>()
                var curLineHeight = 0
                var targetWidth = 0

                children.forEach {
                    val w = it.measuredWidth + curLineWidth
                    val realWidth = w +
                            if(it.layoutParams is MarginLayoutParams) (it.layoutParams as MarginLayoutParams).leftMargin
                            else 0

                    // A child wraps only if it overflows, the line already has content, and the
                    // line is at least a fifth of maxWidth. Example: maxWidth 1000, line at 150
                    // and a 900-wide child do not wrap, because 150 < 200, so the child is shrunk
                    // instead.
                    if (realWidth >= maxLineWidth && curLineWidth != paddingLeft2Right && curLineWidth >= maxLineWidth / 5) {
                        drawData.lineHeights.add(curLineHeight)
                        drawData.lines.add(curLineList)
                        //换行，计算新行
                        curLineWidth = paddingLeft2Right + marginNewLineLeft

                        curLineList = ArrayList()
                        drawData.lineStarts.add(curLineWidth)
                        // On a new line, a child wider than the remaining space gets its layout
                        // width capped, while the width tally still uses its measured width.
                        if (it.measuredWidth > maxLineWidth - curLineWidth) {
                            it.layoutParams.width = (maxLineWidth - curLineWidth)
                        }
                        curLineList.add(it)
                        curLineHeight = it.measuredHeight +
                                ((it.layoutParams as? MarginLayoutParams)?.topMargin ?: 0) +
                                ((it.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)
                        curLineWidth += it.measuredWidth + ((it.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0) +
                                ((it.layoutParams as? MarginLayoutParams)?.rightMargin ?: 0)

                        if (targetWidth < curLineWidth) targetWidth = curLineWidth
                    }else {
                        // In the shrink case from the example above, the child's width becomes
                        // 1000 − 150 = 850 and it is measured again, so it stays on the short
                        // line.
                        if(realWidth > maxLineWidth){
                            it.layoutParams.width = (maxLineWidth - curLineWidth)
                            measureChild(it, widthMeasureSpec, heightMeasureSpec)
                        }

                        val lineHeight = it.measuredHeight +
                                ((it.layoutParams as? MarginLayoutParams)?.topMargin ?: 0) +
                                ((it.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)
                        if (curLineHeight < lineHeight) {
                            curLineHeight = lineHeight
                        }
                        curLineList.add(it)
                        curLineWidth = realWidth +
                                if(it.layoutParams is MarginLayoutParams) (it.layoutParams as MarginLayoutParams).rightMargin
                                else 0

                        if (targetWidth < curLineWidth) targetWidth = curLineWidth
                    }
                }

                if (curLineList.size > 0) {
                    drawData.lineHeights.add(curLineHeight)
                    drawData.lines.add(curLineList)
                }
                // Each nonzero line adds its height plus lineMargin, and one margin is removed
                // afterwards. Example: heights [40, 0, 30] with lineMargin 8 give 48 + 38 − 8 =
                // 78, before top and bottom padding.
                drawData.lineHeights.forEach {
                    if (it != 0)
                        r_mLineTotalHeight += lineMargin + it
                }
                if (r_mLineTotalHeight > lineMargin) r_mLineTotalHeight -= lineMargin

                // With enableParentWidth false, the width hugs the widest line; otherwise it takes
                // the whole available width.
                drawData.width = if(!enableParentWidth) targetWidth else maxLineWidth
                drawData.height = r_mLineTotalHeight + paddingTop2Bottom * 2
                this.setMeasuredDimension(drawData.width, drawData.height)
            }
            is IFNode -> {

                val pl2rN2 = paddingLeft2Right / 2
                var curLineWidth = pl2rN2
                var curLineHeight = 0
                var curLineList = ArrayList<View>()
                drawData.lineStarts.add(curLineWidth + DimenUtils.dp2px(2)) //绘制参数

                // "{...}" shows only while the block is collapsed, and GONE children are skipped
                // in the header flow.
                getChildAt(5).visibility = if(open) GONE else VISIBLE
                curLineWidth =  curLineWidth + DimenUtils.dp2px(2)
                for (i in 0 until 6) {
                    getChildAt(i).apply {
                        if (visibility == GONE) return@apply
                        val w = measuredWidth + curLineWidth
                        val realWidth = w +
                                if(layoutParams is MarginLayoutParams) (layoutParams as MarginLayoutParams).leftMargin
                                else 0

                        // Unlike the generic branch, a wrap here needs only overflow and a line
                        // start other than paddingLeft2Right; there is no fifth-of-width rule.
                        if (realWidth >= maxLineWidth && curLineWidth != paddingLeft2Right) {
                            drawData.lineHeights.add(curLineHeight)
                            drawData.lines.add(curLineList)
                            //换行，计算新行
                            curLineWidth = paddingLeft2Right + marginNewLineLeft
                            curLineList = ArrayList()
                            drawData.lineStarts.add(curLineWidth)
                            if (measuredWidth > maxLineWidth - curLineWidth) {
                                layoutParams.width = maxLineWidth - curLineWidth
                            }
                            curLineList.add(this)
                            curLineHeight = measuredHeight +
                                    ((layoutParams as? MarginLayoutParams)?.topMargin ?: 0) +
                                    ((layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)
                            curLineWidth += measuredWidth + ((layoutParams as? MarginLayoutParams)?.leftMargin ?: 0) +
                                    ((layoutParams as? MarginLayoutParams)?.rightMargin ?: 0)
                        } else {
                            curLineWidth = realWidth +
                                    if(layoutParams is MarginLayoutParams) (layoutParams as MarginLayoutParams).rightMargin
                                    else 0

                            val lineHeight = measuredHeight +
                                    ((layoutParams as? MarginLayoutParams)?.topMargin ?: 0) +
                                    ((layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)
                            if (curLineHeight < lineHeight) {
                                curLineHeight = lineHeight
                            }
                            curLineList.add(this)
                        }
                    }
                }
                if (curLineList.size > 0) {
                    drawData.lineHeights.add(curLineHeight)
                    drawData.lines.add(curLineList)
                }

                // The heights of the body and branch layouts are taken from their measured height
                // only, without margins.
                if(open){
                    curLineWidth = paddingLeft2Right
                    curLineList = ArrayList()
                    drawData.lineStarts.add(curLineWidth)
                    drawData.lineHeights.add(getChildAt(6).measuredHeight)
                    curLineList.add(getChildAt(6))
                    drawData.lines.add(curLineList)
                    curLineWidth = paddingLeft2Right
                    curLineList = ArrayList()
                    drawData.lineStarts.add(curLineWidth)
                    drawData.lineHeights.add(getChildAt(7).measuredHeight)
                    curLineList.add(getChildAt(7))
                    drawData.lines.add(curLineList)

                    curLineWidth = paddingLeft2Right
                    curLineList = ArrayList()
                    drawData.lineStarts.add(curLineWidth)
                    // The end key and the add button flow on their own line after the branches.
                    for(i in childCount - 2 until childCount){
                        val childView = getChildAt(i)
                        val w = childView.measuredWidth + curLineWidth
                        val realWidth = w +
                                if(childView.layoutParams is MarginLayoutParams) (childView.layoutParams as MarginLayoutParams).leftMargin
                                else 0

                        if (realWidth >= maxLineWidth && curLineWidth != paddingLeft2Right) {
                            drawData.lineHeights.add(curLineHeight)
                            drawData.lines.add(curLineList)
                            //换行，计算新行
                            curLineWidth = paddingLeft2Right + marginNewLineLeft
                            curLineList = ArrayList()
                            drawData.lineStarts.add(curLineWidth)
                            if (childView.measuredWidth > maxLineWidth - curLineWidth) {
                                childView.layoutParams.width = maxLineWidth - curLineWidth
                            }
                            curLineList.add(childView)
                            curLineHeight = childView.measuredHeight +
                                    ((childView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0) +
                                    ((childView.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)
                            curLineWidth += childView.measuredWidth + ((childView.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0) +
                                    ((childView.layoutParams as? MarginLayoutParams)?.rightMargin ?: 0)
                        } else {
                            curLineWidth = realWidth +
                                    if(childView.layoutParams is MarginLayoutParams) (childView.layoutParams as MarginLayoutParams).rightMargin
                                    else 0

                            val lineHeight = childView.measuredHeight +
                                    ((childView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0) +
                                    ((childView.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)
                            if (curLineHeight < lineHeight) {
                                curLineHeight = lineHeight
                            }
                            curLineList.add(childView)
                        }
                    }
                    if(curLineList.size > 0) {
                        drawData.lineHeights.add(curLineHeight)
                        drawData.lines.add(curLineList)
                    }

                    // Children 6..9 are shown only when open and hidden when collapsed, so a
                    // collapsed IF draws just its header line.
                    for(i in childCount - 4 until childCount){
                        getChildAt(i).visibility = VISIBLE
                    }
                }else{
                    for(i in childCount - 4 until childCount){
                        getChildAt(i).visibility = GONE
                    }
                }

                var r_mLineTotalHeight = 0
                drawData.lineHeights.forEach {
                    if (it != 0)
                        r_mLineTotalHeight += lineMargin + it
                }
                if(r_mLineTotalHeight > lineMargin) r_mLineTotalHeight -= lineMargin

                drawData.width = maxLineWidth
                drawData.height = r_mLineTotalHeight + paddingTop2Bottom * 2
                this.setMeasuredDimension(drawData.width, drawData.height)

            }
            is WhenNode -> {
                val pl2rN2 = paddingLeft2Right / 2
                var curLineWidth = pl2rN2
                var curLineHeight = 0
                var curLineList = ArrayList<View>()
                drawData.lineStarts.add(curLineWidth + DimenUtils.dp2px(2)) //绘制参数

                // Same header flow as IFNode, but here the loop does not skip GONE children. When
                // open, the branch layout at 6 gets its own line and the end key and "[+条件]"
                // follow.
                getChildAt(5).visibility = if(open) GONE else VISIBLE
                curLineWidth =  curLineWidth + DimenUtils.dp2px(2)
                for (i in 0 until 6) {
                    getChildAt(i).apply {
                        val w = measuredWidth + curLineWidth
                        val realWidth = w +
                                if(layoutParams is MarginLayoutParams) (layoutParams as MarginLayoutParams).leftMargin
                                else 0

                        if (realWidth >= maxLineWidth && curLineWidth != paddingLeft2Right) {
                            drawData.lineHeights.add(curLineHeight)
                            drawData.lines.add(curLineList)
                            //换行，计算新行
                            curLineWidth = paddingLeft2Right + marginNewLineLeft
                            curLineList = ArrayList()
                            drawData.lineStarts.add(curLineWidth)
                            if (measuredWidth > maxLineWidth - curLineWidth) {
                                layoutParams.width = maxLineWidth - curLineWidth
                            }
                            curLineList.add(this)
                            curLineHeight = measuredHeight +
                                    ((layoutParams as? MarginLayoutParams)?.topMargin ?: 0) +
                                    ((layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)
                            curLineWidth += measuredWidth + ((layoutParams as? MarginLayoutParams)?.leftMargin ?: 0) +
                                    ((layoutParams as? MarginLayoutParams)?.rightMargin ?: 0)
                        } else {
                            curLineWidth = realWidth +
                                    if(layoutParams is MarginLayoutParams) (layoutParams as MarginLayoutParams).rightMargin
                                    else 0

                            val lineHeight = measuredHeight +
                                    ((layoutParams as? MarginLayoutParams)?.topMargin ?: 0) +
                                    ((layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)
                            if (curLineHeight < lineHeight) {
                                curLineHeight = lineHeight
                            }
                            curLineList.add(this)
                        }
                    }
                }
                if (curLineList.size > 0) {
                    drawData.lineHeights.add(curLineHeight)
                    drawData.lines.add(curLineList)
                }

                // When collapsed, no lines are added beyond the header, and the branch layout and
                // trailing children keep their current visibility.
                if(open){
                    curLineWidth = paddingLeft2Right
                    curLineList = ArrayList()
                    drawData.lineStarts.add(curLineWidth)
                    drawData.lineHeights.add(getChildAt(6).measuredHeight)
                    curLineList.add(getChildAt(6))
                    drawData.lines.add(curLineList)

                    curLineWidth = paddingLeft2Right
                    curLineList = ArrayList()
                    drawData.lineStarts.add(curLineWidth)
                    for(i in childCount - 2 until childCount){
                        val childView = getChildAt(i)
                        val w = childView.measuredWidth + curLineWidth
                        val realWidth = w +
                                if(childView.layoutParams is MarginLayoutParams) (childView.layoutParams as MarginLayoutParams).leftMargin
                                else 0

                        if (realWidth >= maxLineWidth && curLineWidth != paddingLeft2Right) {
                            drawData.lineHeights.add(curLineHeight)
                            drawData.lines.add(curLineList)
                            //换行，计算新行
                            curLineWidth = paddingLeft2Right + marginNewLineLeft
                            curLineList = ArrayList()
                            drawData.lineStarts.add(curLineWidth)
                            if (childView.measuredWidth > maxLineWidth - curLineWidth) {
                                childView.layoutParams.width = maxLineWidth - curLineWidth
                            }
                            curLineList.add(childView)
                            curLineHeight = childView.measuredHeight +
                                    ((childView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0) +
                                    ((childView.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)
                            curLineWidth += childView.measuredWidth + ((childView.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0) +
                                    ((childView.layoutParams as? MarginLayoutParams)?.rightMargin ?: 0)
                        } else {
                            curLineWidth = realWidth +
                                    if(childView.layoutParams is MarginLayoutParams) (childView.layoutParams as MarginLayoutParams).rightMargin
                                    else 0

                            val lineHeight = childView.measuredHeight +
                                    ((childView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0) +
                                    ((childView.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)
                            if (curLineHeight < lineHeight) {
                                curLineHeight = lineHeight
                            }
                            curLineList.add(childView)
                        }
                    }
                    if(curLineList.size > 0) {
                        drawData.lineHeights.add(curLineHeight)
                        drawData.lines.add(curLineList)
                    }
                }

                var r_mLineTotalHeight = 0
                drawData.lineHeights.forEach {
                    if (it != 0)
                        r_mLineTotalHeight += lineMargin + it
                }
                if(r_mLineTotalHeight > lineMargin) r_mLineTotalHeight -= lineMargin

                drawData.width = maxLineWidth
                drawData.height = r_mLineTotalHeight + paddingTop2Bottom * 2
                this.setMeasuredDimension(drawData.width, drawData.height)
            }
            is ForNode -> {
                // The header covers children 0..7, so the start, operator and end values flow
                // inline. "{...}" at 7 shows only while collapsed.
                val pl2rN2 = paddingLeft2Right / 2
                var curLineWidth = pl2rN2
                var curLineHeight = 0
                var curLineList = ArrayList<View>()
                drawData.lineStarts.add(curLineWidth + DimenUtils.dp2px(2)) //绘制参数

                // Child 7 is the "{...}" text, so it is hidden exactly when the body below is
                // shown.
                getChildAt(7).visibility = if(open) GONE else VISIBLE
                curLineWidth =  curLineWidth + DimenUtils.dp2px(2)
                for (i in 0 until 8) {
                    getChildAt(i).apply {
                        if (visibility == GONE) return@apply
                        val w = measuredWidth + curLineWidth
                        val realWidth = w +
                                if(layoutParams is MarginLayoutParams) (layoutParams as MarginLayoutParams).leftMargin
                                else 0

                        if (realWidth >= maxLineWidth && curLineWidth != paddingLeft2Right) {
                            drawData.lineHeights.add(curLineHeight)
                            drawData.lines.add(curLineList)
                            //换行，计算新行
                            curLineWidth = paddingLeft2Right + marginNewLineLeft
                            curLineList = ArrayList()
                            drawData.lineStarts.add(curLineWidth)
                            if (measuredWidth > maxLineWidth - curLineWidth) {
                                layoutParams.width = maxLineWidth - curLineWidth
                            }
                            curLineList.add(this)
                            curLineHeight = measuredHeight +
                                    ((layoutParams as? MarginLayoutParams)?.topMargin ?: 0) +
                                    ((layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)
                            curLineWidth += measuredWidth + ((layoutParams as? MarginLayoutParams)?.leftMargin ?: 0) +
                                    ((layoutParams as? MarginLayoutParams)?.rightMargin ?: 0)
                        } else {
                            curLineWidth = realWidth +
                                    if(layoutParams is MarginLayoutParams) (layoutParams as MarginLayoutParams).rightMargin
                                    else 0

                            val lineHeight = measuredHeight +
                                    ((layoutParams as? MarginLayoutParams)?.topMargin ?: 0) +
                                    ((layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)
                            if (curLineHeight < lineHeight) {
                                curLineHeight = lineHeight
                            }
                            curLineList.add(this)
                        }
                    }
                }
                if (curLineList.size > 0) {
                    drawData.lineHeights.add(curLineHeight)
                    drawData.lines.add(curLineList)
                }

                // When open, the body line and the end text (the last two children) each take a
                // full line with no wrapping; when collapsed, they are hidden.
                if(open){
                    for(i in childCount - 2 until childCount){
                        val s = getChildAt(i)
                        s.visibility = VISIBLE
                        curLineWidth = paddingLeft2Right

                        drawData.lineStarts.add(curLineWidth)
                        curLineList = ArrayList()
                        drawData.lineHeights.add(s.measuredHeight)
                        curLineList.add(s)
                        drawData.lines.add(curLineList)
                    }
                }else{
                    for(i in childCount - 2 until childCount){
                        val s = getChildAt(i)
                        s.visibility = GONE
                    }
                }

                var r_mLineTotalHeight = 0
                drawData.lineHeights.forEach {
                    if (it != 0)
                        r_mLineTotalHeight += lineMargin + it
                }
                if(r_mLineTotalHeight > lineMargin) r_mLineTotalHeight -= lineMargin

                drawData.width = maxLineWidth
                drawData.height = r_mLineTotalHeight + paddingTop2Bottom * 2
                this.setMeasuredDimension(drawData.width, drawData.height)
            }
            is NFunNode, is NEventNode -> {
                measureFunLayout(maxWidth)
            }
            is LayoutNode -> {
                measureLayoutLayout(maxWidth)
            }
            else -> return false
        }
        return true
    }

    /**
     * Draws over the children using the base class paints.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // An underline under full-width groups such as function-call parameters, inset 5dp plus
        // the side padding from both edges.
        if(enableParentWidth){
            val pl2rN = paddingLeft2Right.toFloat()
            val p5 = DimenUtils.dp2pxF(5f) + pl2rN
            canvas?.drawLine(
                p5, measuredHeight-1f, measuredWidth - p5, measuredHeight.toFloat(), paint)
        }
        // For open blocks, draws a vertical bracket 6dp from the left, from 23dp below the top
        // padding to the same distance from the bottom, with 5dp ticks at each end.
        if(open && OBJ !is LayoutNode){
            val pt = paddingTop.toFloat() + DimenUtils.dp2px(23)
            val pb = measuredHeight - pt
            val px = DimenUtils.dp2px(6).toFloat()
            canvas?.drawLine(px, pt, px, pb, paint2)
            canvas?.drawLine(px, pt, px + DimenUtils.dp2px(5), pt, paint2)
            canvas?.drawLine(px, pb, px + DimenUtils.dp2px(5), pb, paint2)
        }
    }

    /**
     * Lays out LayoutNode views: the header children flow on line one, and the code text at index
     * 3 gets a full-width line only while open.
     */
    fun measureLayoutLayout(maxLineWidth: Int) {
        var curLineWidth: Int
        var curLineHeight: Int
        var r_mLineTotalHeight: Int
        val layX = getChildAt(3)
        if(open){
            val  openWidth = maxLineWidth - DimenUtils.dp2px(300)
            if(openWidth < DimenUtils.dp2px(80)) {
                DimenUtils.dp2px(300)
            }
            // The code text is hidden when collapsed. The GONE check in the loop below then leaves
            // it out of the header.
            layX.visibility = VISIBLE
        }else{
            layX.visibility = GONE
        }
        var curLineList: ArrayList<View> = ArrayList()
        var targetWidth = 0
        curLineWidth = paddingLeft2Right / 2
        curLineWidth = curLineWidth + DimenUtils.dp2px(2)
        drawData.lineStarts.add(curLineWidth) //绘制参数

        curLineHeight = 0
        r_mLineTotalHeight = 0

        // The last child is excluded from the header flow even when visible; it is placed
        // separately below.
        for (i in 0 until childCount-1) {
            getChildAt(i).apply {
                if (visibility == GONE) return@apply
                val w = measuredWidth + curLineWidth
                val realWidth = w +
                        if(layoutParams is MarginLayoutParams) (layoutParams as MarginLayoutParams).leftMargin
                        else 0

                if (realWidth >= maxLineWidth && curLineWidth != paddingLeft2Right) {
                    drawData.lineHeights.add(curLineHeight)
                    drawData.lines.add(curLineList)
                    //换行，计算新行
                    curLineWidth = paddingLeft2Right + marginNewLineLeft
                    curLineList = ArrayList()
                    drawData.lineStarts.add(curLineWidth)
                    if (measuredWidth > maxLineWidth - curLineWidth) {
                        layoutParams.width = (maxLineWidth - curLineWidth)
                    }
                    curLineList.add(this)
                    curLineHeight = measuredHeight +
                            ((layoutParams as? MarginLayoutParams)?.topMargin ?: 0) +
                            ((layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)
                    curLineWidth += measuredWidth + ((layoutParams as? MarginLayoutParams)?.leftMargin ?: 0) +
                            ((layoutParams as? MarginLayoutParams)?.rightMargin ?: 0)

                    if (targetWidth < curLineWidth) targetWidth = curLineWidth
                } else {
                    curLineWidth = realWidth +
                            if(layoutParams is MarginLayoutParams) (layoutParams as MarginLayoutParams).rightMargin
                            else 0

                    val lineHeight = measuredHeight +
                            ((layoutParams as? MarginLayoutParams)?.topMargin ?: 0) +
                            ((layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)
                    if (curLineHeight < lineHeight) {
                        curLineHeight = lineHeight
                    }
                    curLineList.add(this)
                    if (targetWidth < curLineWidth) targetWidth = curLineWidth
                }
            }
        }
        if (curLineList.size > 0) {
            drawData.lineHeights.add(curLineHeight)
            drawData.lines.add(curLineList)
        }
        // The code line starts 10dp further in, is stretched to at least the full width, and gets
        // 10dp of extra height.
        if(open){
            //xml
            curLineWidth = paddingLeft2Right + DimenUtils.dp2px(10)
            if (layX.measuredWidth < maxLineWidth) {
                layX.layoutParams.width = (maxLineWidth)
            }
            curLineList = ArrayList()
            curLineList.add(layX)
            drawData.lines.add(curLineList)
            drawData.lineStarts.add(curLineWidth)
            curLineHeight = layX.measuredHeight +
                    ((layX.layoutParams as? MarginLayoutParams)?.topMargin ?: 0) +
                    ((layX.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)
            drawData.lineHeights.add(curLineHeight + DimenUtils.dp2px(10))
        }
        drawData.lineHeights.forEach {
            if (it != 0)
                r_mLineTotalHeight += lineMargin + it
        }
        if (r_mLineTotalHeight > lineMargin) r_mLineTotalHeight -= lineMargin


        // Collapsed: the widest line plus 10dp, capped at maxLineWidth. Open: always full width.
        if(!open){
            drawData.width = targetWidth + DimenUtils.dp2px(10)
            if(drawData.width > maxLineWidth) drawData.width = maxLineWidth
        }else{
            drawData.width = maxLineWidth
        }
        drawData.height = r_mLineTotalHeight + paddingTop2Bottom * 2
        setMeasuredDimension(drawData.width, drawData.height)
    }

    /**
     * Shared by NFunNode and NEventNode, whose last three children are "{...}", the body line and
     * "完毕". All earlier children flow as the header line.
     */
    fun measureFunLayout(maxLineWidth: Int) {
        var curLineWidth: Int
        var curLineHeight: Int
        var r_mLineTotalHeight: Int
        var curLineList: ArrayList<View> = ArrayList()
        curLineWidth = paddingLeft2Right / 2
        curLineWidth = curLineWidth + DimenUtils.dp2px(2)
        drawData.lineStarts.add(curLineWidth) //绘制参数
        // "{...}" at childCount-3 shows only while collapsed.
        getChildAt(childCount-3).visibility = if(open) GONE else VISIBLE

        curLineHeight = 0
        r_mLineTotalHeight = 0
        // Children up to childCount-3 flow in the header; the body and "完毕" are placed below only
        // when open.
        for (i in 0 until childCount-2) {
            getChildAt(i).apply {
                if (visibility == GONE) return@apply
                val w = measuredWidth + curLineWidth
                val realWidth = w +
                        if(layoutParams is MarginLayoutParams) (layoutParams as MarginLayoutParams).leftMargin
                        else 0

                if (realWidth >= maxLineWidth && curLineWidth != paddingLeft2Right) {
                    drawData.lineHeights.add(curLineHeight)
                    drawData.lines.add(curLineList)
                    //换行，计算新行
                    curLineWidth = paddingLeft2Right + marginNewLineLeft
                    curLineList = ArrayList()
                    drawData.lineStarts.add(curLineWidth)
                    if (measuredWidth > maxLineWidth - curLineWidth) {
                        layoutParams.width = (maxLineWidth - curLineWidth)
                    }
                    curLineList.add(this)
                    curLineHeight = measuredHeight +
                            ((layoutParams as? MarginLayoutParams)?.topMargin ?: 0) +
                            ((layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)
                    curLineWidth += measuredWidth + ((layoutParams as? MarginLayoutParams)?.leftMargin ?: 0) +
                            ((layoutParams as? MarginLayoutParams)?.rightMargin ?: 0)
                } else {
                    curLineWidth = realWidth +
                            if(layoutParams is MarginLayoutParams) (layoutParams as MarginLayoutParams).rightMargin
                            else 0

                    val lineHeight = measuredHeight +
                            ((layoutParams as? MarginLayoutParams)?.topMargin ?: 0) +
                            ((layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)
                    if (curLineHeight < lineHeight) {
                        curLineHeight = lineHeight
                    }
                    curLineList.add(this)
                }
            }
        }
        if (curLineList.size > 0) {
            drawData.lineHeights.add(curLineHeight)
            drawData.lines.add(curLineList)
        }
        // When open, the body line and "完毕" each take a full line at the side padding, with their
        // measured height as line height; otherwise both are hidden.
        if(open){
            curLineWidth = paddingLeft2Right
            curLineList = ArrayList()
            drawData.lineStarts.add(curLineWidth)
            drawData.lineHeights.add(getChildAt(childCount-2).measuredHeight)
            curLineList.add(getChildAt(childCount-2))
            drawData.lines.add(curLineList)

            curLineWidth = paddingLeft2Right
            curLineList = ArrayList()
            drawData.lineStarts.add(curLineWidth)
            drawData.lineHeights.add(getChildAt(childCount-1).measuredHeight)
            curLineList.add(getChildAt(childCount-1))
            drawData.lines.add(curLineList)
            getChildAt(childCount-2).visibility = VISIBLE
            getChildAt(childCount-1).visibility = VISIBLE
        }else{
            getChildAt(childCount-2).visibility = GONE
            getChildAt(childCount-1).visibility = GONE
        }
        drawData.lineHeights.forEach {
            if (it != 0)
                r_mLineTotalHeight += lineMargin + it
        }
        if (r_mLineTotalHeight > lineMargin) r_mLineTotalHeight -= lineMargin

        drawData.width = maxLineWidth
        drawData.height = r_mLineTotalHeight + paddingTop2Bottom * 2
        setMeasuredDimension(maxLineWidth, drawData.height)
    }

    //添加值节点集，带有加号按钮
    fun setValueNodes(fromIndex: Int, aData: Node?){
        // Records where the value views start, then adds one view per value (one per element for
        // an ENodes). For a null or empty value it adds a "[+]" tag with AddTagClick instead, and
        // that tag sits at valueIndex.
        valueIndex = fromIndex
        if(aData is ENodes){
            aData.datas.forEach {
                createNodeView(it, -1)
            }
        }else if(aData != null){
            createNodeView(aData, -1)
        }

        // "[+]" appears only when there is nothing to show, so a view with values has no add tag
        // at the end.
        if(aData == null || aData is ENodes && aData.datas.size == 0 ){
            createText("[+]", JianViewUtils.colorKey, "", 0, true).apply {
                setClickHandler(this, AddTagClick(this@JianNodeDataView, this))
            }
        }

    }
}
