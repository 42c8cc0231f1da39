/*
 * Edits a tree of named variables shown as a flat RecyclerView list, where each row's level gives
 * its depth and a row's descendants follow it directly. Rows are MkVarListItem objects:
 * flattenItem turns a tree into this list, and collectLevel rebuilds the tree from it through each
 * row's child field. Row buttons delete, insert, move and rename rows by walking levels backward
 * or forward, then refresh the adapter. loadUserData merges an EONArray into the current top-level
 * rows, and toEonArray converts the rebuilt tree back into EON values by valueType code. The last
 * touch position, kept in downX and downY, places the popup menus.
 */
package cn.obsavan.apps.extend.kr.mk_card

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import cn.obsavan.toolutils.listview.ListAdapter
import app.script.ast.VarDecl2

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.E2Obj
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.eon.eonobj.EonJs
import cn.obsavan.apps.extend.eon.eonobj.EonK2V
import cn.obsavan.apps.extend.eon.eonobj.ForVarObj
import cn.obsavan.apps.extend.kr.editor.CodeEditResult
import cn.obsavan.apps.extend.mk.MKEditHost
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.e2ElementEqTools.MkVarElementToolsView
import cn.obsavan.utils.ViewUtils
import cn.obsavan.toolutils.isEmpty
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import cn.obsavan.utils.DimenUtils

import com.tugoubutu.liulanqi.R

import cn.obsavan.utils.recycler_adapter_touchhelper.DragSwipeCallback

import java.util.regex.Pattern

/**
 * Owns dataList, which is both the adapter's backing list and the only copy of the tree order, so
 * every edit must keep each subtree contiguous after its parent row.
 */
@SuppressLint("ViewConstructor")
/**
 * 此类是变量，保存标签的视图（用户自定义字段）
 */

class KrCardData(context: Context, val listener: MKEditHost) : LinearLayout(context) {

    /**
     * Flat rows in display order; a row at level n belongs to the nearest earlier row whose level
     * is lower than n.
     */
    val dataList = mutableListOf<MkVarListItem>()
    val listView: RecyclerView
    val listAdapter: MkVarListAdapter
    /**
     * Holds the first non-empty name passed to setName and is not replaced by later calls.
     */
    var KEY = ""

    init {
        inflate(context, R.layout.qr_card_datalist, this)

        listView = findViewById(R.id.listView)
        // Animation durations are set to zero, so the full-list refreshes done by
        // notifyDataChanged redraw at once.
        listView.layoutManager = ILinearLayoutManager(context)
        (listView.itemAnimator)?.changeDuration = 0
        (listView.itemAnimator)?.addDuration = 0
        (listView.itemAnimator)?.removeDuration = 0

        // The adapter shares dataList itself, so changes to the list show up only after one of the
        // notify methods runs.
        listAdapter = MkVarListAdapter(R.layout.kz_mk_varlist_item_v, dataList)
        listView.adapter = listAdapter


        // Drag handling is attached here, but swipe is turned off further down with
        // setSwipeEnabled(false).
        val touchHelper =
            ItemTouchHelper(DragSwipeCallback(listAdapter, DimenUtils.dp(180), DimenUtils.dp(150)))
        touchHelper.attachToRecyclerView(listView)

        listAdapter.bindToRecyclerView(listView)

        listView.overScrollMode = OVER_SCROLL_NEVER
        listView.setHasFixedSize(true)

        findViewById<View>(R.id.btnHide).setOnClickListener(this::onOpen)
        findViewById<View>(R.id.btnAdd).setOnClickListener(this::onAddClick)

        listView.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener
            {
            override fun onTouchEvent(rv: RecyclerView, event: MotionEvent) {
            }

            // Records the raw x of every touch without consuming it, so later popups can open near
            // where the user last touched.
            override fun onInterceptTouchEvent(rv: RecyclerView, event: MotionEvent): Boolean {
                downX = event.rawX
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }

        })

        listAdapter.onItemChildClickListener = ListAdapter.ItemChildClickListener { adapter, view, position ->
            this@KrCardData.onItemChildClick(adapter, view, position)
        }

