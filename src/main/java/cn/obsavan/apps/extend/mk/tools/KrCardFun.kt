/*
 * Shows an editable card listing MKFun entries, where each ListRow keeps its MKFun under the "obj"
 * key and the adapter draws rows straight from listView.list. The card works in one of two modes,
 * chosen by updateTitle. In event mode, rows are picked through the host's select dialog as
 * EventNode objects. Otherwise a form dialog edits the name, parameters, return type and notes.
 * Row buttons reorder, delete, annotate or open the operation code in the host's editor.
 * loadFunctions fills the list from an EONArray, and toEONArray writes it back in the current row
 * order.
 */
package cn.obsavan.apps.extend.mk.tools

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.script.app.ColorPalette
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.E2Obj
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.eon.eonobj.EonJs
import cn.obsavan.apps.extend.eon.eonobj.EonK2V
import cn.obsavan.apps.extend.eon.eonobj.EonKey
import cn.obsavan.apps.extend.eon.eonobj.EonText
import cn.obsavan.apps.extend.kr.editor.CodeEditResult
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.JianObjectSelectDialog
import cn.obsavan.apps.extend.mk.MKEditHost
import cn.obsavan.page.ivue.listview.TagListView
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.toolutils.listview.ItemAdapter
import cn.obsavan.toolutils.listview.ListRow
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.toolutils.onScreenX
import cn.obsavan.toolutils.onScreenY
import cn.obsavan.utils.DimenUtils

import com.blankj.utilcode.util.KeyboardUtils
import cn.obsavan.toolutils.listview.ListViewHolder
import com.tugoubutu.liulanqi.R

import java.util.Collections

import app.script.ast.EventNode
import app.script.ast.Param
import app.script.ast.TypeNode

import cn.obsavan.apps.extend.mk.ClassAttr

import cn.obsavan.apps.extend.eon.eonobj.EonValue

import cn.obsavan.extend.studio.mk.MKFun

import cn.obsavan.utils.recycler_adapter_touchhelper.DragSwipeCallback

@SuppressLint("ViewConstructor")
class KrCardFun(context: Context, val listener: MKEditHost) : LinearLayout(context) {

    /**
     * Decides which dialog serves add, config and notes clicks; it starts true and is reassigned
     * only by updateTitle.
     */
    var eventMode = true

    /**
     * Takes the first title passed to updateTitle while it is still empty; later titles leave it
     * unchanged.
     */
    var KEY = ""

    val listView: ListView

    var downX = 0f
    var downY = 0f

