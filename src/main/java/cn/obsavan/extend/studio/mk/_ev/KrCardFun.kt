/*
 * A card that keeps an editable list of MKFun entries in a RecyclerView-based ListView, each row
 * being a ListItem2 whose map holds the MKFun under "obj". Row buttons edit, reorder, delete or
 * open the host's code editor, and each edit writes back into the row and rebinds it. setName
 * switches between event mode, where entries are picked from the host's selection dialog, and
 * function mode, where a form dialog edits name, parameters, return type and notes. addNodes fills
 * the list from EONNode input and toArrNode turns the rows back into an ARRNode, both in list
 * order. The host is kept only as a CardListener and supplies the LeiNode context, select dialogs
 * and code editor.
 */
package cn.obsavan.extend.studio.mk._ev

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.compose.material.k2_2
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.App
import cn.obsavan.extend.studio.coder.CodeItem
import cn.obsavan.extend.studio.coder.editor.jianr.selectdialog.JianObjectSelectDialog
import cn.obsavan.extend.studio.mk.FunEditorHost
import cn.obsavan.extend.studio.mk.MKFun
import cn.obsavan.extend.studio.mk.listener.CardListener
import cn.obsavan.toolutils.listview.ListAdapter
import cn.obsavan.toolutils.listview.ListItem2
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.toolutils.listview.TagListView
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.ViewUtils
import cn.obsavan.toolutils.utils.recycler_adapter_touchhelper.SwipeMoveCallback
import cn.obsavan.utils.DpUtils
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.EONJNode
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.NEventNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.ParNode
import cn.nr19.jian.token.ParTypeNode
import cn.nr19.jian.token.StrNode
import cn.nr19.jian.token.VarNode
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.tugoubutu.liulanqi.R
import java.util.Collections

/**
 * 函数 卡片
 */
