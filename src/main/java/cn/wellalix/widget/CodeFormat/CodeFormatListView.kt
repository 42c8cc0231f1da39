/*
 * Shows a tree of HighlightNode values as a flat list of HighlightState rows and lets the user
 * open and close branches in place. setFormatType must run first: it builds the adapter over the
 * shared list, sets the layout manager, and wires a click to expand and a long click to collapse.
 * setData rebuilds the top-level rows and opens the first one that has children. expand inserts
 * child rows plus a closing-tag row, and collapse removes them. Each row's mode string encodes its
 * path, so collapse finds a row's descendants by prefix. selectItem moves a single highlight, and
 * getTextAt rebuilds the indented text of a node's whole subtree.
 */
package cn.wellalix.widget.CodeFormat

import android.annotation.SuppressLint
import android.content.Context
import android.os.SystemClock
import android.text.SpannableString
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import cn.obsavan.utils.DimenUtils
import app.list.HighlightNode
import app.list.HighlightState
import app.list.IndentedItemAdapter
import com.tugoubutu.liulanqi.R
import android.text.TextUtils

class CodeFormatListView : RecyclerView {
    /**
     * Null until setFormatType receives type 1 or 2. Most methods below dereference it with !!, so
     * they need that call to have happened first.
     */
    var nAdapter: IndentedItemAdapter? = null
    /**
     * The same list instance is handed to the adapter, so expand, collapse and setData edit it
     * directly and then notify the adapter.
     */
    val list: MutableList<HighlightState?> = ArrayList()
    /**
     * Together with nDownPositionY, holds the raw screen coordinates of the latest event seen by
     * the item touch listener. They are updated on every event, not only on ACTION_DOWN.
     */
    @JvmField var downPositionX = 0f
    var nDownPositionY = 0f
    /**
     * -1 means no row is highlighted.
     */
    var curSelectPosition = -1


    constructor(ctx: Context?, attr: AttributeSet?) : super(ctx!!, attr)

    /**
     * Wraps the given listener so that a null listener or a null event reports the touch as
     * unhandled. Passing null therefore installs a wrapper that always returns false.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun setOnTouchListener(l: OnTouchListener?) {
        val onTouchListener = OnTouchListener { v, event ->
            if (l == null || event == null) {
                return@OnTouchListener false
            }
            l.onTouch(v, event)
        }
        super.setOnTouchListener(onTouchListener)
    }

    /**
     * Returns the typed field instead of the superclass adapter, so the result is null until
     * setFormatType runs.
     */
    override fun getAdapter(): IndentedItemAdapter? {
        return nAdapter
    }

    /**
     * Type 1 uses the plain item layout with a 10dp indent, and type 2 uses the HTML layout with
     * an 18dp indent. Any other value keeps the current adapter, which must then already exist.
     */
    fun setFormatType(type: Int) {
        if (type == 1) {
            val formatAdapter = IndentedItemAdapter(R.layout.codeformat_list_item, list)
            nAdapter = formatAdapter
            formatAdapter.indentWidth = DimenUtils.dp(10)
        } else if (type == 2) {
            val formatAdapter = IndentedItemAdapter(R.layout.codeformat_list_item_html, list)
            nAdapter = formatAdapter
            formatAdapter.indentWidth = DimenUtils.dp(18)
        }


        layoutManager = ILinearLayoutManager(context)
        setAdapter(nAdapter)
        nAdapter!!.setOnItemClickListener { _, _, position ->
            expand(position)
        }
        nAdapter!!.setOnItemLongClickListener { _, _, position ->
            collapse(position)
            true
        }

        // Replaces any earlier touch listener with a wrapper that handles nothing.
        setOnTouchListener(null)
        addOnItemTouchListener(object : OnItemTouchListener {
            // Records the raw position of each event and returns false, so touches always go on to
            // the rows.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                downPositionX = e.rawX
                nDownPositionY = e.rawY
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })
    }

