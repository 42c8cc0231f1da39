/*
 * Edits an ordered list of key/value rows and turns them into an EONNode. Each row is a ListItem2
 * whose name() is the key and whose attrs["obj"] holds the value. Row buttons delete a row, move
 * it up or down, rename it, or replace its value through JianObjectSelectDialog, which needs
 * editContext to be set first. EditAdapter draws each row and colours the value text by its node
 * type. get() walks the rows in order to build the result.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.selectdialog

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.compose.material.k2_2
import androidx.recyclerview.widget.ItemTouchHelper
import cn.obsavan.extend.studio.coder.editor.jianr.JianContext
import cn.obsavan.extend.studio.coder.editor.token.ECode
import cn.obsavan.toolutils.listview.ListAdapter
import cn.obsavan.toolutils.listview.ListItem2
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.utils.recycler_adapter_touchhelper.SwipeMoveCallback
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.NumNode
import cn.nr19.jian.token.StrNode
import cn.nr19.jian_view.utils.JianViewUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.tugoubutu.liulanqi.R

class EonEditListView(context: Context, attrs: AttributeSet?) : ListView(context,attrs) {

    /**
     * Must be set before any value cell is tapped, because the ttValue handler uses it with !!
     * both for the dialog and for currentLei().
     */
    var editContext: JianContext? = null

    init {
        // The row layout must contain ttName and ttValue, since convert fills both.
        initAdapter(EditAdapter(R.layout.kr_jian_dialog_sel_var_eon_edit_item,list),1,false,false)
        nAdapter?.apply {

            // The item is read before any change to the list, so the move branches can put the
            // same object back after removeAt.
            setOnItemChildClickListener { _, view, position ->
                val item = list[position]

                when (view.id) {
                    R.id.btnDelete -> {
                        // The row is removed only when the callback reports 0. The position used
                        // is the one captured at tap time.
                        DiaUtils.showDeleteConfirm {
                            if (it == 0) {
                                list.removeAt(position)
                                refresh()
                            }
                        }
                    }
                    R.id.btnUp -> {
                        // The top row cannot move up. Position 0 returns at once, while position 2
                        // is removed and put back at 1.
                        if (position < 1) return@setOnItemChildClickListener
                        list.removeAt(position)
                        list.add(position-1,item)
                        refresh()
                    }
                    R.id.btnDown -> {
                        // The bottom row cannot move down. With 4 rows, position 3 returns, while
                        // position 1 is removed and put back at 2, which is still a valid index
                        // after the removal.
                        if (position >= list.size-1) return@setOnItemChildClickListener
                        list.removeAt(position)
                        list.add(position+1,item)
                        refresh()
                    }
                    R.id.ttName -> {
                        // A TextView cell gets an edit popup anchored on the view. Any other view
                        // falls back to an input dialog filled in with the current name.
                        if (view is TextView) {
                            DiaUtils.showEditView(view) {
                                item.rename(it)
                                re(position)
                            }
                        }else {
                            DiaUtils.showInputWithText(
                                "键名称",
                                "",
                                item.name()
                            ) {
                                item.rename(it)
                                re(position)
                            }
                        }
                    }
                    R.id.ttValue -> {
                        // This is null when the value is missing or is not a Node. It is passed so
                        // the dialog can open on the current value.
                        val node = item.attrs["obj"] as? Node

                        JianObjectSelectDialog(context, JianViewUtils.barHeight,editContext!!).apply {
                            val x = DimenUtils.getViewX(view)
                            val y = DimenUtils.getViewY(view)

                            // The first argument of the callback becomes the row's new value.
                            show(x, y, node,editContext!!.currentLei(),0) {nval,nnew->
                                item.put("obj",nval)
                                re(position)
                            }
                        }
                    }
                }
            }
            // convert reads this array to attach listeners, so only these five views send clicks
            // to the handler above.
            childClickIds = intArrayOf(R.id.btnUp,R.id.btnDown,R.id.btnDelete,R.id.ttName,R.id.ttValue)
        }

        ItemTouchHelper(
            SwipeMoveCallback(
                nAdapter!! as EditAdapter,
            DimenUtils.dp2px(120),
            DimenUtils.dp2px(60)
        )
        ).attachToRecyclerView(this)
    }

    /**
     * Builds a new EONNode on every call, in list order, and skips rows with an empty name or a
     * non-Node value. For example, the rows ("a", StrNode), ("", NumNode) and ("b", null) produce
     * only key a. Repeated keys are all passed to eon.put.
     */
    fun get():EONNode {
        val eon = EONNode()

        list.forEach { item ->
            val key = item.name()
            val itemNode = item.attrs["obj"]
            if(itemNode!=null && key.isNotEmpty()) {
                if (itemNode is Node) {
                    eon.put(key, itemNode)
                }
            }
        }

        return eon
    }

    /**
     * Rebuilds the node through get() each time it is called.
     */
    override fun toString(): String {
        return get().toString()
    }

    class EditAdapter(layoutRes: Int, data: List<ListItem2>) : ListAdapter(layoutRes,data),
        SwipeMoveCallback.MoveListener {
        override fun onItemMove(fromPosition: Int, toPosition: Int) {
        }

        override fun convert(helper: BaseViewHolder, item: ListItem2?) {
            // A null row leaves whatever text its views already had.
            if(item == null) return
            // Click listeners are added again on every bind.
            if(childClickIds!=null) helper.addOnClickListener(*childClickIds!!)
            helper.setText(R.id.ttName,item.name())

            val view = helper.getView<TextView>(R.id.ttValue)
            val itemNode = item.attrs["obj"]

            // Every branch below assigns this. A missing value reaches the final else and shows as
            // the text null in the key colour.
            var value = ""

            if(itemNode is StrNode) {
                view.setTextColor(JianViewUtils.colorTStr)
                value = itemNode.value
            } else if(itemNode is NumNode) {
                view.setTextColor(k2_2.d(R.color.tNum))
                value = itemNode.value.toString()
            } else {
                // ECode is only tested after StrNode and NumNode. JS code gets its own colour, and
                // every other code type uses the key colour.
                if(itemNode is ECode) {
                    value = itemNode.value
                    view.setTextColor(
                        when (itemNode.type) {
                            ECode.TYPE_JS -> k2_2.d(R.color.js)
                            else -> JianViewUtils.colorKey
                        }
                    )
                }
                else {
                    view.setTextColor(JianViewUtils.colorKey)
                    value = itemNode.toString()
                }
            }

            view.text = value
        }

    }
}