    init {
        // Inflates the card layout into this view, so the findViewById calls below must come after
        // this line.
        inflate(context, R.layout.qr_card_event,this)
        listView = findViewById(R.id.listView)

        // The adapter is given listView.list itself as its data, so every handler below edits that
        // list and then calls re() to redraw.
        listView.applyAdapter(Adapter(R.layout.qr_ev_card_fun_item, listView.list))
        findViewById<View>(R.id.btnHide).setOnClickListener {
            visibility = View.GONE
        }


        listView.isNestedScrollingEnabled = true
        // Adapter.convert attaches click listeners only to these ids, so a row view missing from
        // this array never reaches the handler below.
        listView.nAdapter?.childClickIds = intArrayOf(R.id.btnUp, R.id.btnDown, R.id.btnConfig, R.id.btnNotes, R.id.btnDelete, R.id.ttName, R.id.ttNotes, R.id.ttCode)
        listView.nAdapter?.setOnItemChildClickListener { _, view, i ->
            val item = this.listView.list[i]
            // Every row is expected to hold an MKFun under "obj"; both the handlers and the
            // adapter cast it without a check.
            val ev = item["obj"] as MKFun
            when(view.id){
                R.id.btnConfig, R.id.ttName -> {
                    if(eventMode){
                        showSelEvent(view.onScreenX, view.onScreenY, ev){
                            // showSelEvent receives ev as the item to edit and hands the same
                            // MKFun back, so storing it and redrawing row i refreshes the shown
                            // name and params.
                            listView.list[i]["obj"] = it
                            listView.re(i)
                        }
                    } else {
                        showFunAttrEditView(ev) {
                            listView.list[i]["obj"] = it
                            listView.re(i)
                        }
                    }
                }
                R.id.btnNotes, R.id.ttNotes -> {
                    if(eventMode){
                        // In event mode the notes are edited in place with a plain text prompt; in
                        // function mode a notes click opens the same attribute dialog as config.
                        DiaUtils.input("注释", "", ev.notes){
                            ev.notes = it
                            this.listView.re(i)
                        }
                    } else {
                        showFunAttrEditView(ev) {
                            listView.list[i]["obj"] = it
                            listView.re(i)
                        }
                    }
                }
                R.id.btnUp -> {
                    // The first row cannot move up; for example, a click on row 2 removes it and
                    // re-inserts it at index 1.
                    if(i> 0){
                        val holder = listView.findViewHolderForLayoutPosition(i)
                        // A row left scrolled sideways is scrolled back before its data moves, so
                        // the recycled view does not stay offset.
                        if(holder != null && holder.itemView.scrollX != 0){
                            holder.itemView.scrollTo(0, 0)
                        }
                        this.listView.list.removeAt(i)
                        this.listView.list.add(i-1, item)
                        this.listView.re()
                    }
                }
                R.id.btnDown -> {
                    // The last row cannot move down; in a three-row list a click on index 2 does
                    // nothing.
                    if(i< this.listView.list.size-1){
                        val holder = listView.findViewHolderForLayoutPosition(i)
                        if(holder != null && holder.itemView.scrollX != 0){
                            holder.itemView.scrollTo(0, 0)
                        }
                        this.listView.list.removeAt(i)
                        this.listView.list.add(i+1, item)
                        this.listView.re()
                    }
                }
                R.id.btnDelete -> {
                    DiaUtils.confirm(App.get(R.string.删除确认)){
                        // 0 is the confirming choice
                        if(it == 0){
                            // Removes by the index captured when the click happened.
                            this.listView.removeItem(i)
                        }
                    }
                }
                R.id.ttCode -> {
                    val so = ev.operation
                    val result = CodeEditResult()
                    // If the operation is none of these four types, result keeps the defaults of a
                    // new CodeEditResult.
                    when(so) {
                        is EonJs -> {
                            // The index picks the editor mode: EonJs opens as 6, EonE3 as 5, E2Obj
                            // as 12 and EonText as 0. On return 5, 6 and 12 map back to EonE3,
                            // EonJs and E2Obj; any other index is stored as EonText.
                            result.index = 6
                            result.code = so.value
                        }
                        is EonE3 -> {
                            result.index = 5
                            result.code = so.value
                        }
                        is E2Obj -> {
                            result.index = 12
                            result.code = so.value
                        }
                        is EonText -> {
                            result.index = 0
                            result.code = so.value
                        }
                    }
                    // When the host has no result holder, a fresh ClassAttr is used for this
                    // editor session only.
                    val resHolder = listener.getResultHolder() ?: ClassAttr()

                    // expose the function's parameters to the code editor
                    val functionDef = ev.params
                    if (functionDef != null) {
                        // Each EonK2V parameter becomes a Param; its type is set only when the
                        // value is an EonKey, and other entries are skipped.
                        for (item in functionDef.datas) {
                            if(item is EonK2V){
                                val param = Param()
                                param.name = item.name
                                val value = item.value
                                if(value is EonKey){
                                    param.type = TypeNode(value.value)
                                }
                                resHolder.params.add(param)
                            }
                        }
                    }
                    // The callback replaces ev.operation with a new object built from the returned
                    // index and code, then redraws row i.
                    listener.showEditor(result, resHolder) {
                        val v: Any = when(it.index){
                            5 -> EonE3(it.code)
                            6 -> EonJs(it.code)
                            12 -> E2Obj(it.code)
                            else -> EonText(it.code)
                        }
                        ev.operation = v
                        listView.re(i)
                    }
                }
            }
        }

        listView.overScrollMode = OVER_SCROLL_NEVER
        listView.setHasFixedSize(true)
        // The Adapter also acts as the drag listener, so ItemTouchHelper moves land in
        // Adapter.onItemMove.
        val callback = DragSwipeCallback(listView.nAdapter as Adapter,DimenUtils.dp2px(180), DimenUtils.dp2px(130))
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(listView)
        // The add button goes through the companion onAddClick, which picks the dialog by
        // eventMode.
        findViewById<View>(R.id.btnAdd).setOnClickListener { onAddClick(this, it) }
    }

