/*
 * Shows and edits a tree of variable rows as one flat list, where each MkVarListItem's level gives
 * its depth and a row's children are the deeper rows right below it. loadNode turns an ARRNode
 * into rows through buildItemList and toItem, and flattenTree then spreads their child lists into
 * levels. buildNode does the reverse: varList rebuilds child lists from the levels with walkLevel,
 * and toNode turns each row into a node. Inserts, moves and deletes change items in place and then
 * call notifyListChanged. The adapter holds that same list, so items is the only copy of the data.
 */
package cn.obsavan.extend.studio.mk.card

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import cn.wellalix.frame.vue.videoplayer.HideListener
import cn.wellalix.widget.elemDebug.AddClickListener
import cn.wellalix.widget.elemDebug.HideClickListener
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.ElementToolsClickListener
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.extend.studio.coder.CodeItem
import cn.obsavan.extend.studio.coder.web_element_tool.MkVarElementToolsView
import cn.obsavan.extend.studio.mk.FunEditorHost
import cn.obsavan.extend.studio.mk.listener.CardListener
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import cn.obsavan.toolutils.utils.recycler_adapter_touchhelper.SwipeMoveCallback
import cn.obsavan.toolutils.utils.screenX
import cn.obsavan.toolutils.utils.screenY
import cn.obsavan.utils.DpUtils
import cn.nr19.jian.Jian
import cn.nr19.jian.`object`.function.JianSystemFunctionObject
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.BooleanNode
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.EONJNode
import cn.nr19.jian.token.FORX
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.NVarNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.NumNode
import cn.nr19.jian.token.StrNode

import com.tugoubutu.liulanqi.R

@SuppressLint("ViewConstructor")
class KrCardData(context: Context, listener: FunEditorHost): LinearLayout(context) {
    /**
     * This assignment compiles only because FunEditorHost is a subtype of CardListener, so every
     * host passed in also serves as the card listener.
     */
    val listener: CardListener = listener
    /**
     * This same list instance is handed to the adapter, so any change to it shows only after
     * notifyListChanged or a notifyItemChanged call.
     */
    private val items = ArrayList<MkVarListItem>()
    val dataList: MutableList<MkVarListItem>
        get() = items
    val listView: RecyclerView
    val listAdapter:KrCardAdapter


    /**
     * setName writes this only while it is empty, so the first non-empty name stays.
     */
    var KEY = ""

    /**
     * Created on first use in openElementTools and reused after that; it is moved between parents
     * rather than rebuilt.
     */
    var mktoolerTools: MkVarElementToolsView?=null

    /**
     * Screen point where popup menus open; btnPut sets both from the row's screen position, and
     * btnMore sets only downY.
     */
    var downX = 0f
    var downY = 0f

    init {
        // The layout is attached to this view, so the findViewById calls below search inside it.
        View.inflate(context, R.layout.qr_card_datalist,this)

        listView = findViewById(R.id.listView)

        listView.layoutManager = ILinearLayoutManager()
        listView.itemAnimator?.f = 0
        listView.itemAnimator?.c = 0
        listView.itemAnimator?.d = 0

        listAdapter = KrCardAdapter(R.layout.kz_mk_varlist_item_v, items)
        App.getColor(R.color.back)
        App.getColor(R.color.back2)

        listView.adapter = listAdapter

        // The callback works on the adapter, so drag and swipe gestures act on the same items
        // list.
        val callback:ItemTouchHelper.Callback = SwipeMoveCallback(listAdapter, DpUtils.dp(180), DpUtils.dp(150))
        ItemTouchHelper(callback).attachToRecyclerView(listView)
        listAdapter.bindRecyclerView(listView)
        listView.overScrollMode = View.OVER_SCROLL_NEVER
        listView.setHasFixedSize(true)

        findViewById<View>(R.id.btnHide).setOnClickListener(HideClickListener(this,5))
        findViewById<View>(R.id.btnAdd).setOnClickListener(AddClickListener(this,6))
        listView.addOnItemTouchListener(CardTouchListener(this))
        listAdapter.onItemChildClick = HideListener(this,7)

        // The position indexes items directly, so the adapter's rows must match items one to one.
        listAdapter.onValueChange = { value,position->
            items[position].value = value
        }

        val btnElementTools = findViewById<View>(R.id.btnElementTools)
        btnElementTools.setOnClickListener(
            ElementToolsClickListener(
                this,
                context,
                2
            )
        )

        this.isNestedScrollingEnabled = true

        listAdapter.setAnimationEnable(false)
    }