    /**
     * An out-of-range position only clears the current highlight and leaves curSelectPosition
     * unchanged. A valid position clears and refreshes the old row, then marks and refreshes the
     * new one.
     */
    fun selectItem(position: Int) {
        if (position <= -1 || position >= list.size) {
            if (curSelectPosition != -1 && curSelectPosition < list.size) {
                val lastItem = list[curSelectPosition]!!
                lastItem.highlighted = false
                nAdapter!!.notifyItemChanged(curSelectPosition)
            }
        } else {
            if (curSelectPosition != -1 && curSelectPosition < list.size) {
                val lastItem = list[curSelectPosition]!!
                lastItem.highlighted = false
                nAdapter!!.notifyItemChanged(curSelectPosition)
            }
            curSelectPosition = position
            val selectedItem = list[position]!!
            selectedItem.highlighted = true
            nAdapter!!.notifyItemChanged(curSelectPosition)
        }
    }

    fun setData(data: List<HighlightNode>?) {
        list.clear()

        if (data == null) {
            return
        }
        for (b in data) {
            val state = HighlightState()
            state.styledText = b.text
            state.setRootNode(b)
            state.selected = false

            // Both flags start true for any node with a non-null children list, even an empty one.
            // expand and collapse test selected, not these flags.
            state.folded = b.children != null
            state.expanded = b.children != null
            // While a node is closed, its row shows the opening text, an ellipsis and the closing
            // tag together, so text "<div>" with closing tag "</div>" reads "<div>...</div>".
            if (b.closingTag != null) state.styledText = SpannableString(TextUtils.concat(
                b.text, SpannableString("..."), b.closingTag
            ))
            // Every top-level row gets mode "1", so the children of any top-level row become
            // "1-0", "1-1" and so on.
            state.setMode("1")
            list.add(state)
        }

        nAdapter!!.notifyDataSetChanged()
        // Only the first row flagged expanded is opened. expand inserts rows after it, so the loop
        // stops rather than continue over shifted indexes.
        for (i in list.indices) {
            val state = list[i]!!
            if (state.expanded) {
                expand(i)
                break
            }
        }
    }

    /**
     * Only a row that expand has marked selected can collapse. The row gets its ellipsis form back
     * before its descendants are removed.
     */
    fun collapse(position1: Int) {
        val state1: HighlightState? = list[position1]
        if (state1 == null || !state1.selected) {
            return
        }

        state1.selected = false

        if (state1.rootNode.closingTag != null) {
            state1.styledText =
                SpannableString(TextUtils.concat(state1.styledText, SpannableString("..."), state1.rootNode.closingTag))
        }

        // 收集所有需要移除的元素
        val listIndexesToRemove: MutableList<HighlightState?> = ArrayList<HighlightState?>()
        // Rows after this one are removed while their mode starts with this mode plus "-", meaning
        // deeper. The scan stops at the first row that is not deeper. If that row has the same
        // mode and node and isFolded, it is removed too. Example: collapsing "1-0" over "1-0-0",
        // "1-0-0-1", "1-0", "1-1" drops the first three rows.
        for (i in position1 + 1..<list.size) {
            val otherState: HighlightState = list[i]!!
            if (otherState.mode.startsWith(state1.mode + "-")) {
                listIndexesToRemove.add(otherState)
            } else {
                // 紧随其后的同层级可折叠元素（如闭合标签）也一并移除
                if (state1.mode == otherState.mode && otherState.rootNode === state1.rootNode) {
                    if (otherState.folded) {
                        listIndexesToRemove.add(otherState)
                    }
                }
                break
            }
        }

        // 移除不再需要的元素
        for (i in listIndexesToRemove) {
            list.remove(i)
        }

        // 强制重新绘制整个数据集
        nAdapter!!.notifyDataSetChanged()
    }