    companion object {
        /** The add button: a new row from the event picker, or from the function attribute dialog. */
        @JvmStatic
        fun onAddClick(card: KrCardFun, it: View?) = with(card) {
            if(eventMode){
                // The clicked view must be non-null in event mode, because its screen position
                // places the picker; function mode never uses it.
                showSelEvent(it!!.onScreenX, it.onScreenY, null){ fn ->
                    val item = ListRow()
                    item["obj"] = fn
                    listView.addItem(item)
                }
            } else {
                showFunAttrEditView(null){ fn ->
                    val item = ListRow()
                    item["obj"] = fn
                    listView.addItem(item)
                }
            }
        }
    }

    /**
     * Always uses the event picker at the given screen point, whatever eventMode is, and appends
     * the chosen MKFun as a new row.
     */
    fun addEvent(x: Float, y: Float, ) {
        showSelEvent(x, y, null){
            val item = ListRow()
            item["obj"] = it
            listView.addItem(item)
        }
    }

    /**
     * Entries that are not EONObject are skipped. Existing rows are not cleared, so a second call
     * appends.
     */
    fun loadFunctions(arr: EONArray) {
        // re() runs after each added row, not once after the loop.
        for (fde in arr.datas) {
            if(fde is EONObject){
                val fn = MKFun.parse(fde, true)
                val item = ListRow()
                item["obj"] = fn
                listView.list.add(item)
                listView.re()
            }
        }
    }

    /**
     * Binds each row from its MKFun and applies drag moves to the shared row list.
     */
    class Adapter(i: Int, data: MutableList<ListRow>) : ItemAdapter(i, data),
        DragSwipeCallback.OnItemMoveListener {

        /**
         * Text shown on every row's btnConfig; updateTitle sets it to "听众" in event mode and "参数"
         * otherwise.
         */
        var modeLabel = "听众"

        override fun onItemMove(fromPosition: Int, toPosition: Int) {
            // Swaps the two entries instead of doing a remove and insert, which matches a move
            // only when the positions are neighbours.
            Collections.swap(getData(), fromPosition, toPosition)
            notifyItemMoved(fromPosition, toPosition)
        }

        override fun convert(holder: ListViewHolder, item: ListRow) {
            val fun0 = item.getObj() as MKFun
            holder.setText(R.id.ttName, fun0.displayName())
            // The notes line is hidden when notes are empty.
            if(fun0.notes.isEmpty()){
                holder.getView<View>(R.id.ttNotes).visibility = View.GONE
            } else {
                holder.getView<View>(R.id.ttNotes).visibility = View.VISIBLE
                holder.setText(R.id.ttNotes, "// "+ fun0.notes)
            }
            val ttCode = holder.getView<TextView>(R.id.ttCode)
            val v = fun0.operation
            // Cleared first because holders are recycled; an operation of none of the four types
            // leaves the text empty with the previous color.
            ttCode.text = ""
            when(v){
                is E2Obj -> {
                    // Colors code by operation type: E2Obj and EonE3 use the primary color, EonJs
                    // red and EonText the secondary color.
                    ttCode.setTextColor(ColorPalette.primaryColor)
                    ttCode.text = v.value
                }
                is EonE3 -> {
                    ttCode.setTextColor(ColorPalette.primaryColor)
                    ttCode.text = v.value
                }
                is EonJs -> {
                    ttCode.setTextColor(ColorPalette.redColor)
                    ttCode.text = v.value
                }
                is EonText -> {
                    ttCode.setTextColor(ColorPalette.secondaryColor)
                    ttCode.text = v.value
                }
            }

            holder.setText(R.id.btnConfig, modeLabel)

            childClickIds?.let {
                // Listeners are registered again on each bind, so a recycled holder always points
                // at the current ids.
                holder.addOnClickListener(*it)
            }
        }
    }