    /**
     * Removes the element tools button from the layout, so it takes no space, until something sets
     * its visibility again.
     */
    fun hideElementTools(){
        val btnElementTools = findViewById<View>(R.id.btnElementTools)
        btnElementTools.visibility = View.GONE
    }

    /**
     * Offers two choices at downX/downY: choice 0 asks for a name first and choice 1 inserts an
     * unnamed row; both make a type 0 row with vtype c_jian at the given level.
     */
    fun showAddDialog(level:Int,position: Int,before:Boolean){
        DiaUtils.menu(downX,downY,{
            val btnItem = MkVarListItem()
            btnItem.level = level
            btnItem.type = 0
            btnItem.vtype = ENode.c_jian
            when(it){
                0->{
                    val t = App.getString(R.string.变量名)
                    DiaUtils.input(t, t,"") {
                        if(it.trim().isEmpty()){
                            App.toast(R.string.值不可为空)
                            return@input
                        }

                        // Type 2 and type 0 rows are checked for a duplicate name. A blank name is
                        // rejected before this.
                        for(item in items){
                            if(item.type == 2 || item.type == 0){
                                if( item.name == it.trim()){
                                    App.toast(R.string.不可重名)
                                    return@input
                                }
                            }
                        }
                        btnItem.name = it.trim()
                        // A name that passes the blank and duplicate checks is stored trimmed, so
                        // " a " and "a" count as the same name.
                        insertItem(position,btnItem,before)
                    }
                }
                1->{
                    insertItem(position,btnItem,before)
                }
            }
        },App.getString(R.string.变量),App.getString(R.string.脚本))
    }

    /**
     * A position of -1 appends the row at the end; any other value is an index into items.
     */
    fun insertItem(position: Int, btnItem: MkVarListItem, before: Boolean) {
        if(position == -1){
            items.add(btnItem)
        }else{
            var p = position
            // When before is false the row goes after the current row and all deeper rows below
            // it. For levels [A0,B1,C1,D0], position 0 and a new level 0 row, p moves past B and C
            // and stops at D, so the row is inserted at index 3.
            if(!before){
                // 插到当前项及其子项之后
                do {
                    p++
                } while (p < items.size && items[p].level > btnItem.level)
            }
            items.add(p,btnItem)
        }
        notifyListChanged()
    }

    fun setName(t:String){
        if(KEY.isEmpty()) KEY = t
        val ttName = findViewById<TextView>(R.id.ttName)
        ttName?.text = t
    }

