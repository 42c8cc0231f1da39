/*
 * Edits a list of variables and script rows as a flat, indented list inside a card view, and
 * converts between that list and an EONArray. Rows sit in dataList in display order, each with a
 * level, and a row's deeper rows directly after it form its subtree. The menu actions insert, move
 * or remove rows so that a subtree stays together. varList rebuilds a tree from the flat list with
 * getChild, and toEONArray turns that tree into EON values. setData goes the other way: it merges
 * an incoming EONArray with the current root rows by name, then flattens the result through
 * refreshList. Edits from dialogs write straight into the row objects and then refresh the
 * adapter.
 */
package cn.obsavan.apps.extend.mk

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coder.CodeData

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.eon.eonobj.ForVarObj
import cn.obsavan.apps.extend.eon.eonobj.EonJs
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.JianObj
import cn.obsavan.apps.extend.kr.mk.MkItemClickListener
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.e2ElementEqTools.MkVarElementToolsView
import cn.obsavan.page.ivue.listview.utils.ILinearLayoutManager
import cn.obsavan.utils.ViewPosition

import com.tugoubutu.liulanqi.R

@SuppressLint("ViewConstructor")
class QrCardData(context: Context, val listener: ItemActionListener) : LinearLayout(context) {
    /**
     * Rows in display order. Nesting is expressed only by each row's level, so any change must
     * keep a row's deeper rows right after it.
     */
    val dataList: MutableList<MkVarListItem> = ArrayList()
    val listView: RecyclerView
    val listAdapter: QrEvAttrAdapter
    /**
     * Screen position that anchors the pop-up menus. downX follows the latest touch on the list,
     * and downY is taken from the row view when its menu opens.
     */
    var downX = 0f
    var downY = 0f