    /**
     * Writes one EONObject per row in list order, so drag and up/down moves are kept; name,
     * params, operation and return type are always put, and notes only when non-empty.
     */
    fun toEONArray(): EONArray {
        val arr = EONArray()
        for (item in listView.list) {
            val fnItem = item.getObj() as MKFun
            val eOnObj = EONObject()
            eOnObj.put("名称", fnItem.name)
            eOnObj.put("参数", fnItem.params)
            eOnObj.put("操作", fnItem.operation)
            eOnObj.put("返回类型", fnItem.returnType)
            if(fnItem.notes.isNotEmpty()){
                eOnObj.put("注释", fnItem.notes)
            }
            arr.put(eOnObj)
        }
        return arr
    }

    fun isEmpty(): Boolean {
        return listView.list.size == 0
    }

    /**
     * A title of exactly "事件" switches to event mode and any other title to function mode; no
     * redraw happens here, so the new modeLabel shows only on rows bound afterwards.
     */
    fun updateTitle(title: String) {
        if(KEY.isEmpty()){
            KEY = title
        }
        findViewById<TextView>(R.id.ttName).text = title
        eventMode = title == "事件"
        (listView.nAdapter as Adapter).modeLabel = if(!eventMode){"参数"} else {"听众"}
    }

    /**
     * Edits the given MKFun in place, or a new one when item is null, and calls back only when Yes
     * is pressed; parameters appear as "name:type" tags followed by a final "+" tag.
     */
    fun showFunAttrEditView(item: MKFun?, callback: (fn: MKFun) -> Unit) {
        val fun0 = item ?: MKFun()

        val dialogView = inflate(context, R.layout.mk_card_function_create, null)
        val tdName = dialogView.findViewById<TextView>(R.id.tdName)
        val listPar = dialogView.findViewById<TagListView>(R.id.listPar)
        val btnReturnType = dialogView.findViewById<View>(R.id.btnReturnType)
        val ttReturnType = dialogView.findViewById<TextView>(R.id.ttReturnType)
        val tdNotes = dialogView.findViewById<EditText>(R.id.tdNotes)

        listPar.applyItemStyle(R.layout.o_tag_max)
        listPar.setOnItemClickListener { _, position, item ->
            val a = item.name.split(":")
            if (a.size == 2) {
                DiaUtils.inputTwo(
                    "参数", "名称", "数据类型",
                    a[0],
                    a[1],
                    { tv -> showSelectDataType(tv.onScreenX, tv.onScreenY, tv.text.toString()) { tv.text = it } },
                    { name, type ->
                        item.name = "$name:$type"
                        // Updates the visible tag text directly, on the assumption that the child
                        // view index matches the list position.
                        if (position >= 0 && position<listPar.list.size) {
                            if (listPar.getChildAt(position)?.findViewById<TextView>(R.id.name) != null) {
                                listPar.getChildAt(position)?.findViewById<TextView>(R.id.name)?.text =
                                    listPar.list[position].name
                                listPar.getChildAt(position)?.requestLayout()
                            }
                        }
                        listPar.requestLayout()
                        Unit
                    })
            } else {
                DiaUtils.inputTwo("参数", "名称", "数据类型",
                    "", "通用", { tv ->
                        showSelectDataType(tv.onScreenX, tv.onScreenY, tv.text.toString()) {
                            tv.text = it
                        }
                    }
                ) { name, type ->
                    if (name.isNotEmpty()) {
                        // insert before the trailing "+" tag, then rebuild the tag views
                        val vi = listPar.list.size - 1
                        // vi is the index of the "+" tag; with [a:通用, +] it is 1, so adding b:T
                        // gives [a:通用, b:T, +].
                        listPar.list.add(
                            vi,
                            ListItem("${name}:${type}")
                        )
                        // The views and the list are both cleared and rebuilt through addItem, so
                        // the tag views follow the new list order.
                        listPar.removeAllViews()

                        val arr = arrayListOf<ListItem>()
                        arr.addAll(listPar.list)
                        listPar.list.clear()
                        for (e in arr) {
                            listPar.addItem(e)
                        }
                    }
                }
            }
        }
        btnReturnType.setOnClickListener {
            showSelectDataType(ttReturnType.onScreenX, ttReturnType.onScreenY, ttReturnType.text.toString()) {
                ttReturnType.text = it
            }
        }
        if (item != null) {
            tdName.text = item.name
            // Only EonK2V entries are shown; each one's toString becomes the tag text, which Yes
            // parses again by splitting on ":".
            item.params?.datas?.let {
                for (par in it) {
                    if(par is EonK2V){
                        listPar.addItem(ListItem(par.toString()))
                    }
                }
            }
            ttReturnType.text = item.returnType ?: ""
            tdNotes.setText(item.notes)
        }



        // Added after any existing parameters, so the "+" tag always stays last.
        listPar.addItem(ListItem("  +  "))
        DiaUtils.showView(dialogView) { dialog, _ ->
            dialogView.findViewById<View>(R.id.btnNo).setOnClickListener {
                KeyboardUtils.hideSoftInput(it)
                dialog.dismiss()
            }
            dialogView.findViewById<View>(R.id.btnYes).setOnClickListener {
                KeyboardUtils.hideSoftInput(it)
                // Name and notes are trimmed; a blank return type is stored as null, not as an
                // empty string.
                fun0.notes = tdNotes.text.toString().trim()
                fun0.name = tdName.text.toString().trim()
                val retuType = ttReturnType.text.toString().trim()
                fun0.returnType = if (retuType.isEmpty()) null  else retuType
                // Parameters are rebuilt from the tags on every confirm; tags that do not split
                // into exactly two parts are dropped, so the "+" tag never becomes a parameter.
                fun0.params = EONArray()
                for (p in listPar.list) {
                    val a: List<String> = p.name.split(":")
                    if (a.size == 2) {
                        val k2v = EonK2V()
                        k2v.name = a[0]
                        val v = a[1].trim()
                        // A blank type falls back to "通用"; for example, the tag "x: " splits into
                        // "x" and " ", which trims to empty and becomes EonKey("通用").
                        if(v.isNotEmpty()){
                            k2v.value = EonKey(v)
                        } else {
                            k2v.value = EonKey("通用")
                        }
                        fun0.params!!.put(k2v)
                    }
                }
                KeyboardUtils.hideSoftInput(tdName)
                callback(fun0)
                dialog.dismiss()
            }
        }
    }