    companion object{
        @JvmStatic
        fun openElementTools(card: KrCardData, context: Context) {
            if (card.items.size == 0) {
                DiaUtils.toast(App.getString(R.string.请先定义变量))
                return
            }

            if (card.mktoolerTools == null) {
                card.mktoolerTools = MkVarElementToolsView(context)
            }

            val customList = card.varList

            val tools = card.mktoolerTools!!
            tools.vars = customList
            tools.listener = EditorListener(card)
            if (customList.isNotEmpty()) {
                // 选中有名字的文本变量
                for (item in tools.vars) {
                    if (item.name.isNotEmpty() && item.vtype == ENode.str) {
                        tools.curItem = item
                        tools.ttItemName.text = item.name
                    }
                }
            }
            tools.setUrl(null)
            App.withActivity { activity ->
                val rootView = activity.window.decorView as FrameLayout
                // A view that already has a parent cannot be added again, so it is first detached
                // from wherever it was shown before.
                if (card.mktoolerTools?.parent != null) {
                    (card.mktoolerTools?.parent as ViewGroup).removeView(card.mktoolerTools!!)
                }
                rootView.addView(card.mktoolerTools)
                PageMg.toolsView = card.mktoolerTools
            }
        }

        /**
         * 将平铺列表中 level 层的项收集起来，更深层的项作为上一项的子项，返回结束位置
         */
        @JvmStatic
        fun walkLevel(position: Int, level: Int,list:ArrayList<MkVarListItem>,callback: (ArrayList<MkVarListItem>) -> Unit): Int {
            val list2 = ArrayList<MkVarListItem>()
            var p = position
            while (p < list.size){
                val item = list[p]
                if(item.level == level){
                    list2.add(item)
                    p++
                }else if(item.level < level){
                    callback(list2)
                    return p
                }else{
                    // Deeper rows are collected by a nested walk and become the child list of the
                    // last row at this level. For levels [A0,B1,C1,D0] from 0, B and C go into
                    // A.child, D is added, the callback gets [A,D] and the result is 4. If deeper
                    // rows come before any row at this level, they are added to this level
                    // instead.
                    p = walkLevel(p,level+1,list) { p2 ->
                        if(list2.size == 0){
                            list2.addAll(p2)
                        }else{
                            list2[list2.size - 1].child = p2
                        }
                    }
                }
            }
            callback(list2)
            return p
        }

        @JvmStatic
        fun addToFlatList(list: ArrayList<MkVarListItem>, item: MkVarListItem, floor:Int){
            item.level = floor
            list.add(item)
            if(item.child != null){
                for(it in item.childList){
                    addToFlatList(list,it,floor + 1)
                }
            }
        }

        @JvmStatic
        fun onItemButtonClick(card: KrCardData, view: View, position: Int) {
            val items = card.items
            val item = items[position]

            when(view.id){
                R.id.btnDown->{
                    val e0 = card.listView.findViewHolderForLayoutPosition(position)
                    if(e0 != null){
                        if(e0.itemView.scrollX != 0){
                            e0.itemView.scrollTo(0,0)
                        }
                    }

                    // Looks forward for the next sibling at the same level; reaching a shallower
                    // row first means this is the last child, so nothing moves.
                    for(i in position+1 until items.size){
                        if(items[i].level == item.level){
                            // index stops at the end of the sibling's own subtree, which is where
                            // the moved block belongs.
                            var index = i + 1
                            while(index < items.size){
                                if(items[index].level <= item.level){
                                    break
                                }
                                index++
                            }
                            // The row moves with its deeper rows (those before i). The index is
                            // reduced by their count because the removal shifted the later rows up.
                            // For levels [A0,B0,C1,D0] at position 0, A ends at index 2, giving
                            // [B,C,A,D] so that A lands after B's child C.
                            val moved = items.subList(position, i).toList()
                            items.subList(position, i).clear()
                            items.addAll(index - moved.size, moved)
                            card.notifyListChanged()
                            return
                        }else if(items[i].level < item.level){
                            return
                        }
                    }
                }

                R.id.btnUp->{
                    val e0 = card.listView.findViewHolderForLayoutPosition(position)
                    if(e0 != null){
                        if(e0.itemView.scrollX != 0){
                            e0.itemView.scrollTo(0,0)
                        }
                    }

                    // Looks back for the previous sibling at the same level and puts the block
                    // before it. For levels [A0,B1,C0] with C at 2, index 1 is deeper and skipped,
                    // index 0 matches, and the list becomes [C,A,B].
                    for(i in position - 1 downTo 0){
                        if(items[i].level == item.level){
                            // The row moves with its deeper rows.
                            var end = position + 1
                            while(end < items.size && items[end].level > item.level) end++
                            val moved = items.subList(position, end).toList()
                            items.subList(position, end).clear()
                            items.addAll(i, moved)
                            card.notifyListChanged()
                            return
                        }else if(items[i].level < item.level){
                            return
                        }
                    }
                }

                R.id.btnPut->{
                    // The row's screen position anchors the add menu, and the new row goes before
                    // this row at its level.
                    var e0 = card.listView.findViewHolderForLayoutPosition(position)
                    if(e0 != null){
                        card.downX = e0.itemView.screenX()
                        card.downY = e0.itemView.screenY()
                        if(e0.itemView.scrollX != 0){
                            e0.itemView.scrollTo(0,0)
                        }
                    }
                    card.showAddDialog(item.level,position,true)
                }

                R.id.btnDelete->{
                    val e0 = card.listView.findViewHolderForLayoutPosition(position)
                    if(e0 != null){
                        if(e0.itemView.scrollX != 0){
                            e0.itemView.scrollTo(0,0)
                        }
                    }
                    // Only type 0 rows can be deleted; any other type only shows a message.
                    if(item.type != 0){
                        App.toast(R.string.内置数据不可操作)
                    }else{
                        DiaUtils.confirm(App.getString(R.string.删除确认)) { which ->
                            if(which == 0){
                                if(item.level != 0){
                                    // 从上级的子项中移除
                                    item@ for(i in position - 1 downTo 0){
                                        // The first shallower row above is the parent.
                                        if(card.items[i].level < item.level){
                                            card.items[i].childList.remove(item)
                                            break@item
                                        }
                                    }
                                }
                                // Only the row at position is removed from the flat list; the
                                // refresh shows the new order.
                                card.items.removeAt(position)
                                card.notifyListChanged()
                            }
                        }
                    }
                }

                R.id.btnMore->{
                    // A third option is added only for one exact row name. The menu index is
                    // turned back into its label, and the label is compared, so the choice does
                    // not depend on the option's index.
                    card.downY = view.y
                    val list = arrayListOf(App.getString(R.string.字重名),App.getString(R.string.值调用功能))
                    if(item.name == "源"){
                        list.add("值:源操作")
                    }
                    DiaUtils.menu(card.downX, card.downY, { which ->
                        val s = list[which]
                        when(s){
                            App.getString(R.string.字重名) ->{
                                // The input is stored as typed, including an empty name, and only
                                // this row is redrawn.
                                DiaUtils.input(App.getString(R.string.重命名),"不为空则变量，为空则操作",item.name) {
                                    item.name = it
                                    App.withActivity { card.listAdapter.notifyItemChanged(position) }
                                }
                            }
                            App.getString(R.string.值调用功能) ->{
                                // The chosen function text becomes the value, and vtype is set to
                                // c_jian whatever it was before.
                                card.listener.selectFunction({
                                    item.vtype = ENode.c_jian
                                    item.value = it
                                    App.withActivity { card.listAdapter.notifyItemChanged(position) }
                                }, card.downX, card.downY,item.value)
                            }
                            "值:源操作" ->{
                                // Choosing an entry stores its text as a plain string value with
                                // vtype str.
                                val ml = listOf<String>(
                                    "#取上级源码",
                                    "#UOKHTTP",
                                    "#UJSOUP",
                                    "#UWEB",
                                    "#读上级地址",
                                    "#读上级地址_OKHTTP",
                                    "#读上级地址_JSOUP",
                                    "#读上级地址_WEB"
                                )
                                DiaUtils.menu(card.downX, card.downY, {
                                    item.vtype = ENode.str
                                    item.value = ml[it]
                                    App.withActivity { card.listAdapter.notifyItemChanged(position) }
                                }, *ml.toTypedArray())
                            }
                        }
                    }, *list.toTypedArray())
                }

                R.id.value->{
                    // A c_jian value made only of chained calls opens in the editor as c_e2.
                    // ".get(1).put(2)" matches, but "a.get(1)" does not because it must start with
                    // a dot, and ".abcdef()" does not because the regex allows at most five name
                    // characters.
                    var vt = item.vtype
                    val codeItem = if(vt == ENode.c_jian && item.value.isNotEmpty()) {
                        // The shared system function object is created on first use, because the
                        // regex check below needs it.
                        if(Jian.systemFunction == null){
                            Jian.systemFunction = JianSystemFunctionObject()
                        }
                        // 只由函数调用组成的代码按 E2 处理
                        if(Jian.systemFunction!!.正则比较(item.value, "^(\\.[a-zA-Z_][a-zA-Z0-9_]{0,4}\\(.*?\\))+$")) {
                            CodeItem(ENode.c_e2,item.value   )
                        }else{
                            CodeItem(vt,item.value)
                        }
                    }else{
                        CodeItem(vt,item.value)
                    }
                    // The editor result replaces both value and vtype, so the editor can change
                    // the type, for example from c_e2 back to c_jian.
                    card.listener.showCoder(codeItem,null) {
                        item.value = it.value
                        item.vtype = it.vtype
                        App.withActivity { card.listAdapter.notifyItemChanged(position) }
                    }
                }
            }
        }

        @JvmStatic
        fun buildItemList(node:ARRNode, list:MutableList<MkVarListItem>):ArrayList<MkVarListItem>{
            val rList = ArrayList<MkVarListItem>()
            for(n in node.datas){
                if(n is EONJNode){
                    var name = n.name
                    var item:MkVarListItem? = null
                    elit@ for(it in list){
                        if(it.name == name){
                            // The loop breaks right after this removal, so the list is not
                            // iterated again after it changes.
                            list.remove(it)
                            item = toItem(n,it).also { it2->
                                it2.type = it.type
                            }
                            break@elit
                        }
                    }
                    if(item == null){
                        item = toItem(n,null)
                    }
                    rList.add(item!!)
                }else{
                    val item = MkVarListItem()
                    item.vtype = n.nodeType()
                    item.value = Jian.toDisplayText(n)
                    rList.add(item)
                }
            }
            rList.addAll(list)
            return rList
        }

        @JvmStatic
        fun toNode(item: MkVarListItem,child:Boolean = false): Node? {
            when {
                !child && item.hasChild() -> {
                    val forx = FORX()
                    forx.left = toNode(item, true)
                    for(it in item.childList){
                        val n:Node? = if(it.hasChild()){
                            toNode(it)
                        }else{
                            toNode(it,false)
                        }
                        if(n != null){
                            if(it.name.isNotEmpty()){
                                forx.right.add(EONJNode(it.name,n))
                            }else{
                                forx.right.add(n)
                            }
                        }
                    }
                    return forx
                }
                item.vtype == ENode.c_jian -> return E3Node(item.value)
                item.vtype == ENode.num -> {
                    // Text that is no number counts as zero.
                    val number: Number = (if(item.value.contains(".")) item.value.toDoubleOrNull() else item.value.toIntOrNull()) ?: 0
                    return NumNode(number)
                }
                item.vtype == ENode.boolean_ -> {
                    // Only the exact text "真" or a case-insensitive "true" gives true; any other
                    // text gives false.
                    return BooleanNode(item.value == "真" || item.value.equals("true",true))
                }
                item.vtype == ENode.c_js -> return JsNode(item.value)
                item.vtype == ENode.c_e2 -> return E2Node(item.value)
                else -> return StrNode(item.value)
            }
        }

        @JvmStatic
        fun toItem(node: EONJNode,item:MkVarListItem?):MkVarListItem{
            val i = MkVarListItem()
            i.name = node.name

            i.vtype = node.value?.nodeType() ?: ENode.value

            if(node.value is FORX){
                val fx = node.value as FORX

                i.value = Jian.toDisplayText(fx.left ?: E3Node(""))
                i.vtype = (fx.left ?: E3Node("")).nodeType()

                val it = ARRNode()
                it.datas.addAll(fx.right.datas)
                i.child = buildItemList(it,item?.childList ?: ArrayList())

                for(j in i.childList){
                    // Only direct children get a level here; callers such as loadNode run
                    // flattenTree, which sets every level again.
                    j.level = if(item != null) item.level + 1 else 1
                }
            }else{
                i.value = Jian.toDisplayText(node.value ?: E3Node(""))
            }

            return i
        }
    }

