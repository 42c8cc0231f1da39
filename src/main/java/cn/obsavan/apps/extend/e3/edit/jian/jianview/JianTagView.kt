/*
 * Lays out tag views in rows that wrap when the next tag would not fit, and lets the user edit
 * those tags by click and long-press menus. setup fixes the mode, the data and the listener, and
 * in a nonzero mode appends a trailing add button that appendItem keeps last. Each item view
 * carries its JianObj2 as a view tag under eobjTAG. refreshItemText renders that object into the
 * view's name text and, through setNameText, reports the current items to onUpDataListenr.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview

import android.content.Context
import android.text.Html
import android.text.Spanned
import android.text.SpannedString
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.iterator
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.edit.jian.JianTagListener
import cn.obsavan.apps.extend.utils.ExtendUtils2
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R
import cn.obsavan.apps.extend.e3.eobj.SuperData
import cn.obsavan.apps.extend.e3.eobj.BlankItem
import cn.obsavan.apps.extend.e3.eobj.JianEmptyObj
import cn.obsavan.apps.extend.e3.eobj.JianObj2
import cn.obsavan.apps.extend.e3.eobj.JianTagArg
import cn.obsavan.apps.extend.e3.eobj.JianTagType
import cn.obsavan.apps.extend.e3.eobj.JianTextObj
import kotlin.math.max

class JianTagView(context: Context?, attributeSet: AttributeSet?) : ViewGroup(context!!, attributeSet) {

    companion object {
        const val DEFAULT_MODE = 0

        @JvmStatic
        fun onAddButtonClick(tagView: JianTagView, view: View, btn: View) {
            val mode = tagView.MODE
            if (mode == 2) {
                // 参数模式
                tagView.showParEditer(view.getX(), view.getY(), JianTagArg()) {
                    if (tagView.containsName(it.name)) {
                        App.toast("参数名不可重复")
                    } else {
                        if (ExtendUtils2.INSTANCE.isValidName(it.name)) {
                            tagView.appendItem(it)
                        } else {
                            App.toast("名称 " + it.name + " 无效，不可包含特殊字符！")
                        }
                    }
                }
            } else if (mode == 1) {
                tagView.jianListener?.onAddNode(btn.x, btn.y, tagView.superData!!, BlankItem()) {
                    tagView.appendItem(it)
                }
            }
        }
    }

    var jianListener: JianTagListener? = null
    /**
     * setup sets this, and the editing paths dereference it with !!, so setup must run before any
     * click.
     */
    var superData: SuperData? = null
    var onUpDataListenr : ((JianObj2) -> Unit)? = null
    var MODE = DEFAULT_MODE
    var onHeightChangeListener : ((Int) -> Unit)? = null

    /**
     * View tag key under which each item view keeps its JianObj2, read and written here and by the
     * callbacks.
     */
    val eobjTAG = R.id.eobj
    val nLayout = R.layout.kr_jian_code_tag

    var list = ArrayList<JianObj2>()
    var valueType : JianTagType = JianTagType("通用")

    /**
     * A JianEmptyObj is flattened so each of its items becomes a separate tag, the reverse of
     * setNameText wrapping several items into one; an empty container adds nothing.
     */
    fun addItem(item: JianObj2) {

        if(item is JianEmptyObj) {
            for( it in item.items) {
                appendItem(it)
            }
        } else {
            appendItem(item)
        }
    }

    // 找不到时返回 0
    fun findChildIndex(view: View):Int {
        var index = 0
        for(it in 0 until childCount) {
            val childAt = getChildAt(it) ?: throw IndexOutOfBoundsException()
            if(childAt == view) return index
            index++
        }
        return 0
    }

    fun setup(newMode: Int, superData: SuperData, contentListener: JianTagListener) {
        this.MODE = newMode
        this.superData = superData
        this.jianListener = contentListener
        // Mode 0 clears every child, including an earlier add button; any other mode adds the add
        // button as the last child, which appendItem relies on.
        if(newMode == 0) {
            removeAllViews()
        } else if (newMode != DEFAULT_MODE) {
            val addButton = inflate(context, R.layout.kr_jian_code_tag_addbtn, null)
            addButton.findViewById<TextView>(R.id.name).text = "+"
            addButton.findViewById<TextView>(R.id.name).setTextColor(App.getColor(R.color.msg))
            addButton.setOnClickListener { onAddButtonClick(this, addButton, it) }
            addView(addButton, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * Every child is scanned, including the add button, so a name equal to "+" also counts as
     * present.
     */
    fun containsName(name: String) = this.iterator().asSequence()
        .map { it.findViewById<TextView>(R.id.name) }
        .map{ it.text }
        .any { name == "$it" }

    /**
     * When the text differs, the JianObj2 tags of all children are gathered in view order,
     * skipping the untagged add button. The listener gets the single item itself, or a
     * JianEmptyObj holding the list when there are zero or several.
     */
    fun setNameText(view: TextView, spanned: Spanned) {
        if(view.text != spanned) {
            onUpDataListenr?.let {
                val ls = ArrayList<JianObj2>()
                for(i in 0 until childCount) {
                    val childAt = getChildAt(i) ?: throw IndexOutOfBoundsException()
                    val tag = childAt.getTag(eobjTAG)
                    if (tag is JianObj2) ls.add(tag)
                }
                val e = if (ls.size == 1) ls[0] else JianEmptyObj().apply {
                    items.addAll(ls)
                }
                it.invoke(e)
            }
        }
        view.text = spanned
    }

    /**
     * Parallel per-row lists rebuilt by each onMeasure and read by onLayout at the same index.
     */
    private val rows = mutableListOf<MutableList<View>>()
    private val rowHeights = mutableListOf<Int>()
    private val rowWidths = mutableListOf<Int>()  // 每一行中各组件的宽度总和

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var x = paddingLeft
        var y = paddingTop
        // x advances by the child's width plus both horizontal margins, the same amount onMeasure
        // adds to the row width.
        for (i in rows.indices) {
            val rowHeight = rowHeights[i]
            for (child in rows[i]) {
                val lp = child.layoutParams as MarginLayoutParams
                val cl = x + lp.leftMargin
                val ct = y + lp.topMargin
                child.layout(cl, ct, cl + child.measuredWidth, ct + child.measuredHeight)
                x += child.measuredWidth + lp.leftMargin + lp.rightMargin
            }
            y += rowHeight
            x = paddingLeft
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val selfWidth = MeasureSpec.getSize(widthMeasureSpec)
        val wMode = MeasureSpec.getMode(widthMeasureSpec)
        val selfHeight = MeasureSpec.getSize(heightMeasureSpec)
        val hMode = MeasureSpec.getMode(heightMeasureSpec)

        rowHeights.clear()
        rows.clear()
        rowWidths.clear()

        // 1. Calculate row height
        var childRow = -1
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // The cast below needs MarginLayoutParams; the FrameLayout.LayoutParams given by the
            // addView calls here is one.
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            val w = child.measuredWidth
            val h = child.measuredHeight
            val lp = child.layoutParams as MarginLayoutParams
            val childSpaceWidth = w + lp.leftMargin + lp.rightMargin
            // A child joins the last row only if that row's width plus the child's space stays
            // strictly below this inner width. With 300 available and a row of 250, a child of 40
            // joins (290) but a child of 50 starts a new row (300). A child wider than the space
            // gets its own row.
            val beforeAddWidth = selfWidth - paddingLeft - paddingRight

            // 如果已经有了，那么，那就需要计算一下此前的行宽度了，以此决定是不是需要 换行~
            childRow = if(rowWidths.size >0) (rowWidths[rowWidths.size - 1] + childSpaceWidth).let { newWidth ->
                if( newWidth < beforeAddWidth) rowWidths.size -1
                else -1
            } else -1
            when(childRow) {
                -1 -> { // 还没有行或最后一行放不下，新开一行
                    val newRow = mutableListOf<View>()
                    newRow.add(child)
                    rows.add(newRow)
                    rowWidths.add(0)
                    rowHeights.add(0)
                    childRow = rows.size - 1
                }
                else -> { // 能放得下，加到最后一行
                    rows[childRow].add(child)
                }
            }

            // 2. 累加行宽，行高取最大值
            rowWidths[childRow] += w + lp.rightMargin + lp.leftMargin // 宽度进行累加
            rowHeights[childRow] = max(rowHeights[childRow], h + lp.topMargin + lp.bottomMargin) // 高度取最大值

        }

        // go for self width and height.
        var selfNewWidth = if (wMode == MeasureSpec.EXACTLY) selfWidth else paddingRight + paddingLeft
        // Without EXACTLY, the width is the widest row plus the horizontal padding. Row widths
        // do not include padding. The height is the sum of the row heights plus the vertical
        // padding, and the height spec is not used.
        var selfNewHeight = paddingTop + paddingBottom
        for (width in rowWidths) {
            if (selfNewWidth < width + paddingLeft + paddingRight) selfNewWidth = width + paddingLeft + paddingRight
        }
        for (height in rowHeights) {
            selfNewHeight += height
        }

        // Fires on every measure pass, even when the height has not changed.
        onHeightChangeListener?.invoke(selfNewHeight)
        setMeasuredDimension(selfNewWidth, selfNewHeight) // 这个才是真正的设定当前控件的大小的方法
    }

    /**
     * Position 0 inserts first and childCount appends. A long press opens the five-entry parameter
     * menu in mode 2 or the three-entry insert menu otherwise, and returning true consumes it.
     */
    fun add(position: Int, item: JianObj2) {
        val view = inflate(context, nLayout, null).also {
            it.setTag(eobjTAG, item)
            it.id = list.size
            it.setOnClickListener()
            {
                    v: View ->  onClick(v)
            }
            val tt = it.findViewById<TextView>(R.id.name)
            it.setOnLongClickListener { v ->
                if (MODE == 2) {
                    DiaUtils.showMenu(DimenUtils.getViewX(v), DimenUtils.getViewY(v), listOf("编辑","插入","前移","后移","删除"),
                        TagMenuCallback(this, v, tt))
                } else {
                    DiaUtils.showMenu(DimenUtils.getViewX(v), DimenUtils.getViewY(v), listOf("前插入","后插入","删除"),
                        TagInsertCallback(this, v))
                }
                return@setOnLongClickListener true
            }
        }
        App.runOnUi {
            addView(view, position, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
            refreshItemText(view)
            postInvalidate()
        }
    }

    /**
     * Outside mode 0 the last child is the add button, so with three items plus the button,
     * childCount 4 gives index 3, just before it.
     */
    fun appendItem(item: JianObj2) = add(if(MODE == 0) childCount else childCount-1,item)

    /**
     * Only mode 0 edits on click, and TagRefreshCallback puts the returned object back on this
     * view.
     */
    private fun onClick(view: View) {
        if(MODE == 0) {
            val item = view.getTag(eobjTAG) as? JianObj2 ?: return
            jianListener?.onAddNode(view.getX(), view.getY(), superData!!, item, TagRefreshCallback(view, this))
        }
    }

    /**
     * Only a JianTagArg result reaches callback; any other result is dropped.
     */
    fun showParEditer(posX: Float, posY: Float, obj: JianTagArg, callback: (JianTagArg) -> Unit) {
        jianListener?.onAddNode(posX, posY, superData!!, obj) { _obj ->
            (_obj as? JianTagArg)?.let(callback)
        }
    }

    /**
     * An item with empty HTML shows a colored "~~~~~" placeholder, so its view still has width and
     * can be tapped.
     */
    fun refreshItemText(view: View) {
        val tag = view.getTag(eobjTAG)
        if(tag is JianObj2) {
            val tt = view.findViewById<TextView>(R.id.name)
            setNameText(tt,
                when (tag) {
                    is JianTextObj -> SpannedString.valueOf(tag.toText(0))
                    else -> {
                        var text = tag.toHtml()
                        if (text.isEmpty()) {
                            text = tag.colorHtml("#B00020", "~~~~~")
                        }
                        Html.fromHtml(text)
                    }
                })
        }
    }

}