@SuppressLint("ViewConstructor")
class KrCardFun(
    context: Context,
    host: FunEditorHost
): LinearLayout(context) {

    /**
     * Every dialog and editor call goes through this host. Callers that get a null getLeiNode
     * differ: most fall back to a new LeiNode, but showSelectDataType does not.
     */
    val listener: CardListener = host

    var downX: Float = 0F
    var downY: Float = 0F

    /**
     * Every handler casts map["obj"] to MKFun without a check, so each row added to this list must
     * carry an MKFun under that key.
     */
    val listView: ListView

    init {
        inflate(context,R.layout.qr_card_event,this)

        listView = findViewById(R.id.listView)

        val list = listView.list

        val adapter = Adapter(R.layout.qr_ev_card_fun_item,list)
        // The default label matches eventMode's initial true; setName later changes both together.
        adapter.label = "听众"

        listView.setAdapter(adapter,1,false,false)

        findViewById<View>(R.id.btnHide).setOnClickListener { v -> setVisibility(GONE) }
        listView.setNestedScrollingEnabled(true)
        // 注册可点击的子控件
        listView.nAdapter?.childClickIds = intArrayOf(
            R.id.btnUp,
            R.id.btnDown,
            R.id.btnConfig,
            R.id.btnNotes,
            R.id.btnDelete,
            R.id.ttName,
            R.id.ttNotes,
            R.id.ttCode
        )
        // position indexes listView.list at click time, so it reflects any earlier moves or
        // deletions.
        listView.nAdapter?.setOnItemChildClickListener { _, view, position ->
            val listItem = listView.list[position]
            val obj = listItem.map["obj"] as MKFun
            when (view.id) {
                R.id.btnConfig, R.id.ttName -> {
                    // In event mode the name or config button opens the event selector at the
                    // tapped view's screen position. Otherwise it opens the attribute form. Either
                    // way the returned MKFun replaces the row's object and only that row is
                    // rebound.
                    if (eventMode) {
                        showSelEvent(DimenUtils.getX(view), DimenUtils.getY(view), obj) {
                            listView.list[position].put("obj", it)
                            listView.re(position)
                        }
                    } else {
                        DimenUtils.getX(view)
                        DimenUtils.getY(view)
                        showFunAttrEditView(obj) {
                            listView.list[position].put("obj", it)
                            listView.re(position)
                        }
                    }
                }
                R.id.btnDelete -> {
                    val msg = App.getString(R.string.删除确认)
                    // The row is removed only when the dialog reports which == 0; the whole list
                    // is then refreshed because positions after it shift.
                    DiaUtils.showConfirm(msg, StringUtils.getString(R.string.确定), null) { which: Int ->
                        if (which == 0) {
                            listView.list.removeAt(position)
                            listView.refresh()
                        }
                    }
                }
                R.id.btnDown -> {
                    // The last row cannot move down. For example, with three rows, position 2 does
                    // nothing, while position 0 is removed and reinserted at 1.
                    if (position < listView.list.size - 1) {
                        val holder = listView.findViewHolderForLayoutPosition(position)
                        // A row left scrolled sideways by the swipe helper is scrolled back before
                        // the data move, so the rebound views start from an unscrolled position.
                        if (holder != null && holder.itemView.scrollX != 0) {
                            holder.itemView.scrollTo(0, 0)
                        }
                        listView.list.removeAt(position)
                        listView.list.add(position + 1, listItem)
                        listView.refresh()
                    }
                }
                R.id.btnNotes, R.id.ttNotes -> {
                    // In event mode only the note is edited, in place on obj. In function mode the
                    // full attribute form opens instead.
                    if (eventMode) {
                        DiaUtils.showInputWithText("注释", "", obj.notes) {
                            obj.notes = it
                            listView.re(position)
                        }
                    } else {
                        DimenUtils.getX(view)
                        DimenUtils.getY(view)
                        showFunAttrEditView(obj) {
                            listView.list[position].put("obj", it)
                            listView.re(position)
                        }
                    }
                }
                R.id.btnUp -> {
                    // The first row cannot move up; otherwise the row is reinserted one index
                    // earlier.
                    if (position > 0) {
                        val holder = listView.findViewHolderForLayoutPosition(position)
                        if (holder != null && holder.itemView.scrollX != 0) {
                            holder.itemView.scrollTo(0, 0)
                        }
                        listView.list.removeAt(position)
                        listView.list.add(position - 1, listItem)
                        listView.refresh()
                    }
                }
                R.id.ttCode -> {
                    val codeItem = CodeItem()
                    val code = obj.code
                    // The code node's kind selects the editor type. A null code, or any other
                    // kind, leaves codeItem with its default type and code.
                    if (code is JsNode) {
                        codeItem.type = ENode.c_js
                        codeItem.code = code.value
                    } else if (code is E3Node) {
                        codeItem.type = ENode.c_jian
                        codeItem.code = code.value
                    } else if (code is E2Node) {
                        codeItem.type = ENode.c_e2
                        codeItem.code = code.value
                    } else if (code is StrNode) {
                        codeItem.type = ENode.str
                        codeItem.code = code.value
                    }
                    val caller = listener
                    // The function's parameters are offered to the editor as variables. Only
                    // EONJNode parameters are added, typed from a VarNode value's name and
                    // otherwise left untyped. ParNode parameters, as stored by showSelEvent, are
                    // not added.
                    val lei = caller.getLeiNode() ?: LeiNode()
                    // 将函数参数作为编辑器可用的变量
                    val pars = obj.pars
                    if (pars != null) {
                        for (p in pars.datas) {
                            if (p is EONJNode) {
                                val par = ParNode()
                                par.name = p.name
                                val value = p.value
                                if (value != null && value is VarNode) {
                                    par.type = ParTypeNode(value.name)
                                }
                                lei.pars.add(par)
                            }
                        }
                    }
                    // The editor result replaces obj.code in place, so the row's object stays the
                    // same instance and only its display is rebound.
                    caller.showCodeEditor(codeItem, lei) {
                        // Only c_jian, c_js and c_e2 keep their node kinds. Every other editor
                        // type is stored back as StrNode.
                        obj.code = when (it.type) {
                            ENode.c_jian -> E3Node(it.code)
                            ENode.c_js -> JsNode(it.code)
                            ENode.c_e2 -> E2Node(it.code)
                            else -> StrNode(it.code)
                        }
                        listView.re(position)
                    }
                }
            }
        }
        listView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER)
        listView.setHasFixedSize(true)
        // Drag and swipe go through SwipeMoveCallback, with the adapter as its MoveListener, so
        // drag reordering ends up in Adapter.onItemMove. The two sizes are given in dp and
        // converted to pixels.
        val mBottomMoveCallback: ItemTouchHelper.Callback =
            SwipeMoveCallback(
                listView.nAdapter!! as Adapter,
                DpUtils.toPx(180),
                DpUtils.toPx(130)
            )
        val itemTouchHelper = ItemTouchHelper(mBottomMoveCallback)
        itemTouchHelper.attachToRecyclerView(listView)


        // Adding appends a new row after the chosen event or the confirmed form. Cancelling either
        // dialog adds nothing.
        findViewById<View>(R.id.btnAdd).setOnClickListener { v ->
            if (eventMode) {
                showSelEvent(DimenUtils.getX(v), DimenUtils.getY(v), null) {
                    val listItem2 = ListItem2()
                    listItem2.put("obj", it)
                    listView.addItem(listItem2)
                }
            } else {
                DimenUtils.getX(v)
                DimenUtils.getY(v)
                showFunAttrEditView(null) {
                    val listItem2 = ListItem2()
                    listItem2.put("obj", it)
                    listView.addItem(listItem2)
                }
            }
        }

    }

    /**
     * Although declared after the init block, this is only read by click handlers that run after
     * construction, so it already holds its initial value by then.
     */
    var eventMode = true

    /**
     * Created on the first showSelEvent call and reused afterwards.
     */
    var jianObjectSelectDialog: JianObjectSelectDialog? = null


    /**
     * 添加多个事件
     */
    fun addNodes(ls: ArrayList<Node>) {
        // Only EONNode entries become rows, each built by MKFun.MKFunFactory.create with true; any
        // other node kind is skipped without notice.
        for(node in ls) {
            if(node is EONNode) {
                val item = MKFun.MKFunFactory.create(node,true)
                val listItem2 = ListItem2()
                listItem2.put("obj",item)
                listView.addItem(listItem2)
            }
        }
    }

    /**
     * Binds one MKFun per row and applies drag moves to its data.
     */
    class Adapter(@LayoutRes layoutId: Int, data: List<ListItem2>): ListAdapter(layoutId, data), SwipeMoveCallback.MoveListener {

        /**
         * 在数据集中，交换两个item在数据集中的位置
         * @param fromPosition 想要移动的item的位置
         * @param toPosition 目标位置
         */
        override fun onItemMove(fromPosition: Int, toPosition: Int) {
            // Swapping the entries in data and calling notifyItemMoved keeps the data order
            // matched to the on-screen order during a drag.
            Collections.swap(data, fromPosition, toPosition)
            notifyItemMoved(fromPosition, toPosition)
        }

        /**
         * Must be set before the first bind or convert throws. KrCardFun sets it right after
         * constructing the adapter, and setName updates it.
         */
        lateinit var label: String

        override fun convert(
            helper: BaseViewHolder?,
            item: ListItem2?
        ) {
            // The !! below assumes a non-null holder whenever the item is non-null.
            if(item == null) return
            val fun0 = item.map["obj"] as MKFun
            helper!!.setText(
                R.id.ttName,
                fun0.displayName()
            )
            // BaseViewHolder.setGone takes a visibility flag, so false hides the note line when
            // notes are empty. A non-empty note is shown with a "// " prefix.
            if (fun0.notes.length == 0) {
                helper.setGone(R.id.ttNotes, false)
            } else {
                helper.setGone(R.id.ttNotes, true)
                helper.setText(R.id.ttNotes, "// " + fun0.notes)
            }
            val tt_Code = helper.getView<TextView>(R.id.ttCode)
            val node = fun0.code
            // A null code, or a node of any other kind, leaves ttCode empty.
            tt_Code.setText("")
            // Jian-style nodes (E3Node, E2Node) use the key color, JsNode uses the js color and
            // StrNode uses the string color.
            if (node != null) {
                if (node is E3Node) {
                    tt_Code.setTextColor(k2_2.d(R.color.key))
                    tt_Code.setText((node as E3Node).value)
                } else if (node is E2Node) {
                    tt_Code.setTextColor(k2_2.d(R.color.key))
                    tt_Code.setText((node as E2Node).value)
                } else if (node is JsNode) {
                    tt_Code.setTextColor(k2_2.d(R.color.js))
                    tt_Code.setText((node as JsNode).value)
                } else if (node is StrNode) {
                    tt_Code.setTextColor(k2_2.d(R.color.tStr))
                    tt_Code.setText((node as StrNode).value)
                }
            }
            helper.setText(R.id.btnConfig, label)
            // Child click ids are registered on every bind so that taps on these views reach the
            // item child click listener set in KrCardFun.
            if (childClickIds != null) helper.addOnClickListener(
                *childClickIds!!
            )
        }

    }

    /**
     * The form edits funItem in place when one is given, otherwise a new MKFun. The callback runs
     * only on confirm; cancelling leaves the object unchanged.
     */
    fun showFunAttrEditView(funItem: MKFun?,callback: (MKFun) -> Unit) {

        val fun0 = funItem ?: MKFun()

        val view = inflate(context,R.layout.mk_card_function_create,null)
        val tdName = view.findViewById<TextView>(R.id.tdName)
        val listPar = view.findViewById<TagListView>(R.id.listPar)
        val btnReturnType = view.findViewById<View>(R.id.btnReturnType)
        val ttReturnType = view.findViewById<TextView>(R.id.ttReturnType)
        val tdNotes = view.findViewById<EditText>(R.id.tdNotes)

        // Each parameter tag's text is "name:type". The trailing "  +  " tag has no colon, so
        // tapping it falls to the add branch below. A tag whose text splits into anything other
        // than two parts also takes that branch.
        listPar.applyItemStyle(R.layout.o_tag_max)
        listPar.setOnItemClickListener { _, position, item ->
            val key0v = item.text.split(":")
            if (key0v.size == 2) {
                // Edit dialog for an existing parameter. Tapping the type field opens the
                // data-type selector at that field and writes the chosen type name into it.
                DiaUtils.showInputAndSelect("" + key0v[0], "" + key0v[1], { v ->
                    val x = DimenUtils.getX(v);val y = DimenUtils.getY(v);
                    showSelectDataType({ a: String ->
                        (v as TextView).text =
                            a
                    }, x, y, v.getText().toString())
                }, "确定", "删除", { which, d, s1, s2 ->
                    when (which) {
                        // Saving rewrites the tag text. It also updates the TextView in the tag's
                        // stored "view", when one exists, so the change shows without rebuilding
                        // the tags.
                        0 -> {
                            item.text = "$s1:$s2"
                            val list1 = listPar.list
                            if (position >= 0 && position <
                                list1.size
                            ) {
                                val obj = list1[position].map["view"]
                                if (obj != null && obj is View) {
                                    val tPar = ViewUtils.findView<TextView>(R.id.name, obj as View)
                                    tPar?.text = list1[position].text
                                    obj.requestLayout()
                                }
                            }
                            listPar.requestLayout()
                            d.dismiss()
                        }
                        1 -> {
                            d.dismiss()
                        }
                        // Deletion needs a second confirmation, and the edit dialog closes only
                        // after it.
                        2 -> {
                            DiaUtils.showConfirmDialog(StringUtils.getString(R.string.删除确认), { a: Int ->
                                if (a == 0) {
                                    listPar.removeItem(position)
                                    d.dismiss()
                                }
                            })
                        }
                    }
                })
            } else {
                // Add dialog, prefilled with an empty name and the type "通用".
                DiaUtils.showInputAndSelect("", "通用", { v ->
                    val x = DimenUtils.getX(v);val y = DimenUtils.getY(v);
                    showSelectDataType({ a: String ->
                        (v as TextView).text =
                            a
                    }, x, y, v.getText().toString())
                }, "添加", null, { which, d, s1, s2 ->
                    when (which) {
                        0 -> {
                            // An empty name adds nothing, but the dialog still closes.
                            if (s1.length > 0) {
                                // The new tag is inserted before the last entry so that the "  +
                                // " tag stays at the end. For example, with ["a:通用", "  +  "], i
                                // is 1, so the new tag goes to index 1 and "+" moves to index 2.
                                val i = listPar.list.size - 1
                                val listItem2 = ListItem2("$s1:$s2")
                                listPar.list.add(i, listItem2)
                                // All tag views are rebuilt by clearing the list and re-adding
                                // every item, so the views follow the new order.
                                listPar.removeAllViews()
                                val arrayList: MutableList<ListItem2> =
                                    ArrayList()
                                arrayList.addAll(listPar.list)
                                listPar.list.clear()
                                for (item in arrayList) {
                                    listPar.addItem(item)
                                }
                            }
                            d.dismiss()
                        }
                        1 -> {
                            d.dismiss()
                        }
                    }
                })
            }
        }

        btnReturnType.setOnClickListener {
            val x = DimenUtils.getX(btnReturnType)
            val y = DimenUtils.getY(btnReturnType)
            showSelectDataType(
                { ttReturnType.text = it },
                x,
                y,
                ttReturnType.text.toString()
            )
        }

        // Prefill only when editing. Only EONJNode parameters become tags, using their toString
        // text.
        if(funItem != null) {
            tdName.text =
                (funItem.name)
            val pars = funItem.pars
            if (pars != null) {
                val datas = pars.datas
                if (datas != null) {
                    for (node in datas) {
                        if (node !is EONJNode) continue
                        val s = node.toString()
                        listPar.addItem(ListItem2(s))
                    }
                }
            }
            // A null return type is shown as empty.
            ttReturnType.text = (funItem.returnType ?: "")
            tdNotes.setText(funItem.notes)
        }
        // The add tag is always appended last, after any existing parameters.
        listPar.addItem(ListItem2("  +  "))

        DiaUtils.showView(view) { dia, v ->
            view.findViewById<View>(R.id.btnNo)
                .setOnClickListener { v -> //点击「取消」隐藏
                    KeyboardUtils.hideSoftInput(v)
                    dia.dismiss()
                }

            view.findViewById<View>(R.id.btnYes)
                .setOnClickListener { view1 ->

                    KeyboardUtils.hideSoftInput(view1)

                    // Name and notes are trimmed. A blank return type is stored as null, which
                    // toArrNode later writes as "通用".
                    fun0.notes = (tdNotes.text.toString().trim())
                    fun0.name = (tdName.text.toString().trim())
                    fun0.returnType = if (ttReturnType.text.toString().trim()
                            .length <= 0
                    ) null else ttReturnType.text.toString().trim()

                    // The parameters are rebuilt from the tags on every confirm. Tags that do not
                    // split into exactly two parts, including "  +  ", are skipped. An empty type
                    // becomes "通用", so "n:" yields name "n" with type "通用". The name part is not
                    // trimmed.
                    val arrnode = ARRNode()
                    fun0.pars = arrnode

                    for (mListItem in listPar.list) {
                        val key0v = mListItem.text.split(":")

                        if(key0v.size == 2) {
                            val node = EONJNode()
                            node.name = key0v[0]
                            node.value = ParTypeNode(key0v[1].trim().let { it.ifEmpty { "通用" } })
                            arrnode.put(node)
                        }
                    }

                    KeyboardUtils.hideSoftInput(tdName)

                    callback(fun0)

                    dia.dismiss()
                }
        }
    }

    var KEY: String = ""
    fun setName(name: String) {
        if(KEY.isEmpty()) KEY = name

        findViewById<TextView>(R.id.ttName).text = name
        // Event mode is on only when the name equals "事件" exactly. The new label reaches rows only
        // when they are next bound, because no refresh is called here.
        eventMode = ("事件" == name)
        (listView.nAdapter as Adapter).label = if (eventMode) "听众" else "参数"
    }

    /**
     * 弹出事件选择器
     */
    fun showSelEvent(x: Float, y: Float,eventItem: MKFun?,callback: (MKFun) -> Unit) {
        //显示 js对象选择
        val caller = listener
        if(jianObjectSelectDialog == null) jianObjectSelectDialog = caller.newSelectDialog()
        var en: NEventNode? = null
        // When editing, the existing entry is turned into an NEventNode with its name, parameters
        // and type so the dialog can use it as the current choice.
        if(eventItem != null) {
            en = NEventNode()
            val funNode = eventItem.toFunNode()
            en.name = funNode.name
            en.pars = funNode.pars
            en.type = funNode.type
        }

        jianObjectSelectDialog?.show(x,y,en, caller.getLeiNode() ?: LeiNode(),5) { p, position ->

            if(p is NEventNode) {
                val eventItem1 = eventItem ?: MKFun()
                eventItem1.name = p.name
                val pars = ARRNode()
                eventItem1.pars = pars
                for(p0 in p.pars) {
                    val np = ParNode()
                    np.name = p0.name
                    np.type = p0.type ?: ParTypeNode("通用")
                    pars.datas.add(np)
                }

                callback(eventItem1)

            }
        }

    }

    /**
     * A new select dialog is created on each call. getLeiNode must be non-null here or the !!
     * throws. Only ParTypeNode picks reach the callback, passing the type's name.
     */
    fun showSelectDataType(callback: (String) -> Unit,x: Float, y: Float, cur: String) {

        //显示 js对象选择
        val f = listener
        val selectDialog = f.newSelectDialog()
        val lei = f.getLeiNode()!!
        selectDialog.show(x,y,null,lei,6) { par, position ->
            if(par is ParTypeNode) {
                callback(par.name)
            }
        }
    }

    /**
     * 转换为 Node
     */
    fun toArrNode(): ARRNode {
        // Builds one EONNode per row, in list order. It always contains the name and the return
        // type, defaulting to "通用". Parameters and code are added only when non-null, and notes
        // only when non-empty.
        val arrnode = ARRNode()

        //函数节点
        val ajNode0 = arrnode
        for (listItem2 in listView.list) {
            val mkfun = listItem2.map["obj"] as MKFun
            val eonNode = EONNode()
            run {
                val d = "名称"
                val strNode = StrNode(mkfun.name)
                eonNode.put(d, strNode)
            }
            mkfun.pars?.let {
                val d = "参数"
                eonNode.put(d, it)
            }
            mkfun.code?.let {
                val d = "操作"
                eonNode.put(d, it)
            }
            run {
                val k = "返回类型"
                val strNode = StrNode(mkfun.returnType ?: "通用")
                eonNode.put(k, strNode)
            }
            val notes = mkfun.notes
            if(notes.isNotEmpty()) {
                val k = "注释"
                val strNode = StrNode(notes)
                eonNode.put(k, strNode)
            }
            ajNode0.put(eonNode)
        }

        return arrnode
    }


}