    /**
     * Created on the first use of the element tools button and then reused. It is moved into the
     * activity's decor view each time.
     */
    var mktoolerTools: MkVarElementToolsView? = null
    /**
     * Tree view of dataList, built anew on every read: the top-level rows in order, each holding
     * its deeper rows as children through getChild.
     */
    private val varList: ArrayList<MkVarListItem>
        get() {
        val list = ArrayList<MkVarListItem>()
        getChild(dataList,0,0) {
            list.addAll(it)
        }
        return list
    }
    init {
        inflate(context, R.layout.qr_card_datalist,this)
        listView = findViewById(R.id.listView)
        (findViewById<View>(R.id.btnElementTools)).setOnClickListener {
            // With no rows there are no variables to offer, so only a message is shown.
            if (dataList.size == 0){
                DiaUtils.showMessage(App.getString(R.string.请先定义变量))
                return@setOnClickListener
            }
            if (mktoolerTools == null){
                mktoolerTools = MkVarElementToolsView(context)
            }
            // A fresh tree is built on each click, so the tools view gets the current rows.
            val vars = varList
            val tools = mktoolerTools!!
            tools.vars = vars
            tools.listener = VarToolsListener(this)
            // the last named text variable becomes the selected one
            if (vars.isNotEmpty()) {
                for (item in tools.vars) {
                    if (item.name.isNotEmpty() && item.valueType == 0) {
                        tools.selectedItem = item
                        tools.ttItemName.text = item.name
                    }
                }
            }
            tools.setUrl(null)
            // The tools view is detached from any previous parent first, because a view cannot be
            // added while it still has one.
            App.withActivity {
                val view = it.window.decorView as FrameLayout
                if (mktoolerTools?.parent != null){
                    val vg = mktoolerTools?.parent as ViewGroup
                    vg.removeView(mktoolerTools!!)
                }
                view.addView(mktoolerTools)
                PageMg.toolsView = mktoolerTools
            }
        }

        listView.layoutManager = ILinearLayoutManager(context)
        listView.itemAnimator?.f = 0L
        listView.itemAnimator?.c = 0L
        listView.itemAnimator?.d = 0L
        listAdapter = QrEvAttrAdapter(R.layout.kz_mk_varlist_item_v,dataList)
        listView.adapter = listAdapter
        listAdapter.k(listView)
        listView.overScrollMode = OVER_SCROLL_NEVER
        findViewById<View>(R.id.btnHide).setOnClickListener {
            visibility = View.GONE
        }
        findViewById<View>(R.id.btnAdd).setOnClickListener {

            // Position -1 makes insertItem append the new root-level row at the end.
            addItem(ROOT_LEVEL,-1,false)
        }


        // Records the raw X of each touch the list sees and returns false, so scrolling and clicks
        // are unaffected. The value anchors the menus.
        val listener = object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                downX = e.rawX
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }
        }

        listView.addOnItemTouchListener(listener)


        listAdapter.i = MkItemClickListener(this, 2)
        listAdapter.k = { _, view, position ->
            showItemMenu(view, position)
        }
        // Values typed into a row are written back to the row object at that adapter position.
        listAdapter.onValueChange = { v,  i->
            dataList[i].value = v
        }





    }


    /**
     * Offers a choice of a named variable or an unnamed script row. Both start as type 0 with
     * value type 5 at the given level, and insertItem places them using the same position and
     * isInsert flag.
     */
    fun addItem(level:Int,position:Int,isInsert:Boolean){
        val dt = arrayOf(App.getString(R.string.变量),App.getString(R.string.脚本))
        DiaUtils.showListMenu(downX, downY, {
            var item = MkVarListItem()
            item.level = level
            item.type = 0
            item.valueType = 5
            when (it) {
                0 -> {
                    DiaUtils.input(
                        App.getString(R.string.变量名)
                    ) {
                        // Names are trimmed; an empty name is rejected, as is one already used by
                        // a type 2 or type 0 row.
                        val title = it.trim()
                        if (title.isEmpty()) {
                            App.toast(R.string.值不可为空)
                            return@input
                        }
                        for (item in dataList) {
                            if ((item.type == 2 || item.type == 0)
                                && item.name == title
                            ) {
                                App.toast(R.string.不可重名)
                                return@input
                            }
                        }
                        item.name = title
                        insertItem(position, item,isInsert)
                    }
                }
                1 -> {
                    // A script row gets no name, so toEONArray puts its value without a key.
                    insertItem(position, item,isInsert)
                }
            }
        }, *dt)
    }

    /**
     * Builds the row menu and dispatches on the chosen label text rather than its index. This
     * keeps the extra option inserted at index 5 for a row named 源 from shifting the other
     * choices.
     */
    private fun showItemMenu(view: View, i: Int) {
        downY = ViewPosition.getY(view).toFloat()
        val item = dataList[i]
        val items = mutableListOf(App.getString(R.string.添加操作), App.getString(R.string.插入操作),
            App.getString(R.string.上移), App.getString(R.string.下移),App.getString(R.string.字重名), App.getString(R.string.值编辑),App.getString(R.string.值调用功能),App.getString(R.string.值类型), App.getString(R.string.删除)
        )
        if (item.name == "源") {
            items.add(5, "值:源操作")
        }
        DiaUtils.showListMenu(downX, downY , {
            when (items[it]) {
                App.getString(R.string.添加操作) -> addItem(item.level,i,false)
                App.getString(R.string.插入操作) -> addItem(item.level,i,true)
                // Searches upward for the previous row at the same level and gives up at a
                // shallower row, since that row is the parent. With levels [0,1,0] and i = 2, p =
                // 1 is deeper and skipped, p = 0 matches, and the row moves with its subtree to
                // index 0. Because p is below i, removing first does not shift the target.
                App.getString(R.string.上移) -> {
                    var isIn =false
                    for (p in i - 1 downTo 0) {
                        if (dataList[p].level == item.level) {
                            val moved = removeWithChildren(i)
                            isIn = true
                            dataList.addAll(p, moved)
                            break
                        } else if (dataList[p].level < item.level) {
                            break
                        }
                    }
                    if (isIn) notifyDataChanged()
                }
                // Mirrors the upward move: it looks for the next sibling and stops at a shallower
                // row.
                App.getString(R.string.下移) -> {
                    for (p in i + 1 until dataList.size) {
                        if (dataList[p].level == item.level) {
                            // Skips the sibling's deeper rows so the item lands after that whole
                            // subtree, taking its own deeper rows along; pos - moved.size allows for
                            // the removal at i shifting later rows up. With levels [1,1,2,1] and i = 0, pos is 3 and the item is
                            // reinserted at 2, after the child.
                            var pos = p + 1
                            while (pos < dataList.size) {
                                if (dataList[pos].level <= item.level) {
                                    break
                                }
                                pos++
                            }
                            val moved = removeWithChildren(i)
                            dataList.addAll(pos - moved.size, moved)
                            notifyDataChanged()
                            break
                        } else if (dataList[p].level < item.level) {
                            break
                        }
                    }
                }
                App.getString(R.string.字重名) -> {
                    // Renaming sets the name as given, without the trim, empty and duplicate
                    // checks that addItem applies.
                    DiaUtils.showInputWithText(App.getString(R.string.重命名),"不为空则变量，为空则操作",item.name) {
                        item.name = it
                        notifyItemChanged(i)
                    }
                }
                App.getString(R.string.值编辑) -> {
                    showCoder(i)
                }
                App.getString(R.string.值调用功能) -> {
                    // The chosen function replaces the value, and the value type is reset to 5.
                    listener.selectFunction(downX,downY,item.value) {
                        item.valueType = 5
                        item.value = it
                        notifyItemChanged(i)
                    }
                }
                App.getString(R.string.值类型) -> {
                    // The three labels map by position to value types 5, 6 and 0.
                    DiaUtils.showListMenu(downX, downY ,{a->
                        when (a) {
                            0 -> {
                                item.valueType = 5
                            }
                            1 -> {
                                item.valueType = 6
                            }
                            2 -> {
                                item.valueType = 0
                            }
                        }
                        notifyItemChanged(i)
                    },"E3","JS",App.getString(R.string.文本))
                }
                "值:源操作" -> {
                    val dt = listOf("#取上级源码","#UOKHTTP","#UJSOUP","#UWEB","#读上级地址","#读上级地址_OKHTTP","#读上级地址_JSOUP","#读上级地址_WEB")
                    // Picking a preset stores its text as the value, with value type 0.
                    DiaUtils.showListMenu(downX,downY, {index->
                        item.valueType = 0
                        item.value = dt[index]
                        notifyItemChanged(i)
                    },*dt.toTypedArray())
                }
                // Only rows of type 0 can be deleted; any other row gets a toast and the menu
                // closes.
                App.getString(R.string.删除) -> {
                    if (item.type != 0) {
                        App.toast(R.string.内置数据不可操作)
                        return@showListMenu
                    }
                    DiaUtils.confirm(App.getString(R.string.删除确认)) {
                        // The removal runs only when the confirm callback passes 0.
                        if (it == 0) {
                            // detach the item from the nearest preceding parent
                            if (item.level != 0) {
                                for (p in i - 1 downTo 0) {
                                    // The first shallower row above is the parent.
                                    if (dataList[p].level < item.level) {
                                        dataList[p].childList.remove(item)
                                        break
                                    }
                                }
                            }
                            dataList.removeAt(i)
                            notifyDataChanged()
                        }
                    }
                }
            }
        }, *items.toTypedArray())
    }
    /**
     * isInsert puts the item at position, before that row; otherwise it goes after that row's
     * subtree, and position -1 appends it. For levels [0,1,1,0], position 0 and a level 0 item,
     * the scan passes indices 1 and 2 and inserts at 3.
     */
    fun insertItem(position:Int,item: MkVarListItem,isInsert: Boolean){
        if (position != -1){
            if (isInsert){
                dataList.add(position,item)
            } else {
                // place after the item at position and all of its deeper children
                var pos = position + 1
                while (pos < dataList.size) {
                    if (dataList[pos].level <= item.level) {
                        break
                    }
                    pos++
                }
                dataList.add(pos,item)
            }
        } else {
            dataList.add(item)
        }
        notifyDataChanged()
    }

    /** Removes the row at [i] with its deeper rows and returns them in order. */
    private fun removeWithChildren(i: Int): List<MkVarListItem> {
        var end = i + 1
        while (end < dataList.size && dataList[end].level > dataList[i].level) end++
        val rows = ArrayList(dataList.subList(i, end))
        // The rows are copied first because clear on the subList view removes them from dataList
        // itself.
        dataList.subList(i, end).clear()
        return rows
    }

    /** Collects the items of [level] starting at [i], nesting deeper items as children; returns the index where it stopped. */
    fun getChild(list: List<MkVarListItem>, i:Int,level:Int,l: (list:ArrayList<MkVarListItem>)-> Unit):Int{
        var iPos = i
        val nList = ArrayList<MkVarListItem>()
        // For rows A,B,C,D with levels [0,1,1,0] at level 0, A is added. B starts a level 1 call
        // that collects B and C, stops at D, sets A.child to [B,C] and returns 3. D is then added,
        // and l receives [A,D].
        while (iPos < list.size){
            val item = list[iPos]
            when {
                item.level == level -> {
                    nList.add(item)
                    iPos++
                }
                item.level < level -> {
                    l(nList)
                    return iPos
                }
                item.level > level -> {
                    val pos = getChild(list,iPos,level + 1) {
                        // Deeper rows with no earlier row at this level are lifted into this
                        // level's list instead of being attached as children.
                        if (nList.size == 0){
                            nList.addAll(it)
                        } else {
                            nList[nList.size - 1].child = it
                        }
                    }
                    iPos = pos
                }
            }
        }
        // Reaching the end reports the collected list, just as a shallower row would.
        l(nList)
        return iPos
    }

    fun setToolsHidden(hidden: Boolean) {
        findViewById<View>(R.id.btnElementTools).visibility = if (hidden) View.GONE else View.VISIBLE
    }
    /**
     * Only the root rows of the current list are kept for matching. Deeper rows are dropped here
     * and come back only through their parents' children when refreshList flattens.
     */
    fun setData(array: EONArray) {
        val linlist = mutableListOf<MkVarListItem>()
        for (a in dataList){
            if (a.level == ROOT_LEVEL){
                linlist.add(a)
            }
        }
        dataList.clear()


        dataList.addAll(mergeItems(array, linlist))
        refreshList()
    }
    /**
     * Appends without notifying the adapter.
     */
    fun addData(item: MkVarListItem) {
        dataList.add(item)
    }

    /**
     * Each top-level row becomes one entry: a JianObj keyed by its name when it has one, otherwise
     * the bare value. Rows whose value converts to null are skipped.
     */
    fun toEONArray(): EONArray {
        val vars = varList


        val eArray = EONArray()
        for (item in vars) {
            val value = toEONValue(item, false) ?: continue
            if (item.name.isNotEmpty()) {
                eArray.put(JianObj(item.name, value))
            } else {
                eArray.put(value)
            }
        }
        return eArray
    }

    /**
     * Leaves, and the row itself when isIn is true, convert by value type: 5 to EonE3, 6 to EonJs,
     * 1 to a boolean, 3 to Int, 4 to Float, and any other type to the raw text. A row with
     * children becomes a ForVarObj: its v is the row's own converted value, and chile holds each
     * child, keyed by name when named.
     */
    fun toEONValue(item: MkVarListItem, isIn: Boolean): Any? {
        if (isIn || !item.hasChild()) {
            return when (item.valueType) {
                5 -> EonE3(item.value)
                6 -> EonJs(item.value)
                1 -> if (item.value.length == 1 && item.value == "真" || item.value == "true") true else false
                3 -> {
                    // Text that is not a whole number is treated as 0.
                    item.value.toIntOrNull() ?: 0
                }
                4 -> item.value.toFloat()
                else -> item.value
            }
        } else {
            val varObject = ForVarObj()
            // Passing true converts this row's own value without recursing into its children
            // again.
            varObject.v = toEONValue(item, true)
            varObject.chile = EONArray()
            for (citem in item.childList) {
                if (citem.hasChild()) {
                    val obj = toEONValue(citem, isIn)
                    if (citem.name.isNotEmpty()) {
                        varObject.chile?.put(JianObj(citem.name,obj))
                    } else {
                        varObject.chile?.put(toEONValue(citem, isIn))
                    }
                } else {
                    val value = toEONValue(citem,false) ?: continue
                    if (citem.name.isNotEmpty()) {
                        varObject.chile?.put(JianObj(citem.name, value))
                    } else {
                        varObject.chile?.put(value)
                    }
                }
            }
            return varObject
        }
    }
    fun setName(t:String){
        val view = findViewById<TextView>(R.id.ttName)
        view?.text = t
    }

    /**
     * Builds a row from a named EON entry. parent is the existing row with the same name, if there
     * is one, and its children are matched against the entry's children.
     */
    fun createItem(dt: JianObj,parent:MkVarListItem?):MkVarListItem{
        val item = MkVarListItem()
        item.name = dt.name
        item.valueType = EONObject.typeCode(dt.value ?: "")
        val v = dt.value
        // Type 9 is a ForVarObj: the row takes the value of its v (an empty EonE3 if null), and
        // its children are merged against the matched parent's children.
        if (item.valueType == 9){
            val rv = v as ForVarObj
            val rvV = rv.v?: EonE3("")
            item.value = EONObject.valueToString(rvV)
            item.valueType = EONObject.typeCode(rvV)
            item.child = mergeItems(rv.chile!!, parent?.childList ?: ArrayList())
            // Only the direct children get a level here. flattenItem assigns levels from depth
            // again when the rows are flattened.
            item.childList.forEach {
                it.level = (parent?.level ?: 0) + 1
            }
        } else {
            item.value = EONObject.valueToString(v ?: EonE3())
        }
        return item
    }
    /**
     * Pairs named entries of array with rows of dataList by name. A match is removed from the list
     * so it pairs only once, and the new row keeps its type, while unnamed entries become unnamed
     * rows. Rows still left are appended unchanged, so existing rows missing from array survive.
     * The parameter shadows the field and is consumed by this call.
     */
    fun mergeItems(array: EONArray, dataList: MutableList<MkVarListItem>):MutableList<MkVarListItem> {
        val arr = mutableListOf<MkVarListItem>()
        for (dt in array.datas){
            if (dt is JianObj){
                var isSet = false
                val it = dataList.iterator()
                while (it.hasNext()){
                    val v = it.next()
                    if (v.name == dt.name) {
                        dataList.remove(v)
                        val item = createItem(dt, v)
                        item.type = v.type
                        arr.add(item)
                        isSet = true
                        break
                    }
                }
                if (!isSet) {
                    val item = createItem(dt, null)
                    arr.add(item)
                }
            } else {
                val item = MkVarListItem()
                item.valueType = EONObject.typeCode(dt)
                item.value = EONObject.valueToString(dt)
                arr.add(item)
            }
        }
        val it = dataList.iterator()
        while (it.hasNext()){
            val v = it.next()
            arr.add(v)
        }
        return arr
    }
    /**
     * Writes the subtree depth-first, setting each row's level from its depth. Children are walked
     * only when child is non-null.
     */
    fun flattenItem(list: MutableList<MkVarListItem>, item: MkVarListItem, level: Int) {
        item.level = level
        list.add(item)
        if (item.child != null) {
            for (i in item.childList){
                flattenItem(list,i,level+1)
            }
        }

    }

    /**
     * Rebuilds dataList from its level 0 rows and their child trees. Rows at other levels are
     * dropped and reappear only through a parent's children, so a root A with child [B] gives [A
     * at 0, B at 1].
     */
    fun refreshList(){
        val list = ArrayList<MkVarListItem>()
        dataList.forEach {
            if (it.level == 0) {
                flattenItem(list,it,0)
            }
        }
        dataList.clear()
        dataList.addAll(list)
        notifyDataChanged()
    }

    /**
     * Structural changes redraw the whole list, while value edits go through notifyItemChanged for
     * a single row; both run inside App.withActivity.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun notifyDataChanged(){
        App.withActivity {
            listAdapter.notifyDataSetChanged()
        }
    }
    fun notifyItemChanged(pos: Int) {
        App.withActivity {
            listAdapter.d(pos)
        }
    }

    /**
     * Hands the row's value type and text to the listener's code editor, then writes both back
     * from the edited result.
     */
    fun showCoder(i: Int) {
        val item = dataList[i]
        listener.editCode(CodeData(item.valueType, item.value)) {
            item.value = it.value
            item.valueType = it.valueType
            notifyItemChanged(i)
        }
    }
    companion object {
        /**
         * Level of top-level rows. refreshList and varList's call to getChild use the literal 0
         * for the same level.
         */
        const val ROOT_LEVEL = 0
    }
}