    /**
     * Created lazily by showSelEvent and then reused; showSelectDataType asks the host for a new
     * dialog on every call instead.
     */
    var jianObjectSelectDialog : JianObjectSelectDialog? = null

    fun showSelectDataType(x: Float, y: Float, cur: String, callback: (type: String) -> Unit) {
        val tvItenJieGou = listener.createSelectDialog()
        // Needs a non-null result holder, unlike showSelEvent, which falls back to ClassAttr; only
        // a TypeNode selection reaches the callback, with its name.
        tvItenJieGou.show(x, y, null, listener.getResultHolder()!!, 6){ obj, _ ->
            if(obj is TypeNode){
                callback(obj.name)
            }
        }
    }

    fun showSelEvent(x: Float, y: Float, eventItem: MKFun?, callback: (fn: MKFun) -> Unit) {
        if (jianObjectSelectDialog == null) {
            jianObjectSelectDialog = listener.createSelectDialog()
        }
        val obj : EventNode?
        if(eventItem != null){
            obj = EventNode()
            val fi = eventItem.toSignature()
            obj.setName(fi.name)
            obj.setParams(fi.params)
            obj.type = fi.returnType
        } else obj = null

        jianObjectSelectDialog?.show(x, y, obj, listener.getResultHolder() ?: ClassAttr(), 5) { obj, _ ->
            if(obj is EventNode){
                // The existing MKFun is reused, so notes and operation survive; name and params
                // are overwritten, and each param type is stored as an EonKey of the type's name.
                val ev = eventItem ?: MKFun()
                ev.name = obj.name

                ev.params = EONArray()
                for (p in obj.params) {
                    val k2v = EonK2V().apply {
                        name = p.name
                        value = EonKey(p.type.name)
                    }
                    ev.params!!.datas.add(k2v)
                }
                callback(ev)
            }
        }
    }

}