    /**
     * A row that is already selected is left unchanged. Otherwise the row is marked selected and
     * shows its bare text. A node with no children returns before any rows are inserted or the
     * adapter is notified.
     */
    fun expand(position: Int) {
        val state1: HighlightState? = list[position]
        if (state1 == null) {
            return
        }

        if (state1.selected) {
            return
        }

        state1.selected = true
        state1.styledText = state1.rootNode.text
        state1.expanded = true
        state1.folded = true
        var offsetPosition = position
        val children = state1.rootNode.children
        if (children == null || children.isEmpty()) {
            return
        }

        // 新增已展开元素数据
        var i = 0
        val len = state1.rootNode.children!!.size
        while (i < len) {
            val rNode2 = HighlightState()
            val node = state1.rootNode.children!![i]
            rNode2.styledText = node.text
            rNode2.setRootNode(node)
            rNode2.selected = false
            rNode2.folded = node.children != null
            rNode2.expanded = node.children != null
            if (node.closingTag != null) {
                rNode2.styledText =
                    SpannableString(TextUtils.concat(node.text, SpannableString("..."), node.closingTag))
            }
            // A child's mode is the parent mode plus "-" plus its index, so parent "1-2" gives
            // "1-2-0", "1-2-1". A row is deeper when its mode starts with another mode plus "-".
            rNode2.setMode(state1.mode + "-" + i)
            // Children go directly after the parent, in order. With the parent at 4 and three
            // children, they land at 5, 6 and 7, and offsetPosition ends at 7.
            val insertPosition = position + i + 1
            offsetPosition = insertPosition
            list.add(insertPosition, rNode2)
            i++
        }

        // 增加一个闭合标签元素
        if (state1.rootNode.closingTag != null && state1.rootNode.closingTag.toString().isNotEmpty()) {
            val rNode21 = HighlightState()
            rNode21.styledText = state1.rootNode.closingTag
            rNode21.setRootNode(state1.rootNode)
            rNode21.selected = false
            rNode21.folded = true
            rNode21.expanded = false
            rNode21.setMode(state1.mode)
            val insertPosition = offsetPosition + 1
            list.add(insertPosition, rNode21)
        }
        nAdapter!!.notifyDataSetChanged()
    }

    /**
     * Returns null instead of throwing for any index outside 0 until size.
     */
    fun getItem(position: Int): HighlightState? {
        return if ((position >= 0) && list.size > position) {
            list[position]
        } else null
    }

    /**
     * Returns the text of the row's whole subtree, not only the row's visible text.
     */
    fun getTextAt(position: Int): String {
        val state = getItem(position)
        val result = StringBuilder()
        if (state!!.rootNode == null) {
            return ""
        }
        val rNodes: MutableList<HighlightNode> = java.util.ArrayList()
        rNodes.add(state.rootNode)
        appendNodes(result, rNodes, "")
        return result.toString()
    }

    /**
     * Works depth first. Each node's text goes on its own line after the prefix z, then its
     * children follow with z plus four spaces, then its closingTag appears at the node's own
     * prefix. A div holding a p with both tags gives "<div>", "    <p>", "    </p>", "</div>".
     */
    fun appendNodes(result: StringBuilder, rNodes: List<HighlightNode>, z: String) {
        for (node1 in rNodes) {
            result.append(z)
            result.append(node1.text)
            result.append("\n")
            val children = node1.children
            if (children != null) {
                appendNodes(result, children, "$z    ")
            }
            if (node1.closingTag != null) {
                result.append(z)
                result.append(node1.closingTag)
                result.append("\n")
            }
        }
    }

    /**
     * Does something only when the row has a view holder at that layout position; otherwise
     * nothing happens.
     */
    fun focusTextAt(position: Int) {
        val child = findViewHolderForLayoutPosition(position)?.itemView?.findViewById<TextView>(R.id.text)

        if (child != null) {
            child.setTextIsSelectable(true);  // 确保文本可以被选中
            child.requestFocus();  // 请求焦点
            child.requestFocusFromTouch();  // 从触摸请求焦点

            // 短暂的延迟触发选择操作
            getHandler().postDelayed(Runnable {
                // 模拟一次触摸
                val downTime = SystemClock.uptimeMillis()
                val eventTime = SystemClock.uptimeMillis()

                val downEvent = MotionEvent.obtain(
                    downTime, eventTime, MotionEvent.ACTION_DOWN, 10f, 10f, 0
                )
                child.dispatchTouchEvent(downEvent);

                val upEvent = MotionEvent.obtain(
                    downTime, eventTime, MotionEvent.ACTION_UP, 10f, 10f, 0
                )
                child.dispatchTouchEvent(upEvent);

                downEvent.recycle();
                upEvent.recycle();
            }, 50  // 延迟
            );
        }
    }

    companion object {
        @JvmField
        val MODE_NONE = 0
    }
}