    fun loadNode(node:ARRNode){
        // Top-level rows are kept so buildItemList can match them by name, keeping their type and
        // holding on to rows the node does not contain.
        val oldItemList = ArrayList<MkVarListItem>()
        for(it in items){
            if(it.level == 0){
                oldItemList.add(it)
            }
        }
        items.clear()
        items.addAll(buildItemList(node,oldItemList))

        flattenTree()
    }

    /**
     * Only top-level rows are written; children are already inside their parents' FORX nodes from
     * toNode.
     */
    fun buildNode():ARRNode{
        val run = ARRNode()

        for(item in varList){
            val n = toNode(item) ?: continue
            if(item.name.isNotEmpty()){
                run.put(EONJNode(item.name,n))
            }else{
                run.put(n)
            }
        }

        return run
    }

    private val varList:ArrayList<MkVarListItem>
        get() {
            val list = ArrayList<MkVarListItem>()
            walkLevel(0,0,items){
                list.addAll(it)
            }
            return list
        }

    /**
     * Only level 0 rows and their child lists make it into the new list. A deeper row that is not
     * in any child list is dropped, and every level is recomputed from depth.
     */
    fun flattenTree(){
        val list = ArrayList<MkVarListItem>()
        val f1 = items
        for(i in f1){
            if(i.level == 0){
                addToFlatList(list,i,0)
            }
        }
        f1.clear()
        f1.addAll(list)
        notifyListChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun notifyListChanged(){
        App.withActivity { listAdapter.notifyDataSetChanged() }
    }

    val varNames:List<NVarNode>
        get() {
            val list = ArrayList<NVarNode>()
            for(item in items){
                if(item.level == 0 && item.name.length>0){
                    list.add(NVarNode().also { it.name = item.name })
                }
            }
            return list
        }

}