        // Writes values edited inside a row straight into the matching dataList entry.
        listAdapter.valueSetter = { value, position ->
            dataList[position].value = value
        }

        findViewById<View>(R.id.btnElementTools).setOnClickListener { view ->
            this@KrCardData.onElementToolsClick(context, view)
        }

        isNestedScrollingEnabled=true
        listAdapter.setSwipeEnabled(false)


        KEY = ""
    }

    /**
     * Dispatches row button clicks. Every branch that rearranges rows first scrolls a slid row
     * view back to x 0, so a reused view does not stay offset.
     */
    private fun onItemChildClick(adapter: ListAdapter, view: View, position: Int) {
        val itemInfo = dataList[position]

        when (view.id) {
            R.id.btnDelete -> {
                listView.findViewHolderForLayoutPosition(position)?.let {
                    if (it.itemView.scrollX != 0) {
                        it.itemView.scrollTo(0, 0)
                    }
                }
                // Only rows of type 0 can be deleted; any other type is refused with a message.
                if (itemInfo.type != 0) {
                    App.echoResId(R.string.内置数据不可操作)
                    return
                }
                DiaUtils.showConfirmDialog(App.getString2(R.string.删除确认)) {
                    // The dialog passes 0 for confirm; any other value cancels.
                    if (it != 0) return@showConfirmDialog
                    // 删除当前项和子列表
                    if (itemInfo.level != 0) {
                        for (i in position - 1 downTo 0) {
                            if (dataList[i].level < itemInfo.level) {
                                dataList[i].getChildList().remove(itemInfo)
                                break
                            }
                        }
                    }
                    // end moves past every following row with a deeper level, so the whole subtree
                    // goes. Example: levels 0,1,2,1,0 with position 1 give end 3, which removes
                    // rows 1 and 2.
                    var end = position + 1
                    while (end < dataList.size && dataList[end].level > itemInfo.level) {
                        end++
                    }
                    dataList.subList(position, end).clear()
                    notifyDataChanged()
                }
            }
            R.id.btnPut -> {
                listView.findViewHolderForLayoutPosition(position)?.apply {
                    // The row's screen position anchors the add menu. Because qian is true, the
                    // new row is inserted before this row at the same level.
                    downX = ViewUtils.getOnScreenX(itemView)
                    downY = ViewUtils.getOnScreenY(itemView)
                    if (itemView.scrollX != 0) {
                        itemView.scrollTo(0, 0)
                    }
                }

                showAddDialog(itemInfo.level, position, true)
            }
            R.id.btnUp -> {
                listView.findViewHolderForLayoutPosition(position)?.let {
                    if (it.itemView.scrollX != 0) {
                        it.itemView.scrollTo(0, 0)
                    }
                }
                // Walks back to the previous sibling (same level) and moves only this row to that
                // index. Reaching a lower level means the parent was found, so there is no earlier
                // sibling and nothing moves.
                for (i in position - 1 downTo 0) {
                    when {
                        dataList[i].level == itemInfo.level -> {
                            dataList.removeAt(position)
                            dataList.add(i, itemInfo)
                            notifyDataChanged()
                            break
                        }
                        dataList[i].level < itemInfo.level -> {
                            break
                        }
                    }
                }
            }
            R.id.btnDown -> {
                listView.findViewHolderForLayoutPosition(position)?.let {
                    if (it.itemView.scrollX != 0) {
                        it.itemView.scrollTo(0, 0)
                    }
                }
                for (i in position + 1 until dataList.size) {
                    when {
                        dataList[i].level == itemInfo.level -> {
                            // last becomes the index just after the next sibling's subtree.
                            // Insertion uses last - 1 because removing the row first shifts every
                            // later index down by one.
                            var last = i + 1
                            while (last < dataList.size) {
                                if (dataList[last].level <= itemInfo.level) {
                                    break
                                }
                                last++
                            }

                            dataList.removeAt(position)
                            // Example: levels 0(pos 0),1,0,1,1,0 give sibling i=2 and last=5.
                            // After the removal the row is inserted at 4, after the sibling's
                            // children and before the next top-level row.
                            dataList.add(last - 1, itemInfo)
                            notifyDataChanged()
                            break
                        }
                        dataList[i].level < itemInfo.level -> {
                            break
                        }
                    }
                }
            }
            R.id.btnMore -> {
                downY = ViewUtils.getY(view)
                val ds = arrayListOf(App.getString2(R.string.字重名),App.getString2(R.string.值调用功能))
                // The extra source-operation choice is offered only for a row named "源".
                if (itemInfo.name == "源") {
                    ds += "值:源操作"
                }
                DiaUtils.showChoiceStrings(x = downX, downY, { index ->
                    val argStr = ds[index]
                    when {
                        argStr == App.getString2(R.string.字重名) ->
                            DiaUtils.showInputWithText(App.getString2(R.string.重命名), "不为空则变量，为空则操作", itemInfo.name) {
                                itemInfo.name = it
                                notifyItemChanged(position)
                            }
                        argStr == App.getString2(R.string.值调用功能) -> {
                            listener.showTextInput(downX,downY,itemInfo.value){
                                // Choosing value-call stores the text as valueType 5, which
                                // toEonValue turns into an EonE3.
                                itemInfo.valueType = 5
                                itemInfo.value = it
                                notifyItemChanged(position)
                            }
                        }
                        argStr == "值:源操作" -> {
                            // A source operation sets valueType 0, so the chosen entry is exported
                            // as a plain string.
                            val ls = listOf("#取上级源码","#UOKHTTP","#UJSOUP","#UWEB","#读上级地址","#读上级地址_OKHTTP","#读上级地址_JSOUP","#读上级地址_WEB")
                            DiaUtils.showChoiceStrings(x = downX, downY, { index ->
                                itemInfo.valueType = 0
                                itemInfo.value = ls[index]
                                notifyItemChanged(position)
                            }, *ls.toTypedArray())
                        }
                    }

                }, *ds.toTypedArray())

            }
            R.id.value -> {
                val itemV = dataList[position]
                // A type 5 value made only of chained calls such as ".ab(1).c(x)" opens in the
                // editor as type 12. "foo()" does not match, because every segment must start with
                // a dot and a name of at most five characters.
                val editResult = if(itemV.valueType== 5){
                    val code = itemV.value
                    // 形如 .xx(...) 的链式写法按类型 12 编辑
                    var isChain = false
                    if (!isEmpty(code)) {
                        val regex = "^(\\.[a-zA-Z_][a-zA-Z0-9_]{0,4}\\(.*?\\))+$"
                        isChain = if (code == regex) {
                            true
                        } else {
                            try {
                                if (!isEmpty(code) && !isEmpty(regex))
                                    // The pattern is anchored with ^ and $, so find() succeeds
                                    // only when the whole value matches.
                                    Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(code).find()
                                else false
                            } catch (e: Exception) {
                                e.printStackTrace()
                                false
                            }
                        }
                    }
                    CodeEditResult(if (isChain) 12 else itemV.valueType, itemV.value)
                }else
                    CodeEditResult(itemV.valueType,itemV.value)
                // Whatever type the editor returns replaces valueType, so a chain edited as 12 is
                // stored as 12 and later exported as E2Obj.
                listener.showEditor(editResult, null) {
                    itemV.value = it.code
                    itemV.valueType = it.index
                    notifyItemChanged(position)
                }
            }
        }
    }

    var downX = 0f
    var downY = 0f

    var mktoolerTools : MkVarElementToolsView? = null

    private fun onElementToolsClick(context: Context, view: View){
        // The tools view needs at least one defined variable.
        if (dataList.size == 0) {
            DiaUtils.showMessage(App.getString2(R.string.请先定义变量))
            return
        }

        // A single tools view is created once and reused, and its listener is replaced on every
        // open.
        if (mktoolerTools == null)
            mktoolerTools = MkVarElementToolsView(context)

        val vars = getVarList()
        mktoolerTools!!.vars = vars
        // Back from the tools view hands the edited tree over; the rows are rebuilt from it.
        mktoolerTools!!.listener = object : MkVarElementToolsView.SelectListener {
            // The tools view hands back a whole tree, so all rows are replaced and levels are set
            // again from depth 0.
            override fun onVarsSelected(vars: List<MkVarListItem>) {
                dataList.clear()
                for (v in vars) flattenItem(dataList, v, 0)
                notifyDataChanged()
            }
        }

        if (vars.isNotEmpty()) {
            // All top-level rows are checked, so the shown name and currentItem come from the last
            // named row whose valueType is 0.
            for (varItem in vars) {
                if (varItem.name.length > 0 && varItem.valueType == 0) {
                    val tv = mktoolerTools!!.ttItemName
                    tv.text = varItem.name
                    mktoolerTools!!.currentItem = varItem
                }
            }
        }

        mktoolerTools!!.setUrl(null)

        App.runOnActivity {
            val view = it.window.decorView as FrameLayout
            // A view that already has a parent cannot be added again, so it is detached from any
            // previous parent before it is put on the activity's decor view.
            mktoolerTools?.parent?.let {
                (it as ViewGroup).removeView(mktoolerTools!!)
            }

            view.addView(mktoolerTools)
            PageMg.toolsView = mktoolerTools
        }
    }

    private fun onOpen(view: View) {
    }

    fun onAddClick(view: View) {
        downX = ViewUtils.getOnScreenX(view)
        downY = ViewUtils.getOnScreenY(view)
        // Level 0 with position -1 makes insertItem append the new row at the end of the list.
        showAddDialog(0, -1, false)
    }

    /**
     * Depth-first: the parent comes first, then each child's subtree in order, with levels reset
     * from the given level.
     */
    fun flattenItem(output: MutableList<MkVarListItem>, item: MkVarListItem, level: Int) {
        item.level = level
        output.add(item)
        item.child?.let { children ->
            for (child in children) {
                flattenItem(output, child, level + 1)
            }
        }
    }

    /**
     * Collects consecutive rows at level from start and returns the index where it stopped. A
     * deeper run is rebuilt recursively and set as the child list of the last collected row; if no
     * row has been collected yet, those deeper rows are added at this level. A shallower row ends
     * the call.
     */
    fun collectLevel(
        input: List<MkVarListItem>,
        start: Int,
        level: Int,
        callback: (ArrayList<MkVarListItem>) -> Unit
    ): Int {
        var i = start

        val result = ArrayList<MkVarListItem>()
        loop@ while (i < input.size) {
            val item = input[i]
            when {
                item.level == level -> {
                    result += item
                    i++
                }
                item.level < level -> {
                    callback(result)
                    return i
                }
                item.level > level -> {
                    i = collectLevel(input, i, level + 1) {
                        if (result.isEmpty()) {
                            result.addAll(it)
                        } else {
                            result.last().child = it
                        }
                    }
                }
            }
        }
        // Reached at the end of the input, so the last group is still delivered to the callback.
        callback(result)
        return i
    }

    fun addDataItem(itemInfo: MkVarListItem) {
        dataList += itemInfo
    }

    /**
     * The first choice asks for a variable name; the second inserts an unnamed script row. Both
     * start as type 0 with valueType 5.
     */
    fun showAddDialog(level: Int, addPosition: Int, qian: Boolean) {

        DiaUtils.showChoiceStrings(
            downX.toFloat(),
            downY.toFloat(),
            { index ->
                val itemInfo = MkVarListItem()
                itemInfo.level = level
                itemInfo.type = 0
                itemInfo.valueType = 5

                when (index) {
                    0 -> {
                        DiaUtils.inputDialog(App.getString2(R.string.变量名)) {
                            // The name is trimmed, and both the emptiness check and the duplicate
                            // check use the trimmed text.
                            if (it.trim().isEmpty()) {
                                App.echoResId(R.string.值不可为空)
                                return@inputDialog
                            }

                            // Duplicate names are checked against rows of type 2 and type 0.
                            dataList.forEach { item ->
                                if ((item.type == 2 || item.type == 0) && item.name == it.trim()) {
                                    App.echoResId(R.string.不可重名)
                                    return@inputDialog
                                }
                            }

                            itemInfo.name = it.trim()
                            insertItem(addPosition, itemInfo, qian)
                        }
                    }
                    1 -> {
                        insertItem(addPosition, itemInfo, qian)
                    }

                }

            }, App.getString2(R.string.变量), App.getString2(R.string.脚本)
        )
    }

    fun setElementToolsVisible(hide: Boolean) {
        findViewById<View>(R.id.btnElementTools).visibility = if (hide) GONE else VISIBLE
    }

    /**
     * With qian true the row goes in at addPosition. Otherwise it goes after that row's deeper
     * rows. Example: levels 0,1,1,0 with addPosition 0 and level 0 step position to 1, then 2,
     * then 3, and the row is inserted at 3.
     */
    fun insertItem(addPosition: Int, itemInfo: MkVarListItem, qian: Boolean) {
        if (addPosition == -1) {
            dataList.add(itemInfo)
        } else {
            var position: Int = addPosition
            if (!qian) {
                do {
                    position++
                } while (position < dataList.size && dataList[position].level > itemInfo.level)
            }
            dataList.add(position, itemInfo)
        }
        notifyDataChanged()
    }

    /**
     * Each named entry in array takes over the header row with the same name; that row is removed
     * from headerDataList, so duplicate names pair with separate rows. Unnamed entries become
     * unnamed rows, and header rows left unmatched are appended after the loaded ones.
     */
    fun mergeUserData(
        array: EONArray,
        headerDataList: MutableList<MkVarListItem>
    ): MutableList<MkVarListItem> {
        val loadedList = mutableListOf<MkVarListItem>()
        for (item9 in array.datas) {
            if (item9 is EonK2V) {
                val item =
                    headerDataList.firstOrNull { it.name == item9.name }?.also {
                        headerDataList.remove(
                            it
                        )
                    }
                if (item != null) {
                    val vv = createListItem(item9, item)
                    // The matched header row keeps its type, so rows not of type 0 stay protected
                    // from deletion after loading.
                    vv.type = item.type
                    loadedList += vv
                } else {
                    loadedList += createListItem(item9, null)
                }
            } else {
                loadedList += MkVarListItem().also {
                    it.valueType = EONObject.typeCode(item9)
                    it.value = EONObject.valueToString(item9)
                }
            }
        }
        loadedList += headerDataList
        return loadedList
    }

    // 加载数据
    fun loadUserData(userData: EONArray) {

        // Only top-level rows are kept as headers; their old descendants are dropped with the
        // clear and come back only from the loaded data or from the headers' own child lists.
        val headerDataList = mutableListOf<MkVarListItem>()
        for (item in dataList) {
            if (item.level == 0) {
                headerDataList += item
            }
        }

        dataList.clear()

        val loadedList = mergeUserData(userData, headerDataList)

        dataList.addAll(loadedList)
        // The merged list holds only top-level rows whose children sit in child lists, so
        // flattenAll lays them out as rows again.
        flattenAll()
    }

    /**
     * Rebuilds the tree from the flat rows and returns its top-level items, with each child field
     * refreshed.
     */
    private fun getVarList(): ArrayList<MkVarListItem> {
        val list = ArrayList<MkVarListItem>()
        collectLevel(dataList, 0, 0) {
            list.addAll(it)
        }
        return list
    }

    fun toEonArray(): EONArray {
        val array = EONArray()

        val varList = getVarList()
        for (item in varList) {
            // Rows whose conversion returns null are left out; a named row is exported as a
            // key-value pair and an unnamed row as a bare value.
            val value = toEonValue(item, false) ?: continue
            if (item.name.isNotEmpty()) {
                array.put(EonK2V(item.name, value))
            } else {
                array.put(value)
            }
        }
        return array
    }

    /**
     * A top-level row with children becomes a ForVarObj: v holds the row's own value, converted
     * again with chile true so the child check is skipped, and chile holds the children. A child
     * that has its own children is converted with chile true, so only its own value is exported.
     */
    fun toEonValue(varItem: MkVarListItem, chile: Boolean): Any? {
        return if (!chile && varItem.hasChild()) {
            val objForVarObj = ForVarObj()
            objForVarObj.v = toEonValue(varItem, true).also {
                objForVarObj.chile = EONArray()
                for (ii in varItem.getChildList()) {
                    if (ii.hasChild()) {
                        val v = toEonValue(ii, chile)
                        if (ii.name.isEmpty()) {
                            objForVarObj.chile!!.put(toEonValue(ii, chile))
                        } else {
                            objForVarObj.chile!!.put(EonK2V(ii.name, v))
                        }
                    } else {
                        val v = toEonValue(ii,false) ?: continue
                        if (ii.name.isEmpty()) {
                            objForVarObj.chile!!.put(v)
                        } else {
                            objForVarObj.chile!!.put(EonK2V(ii.name, v))
                        }
                    }
                }
            }
            objForVarObj
        } else when (varItem.valueType) {
            1 -> {
                // A one-character value counts as true only when it is "真"; a longer value only
                // when it is "true".
                if (varItem.value.length == 1) varItem.value == "真"
                else varItem.value == "true"
            }
            12 -> E2Obj(varItem.value)
            3 -> {
                // The value must parse as an integer or toInt throws.
                varItem.value.toInt()
            }
            4 -> varItem.value.toFloat()
            5 -> EonE3(varItem.value)
            6 -> EonJs(varItem.value)
            else -> varItem.value
        }
    }

    /**
     * Builds a row from one named EON entry. Type code 9 is a ForVarObj: its v gives the row's
     * value and type, and its chile array is merged with the matched row's old children.
     */
    fun createListItem(
        map: EonK2V,
        item: MkVarListItem?
    ): MkVarListItem {
        val item6 = MkVarListItem()
        item6.name = map.name
        item6.valueType = EONObject.typeCode(map.value ?: "")
        if (item6.valueType == 9) {
            val obj = map.value as ForVarObj
            val v = obj.v ?: EonE3("")
            item6.value =
                EONObject.valueToString(v)
            item6.valueType = EONObject.typeCode(v)

            item6.child = mergeUserData(obj.chile!!, item?.getChildList() ?: mutableListOf())
            for (c in item6.getChildList()) {
                // Children get the matched row's level plus one, or level 1 when nothing matched;
                // flattenAll later sets every level again.
                c.level = (item?.level ?: 0) + 1
            }
        } else {
            // A missing value is read as an empty EonE3 before being turned into text.
            item6.value =
                EONObject.valueToString(map.value ?: EonE3())
        }

        return item6
    }

    /**
     * Keeps only level-0 rows and expands each through its child list, so deeper rows that are in
     * the flat list but not in a child list disappear.
     */
    fun flattenAll() {
        val list = mutableListOf<MkVarListItem>()
        for (info in dataList) {
            if (info.level == 0)
                flattenItem(list, info, 0)
        }
        dataList.clear()
        dataList += list
        notifyDataChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun notifyDataChanged() {
        // Adapter refreshes go through App.runOnActivity, so callers from dialogs and callbacks
        // all use the same path.
        App.runOnActivity {
            listAdapter.notifyDataSetChanged()
        }
    }

    fun notifyItemChanged(position: Int) {
        App.runOnActivity {
            listAdapter.notifyItemChanged(position)
        }
    }

    companion object {
        const val ROOT_LEVEL = 0
    }

    /**
     * The visible title always changes, while KEY is only filled when it is still empty.
     */
    fun setName(name: String) {
        if (KEY.isEmpty())
            KEY = name

        val viewName = findViewById<TextView>(R.id.ttName)
        if (viewName != null) {
            viewName.text = name
        }
    }

    /**
     * Only top-level rows with a non-empty name are reported; unnamed script rows and nested rows
     * are skipped.
     */
    fun getVarNames(): List<VarDecl2> {
        val names = ArrayList<VarDecl2>()
        for (value in dataList) {
            if (value.level == 0) {
                if (value.name.isNotEmpty()) {
                    names += VarDecl2().also {
                        it.name = value.name
                    }
                }
            }
        }
        return names
    }
}
