/*
 * A ViewGroup that keeps ListItem tags in a list, inflates one view per item and lays those views
 * out in wrapped rows. The inflated layout comes from applyItemStyle, which fills in name, msg and
 * image views and wires click and long-click listeners. onMeasure assigns each child to the first
 * row with room and stores rows, widths and heights, which onLayout then reads to place children.
 * Selection state lives in mCutSelectItem and in each item's isSelected flag. updateItemColor
 * switches an item's text color, background and optional image tint between the selected and
 * unselected styles.
 */
package cn.obsavan.page.ivue.listview

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.ObjSelectClickListener
import cn.obsavan.apps.utils.Widget
import cn.obsavan.toolutils.isEmpty
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.ViewUtils
import com.tugoubutu.liulanqi.R
import kotlin.math.max

class TagListView : ViewGroup {
    var sign = DEFAULT_FLAG
    var scroll = false
    /**
     * Layout that addItem inflates for every item; it stays 0 until applyItemStyle sets it, so
     * applyItemStyle has to run before any addItem.
     */
    private var itemLayoutId = 0

    // 是否随选中状态为图像着色
    var nDrawImageSelectedTind = false

    // 无图像时隐藏 img
    var hideNullView = false
    /**
     * Text colors that updateItemColor uses for the name view, and also for the image tint when
     * nDrawImageSelectedTind is set.
     */
    var nColorSelected = 0
    var nColorNotSelected = 0
    /**
     * Backgrounds applied to the drbk child by updateItemColor, and a 0 leaves the background
     * unchanged.
     */
    var bk_dw_selected_resId = 0
    var bk_dw_notselected_resId = 0

    @JvmField
    var onItemClickListener: ((View, Int, ListItem) -> Unit)? = null

    @JvmField
    var onItemLongClickListener: ((View, Int, ListItem) -> Unit)? = null
    /**
     * Items in insertion order; an item's index here equals the id addItem gives its view, as long
     * as items are only appended or all cleared.
     */
    val list: MutableList<ListItem> = mutableListOf()
    val mList: MutableList<ListItem>
        get() = list
    /**
     * A value of 0 or more is the selected index, and -1 makes clearSelection scan every item.
     * Every clearSelection writes -2, which means nothing is selected.
     */
    var mCutSelectItem = -1

    val view: View
        get() = this

    fun addItem(item: ListItem) {
        val inflate = View.inflate(context, itemLayoutId, null)
        if (!isEmpty(item.name) && inflate.findViewById<View?>(R.id.name) != null) {
            val tv = ViewUtils.findTextView(inflate, R.id.name)
            tv.text = item.name
            if (item.nameColor != 0) tv.setTextColor(item.nameColor)
        }
        if (!isEmpty(item.msg) && inflate.findViewById<View?>(R.id.msg) != null) {
            val tv = ViewUtils.findTextView(inflate, R.id.msg)
            tv.text = item.msg
        }
        // imgId wins over img, and img counts only when loadImage reports success. With neither,
        // the image is hidden only if hideNullView is set, and the imgColor tint applies in every
        // case.
        val igv = inflate.findViewById<ImageView?>(R.id.img)
        if (igv != null) {
            if (item.imgId != 0) {
                igv.visibility = VISIBLE
                igv.setImageResource(item.imgId)
            } else if (!isEmpty(item.img) && Widget.loadImage(context, igv, item.img, false)) {
                igv.visibility = VISIBLE
            } else if (hideNullView) {
                igv.visibility = GONE
            }
            if (item.imgColor != 0) ViewUtils.tintImage(igv, item.imgColor)
        }
        // Read before list.add, so the id is the index the item is about to get.
        inflate.id = list.size

        // 绑定点击监听器
        inflate.setOnClickListener(ObjSelectClickListener(this, inflate, item, 1))
        inflate.setOnLongClickListener(ItemLongClickListener(this, inflate, item))
        item.view = inflate
        list.add(item)
        // The list changes at once while the child is added inside App.runOnActivity, and
        // postInvalidate then asks for a redraw.
        App.runOnActivity {
            this.addView(
                inflate,
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            )
            this.postInvalidate()
        }
    }

    fun addItems(ls: List<ListItem>) {
        ls.forEach {
            addItem(it)
        }
    }

    fun clearSelection() {
        // With a known index only that item is recolored and its isSelected flag is cleared.
        if (mCutSelectItem >= 0) {
            list.getOrNull(mCutSelectItem)?.isSelected = false
            updateItemColor(mCutSelectItem, false)
        } else if (mCutSelectItem == -1) {
            for (i in 0..<this@TagListView.list.size) {
                if (this@TagListView.list[i].isSelected) {
                    this@TagListView.list[i].isSelected = false
                    updateItemColor(i, false)
                }
            }
        }
        mCutSelectItem = -2
    }

    /**
     * Runs after the list is emptied, so a stored index is out of range: getOrNull gives null,
     * updateItemColor returns early and the state ends at -2.
     */
    fun clear() {
        this.list.clear()
        this.removeAllViews()
        clearSelection()
    }

    /**
     * Overwrites any custom colors and drawables set earlier with fixed resources.
     */
    fun applyItemStyle(rid: Int) {
        this.itemLayoutId = rid
        nColorSelected = App.getColor(R.color.select)
        nColorNotSelected = App.getColor(R.color.text)
        this.bk_dw_selected_resId = R.drawable.bg_tag_select
        this.bk_dw_notselected_resId = R.drawable.bg_tag
    }

    /**
     * 更新选中项、未选中项颜色
     *
     * @param i_Item 项索引
     * @param bSel   是否选择
     */
    fun updateItemColor(i_Item: Int, bSel: Boolean) {
        App.logArgs("recolor", i_Item, bSel, DimenUtils.getScreenWidth(), list.size, i_Item)
        // 判断参数i_Item是否合法
        if (i_Item < 0 || i_Item > this@TagListView.list.size - 1) return
        var nColor = nColorSelected
        var bk_dw_resId = bk_dw_selected_resId
        var nColorImg = nColor
        if (!bSel) {
            nColor = nColorNotSelected
            nColorImg = nColor
            bk_dw_resId = bk_dw_notselected_resId
        }

        // 更新颜色
        ViewUtils.findTextView(list[i_Item].view!!, R.id.name).setTextColor(nColor)

        // 如果指定绘制背景资源，则绘制
        if (bk_dw_resId != 0 && list[i_Item].view!!.findViewById<View?>(R.id.drbk) != null) list[i_Item].view!!.findViewById<View>(
            R.id.drbk
        ).setBackgroundResource(bk_dw_resId)

        if (nDrawImageSelectedTind) {
            val mIv = list[i_Item].view!!.findViewById<View>(R.id.img)
            // Returning here skips only the closing log call.
            if (mIv == null) return
            if (mIv is ImageView) ViewUtils.tintImage(mIv, nColorImg)
        }
        App.logArgs("recolor")
    }

    /**
     * Uses the rows from the last onMeasure: each row starts at paddingLeft, children advance
     * rightwards by width plus margins, and the next row starts one row height lower.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var curLeft = paddingLeft
        var curTop = paddingTop
        for (i in rows.indices) {
            val rowHeight = rowHeights[i]
            val row = rows[i]
            for (child in row) {
                val lp = child.layoutParams as MarginLayoutParams
                val left = curLeft + lp.leftMargin
                val top = curTop + lp.topMargin
                val right = left + child.measuredWidth
                val bottom = top + child.measuredHeight
                child.layout(left, top, right, bottom)
                curLeft += child.measuredWidth + lp.leftMargin + lp.rightMargin
            }
            curTop += rowHeight
            curLeft = paddingLeft
        }
    }

    /**
     * A child joins the first existing row whose width plus the child's stays strictly below the
     * space inside the padding. With 300 free and rows [250, 100], a 60-wide child goes to row 1,
     * since 310 fails and 160 fits. A later child can therefore sit in an earlier row, and an
     * exact fit or an oversized child starts a new row.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        rowHeights.clear()
        rows.clear()
        rowWidths.clear()
        var row: MutableList<View>
        val count = childCount
        for (i in 0..<count) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            // Children need MarginLayoutParams, and the FrameLayout.LayoutParams from addItem
            // qualify.
            val lp = child.layoutParams as MarginLayoutParams
            val childRealWidth = lp.leftMargin + childWidth + lp.rightMargin
            var j: Int
            j = 0
            while (j < rowWidths.size) {
                if (rowWidths[j] + childRealWidth < widthSize - paddingLeft - paddingRight) {
                    break
                }
                j++
            }
            // 没有能放下的行
            if (j == rowWidths.size) j = -1
            if (j == -1) {
                row = ArrayList()
                row.add(child)
                rows.add(row)
                rowWidths.add(0)
                rowHeights.add(0)
                j = rows.size - 1
            } else {
                rows[j].add(child)
            }
            // Row widths include margins but not padding.
            rowWidths[j] = rowWidths[j] + childWidth + lp.rightMargin + lp.leftMargin
            rowHeights[j] = max(
                rowHeights[j],
                childHeight + lp.topMargin + lp.bottomMargin
            )
        }
        var width = 0
        // Width is EXACTLY the spec. Otherwise it is the widest row plus the padding, as row
        // widths exclude padding.
        width = if (widthMode == MeasureSpec.EXACTLY) {
            widthSize
        } else {
            width + paddingLeft + paddingRight + (rowWidths.maxOrNull() ?: 0)
        }
        // In EXACTLY mode this lets a row holding a child wider than the spec push the width past
        // it.
        for (w in rowWidths) {
            if (width < w) {
                width = w
            }
        }
        // Height is the sum of row heights plus the vertical padding.
        var height = paddingTop + paddingBottom
        for (h in rowHeights) {
            height += h
        }
        setMeasuredDimension(width, height)
    }

    fun setOnItemClickListener(listener: (View, Int, ListItem) -> Unit) {
        onItemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: (View, Int, ListItem) -> Unit) {
        onItemLongClickListener = listener
    }

    /**
     * Re-runs applyItemStyle with the current layout id, restoring the fixed colors and drawables.
     */
    fun setTheme(theme: Resources.Theme?) {
        applyItemStyle(this.itemLayoutId)
    }


    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?) : super(context)

    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * Filled by onMeasure and read by onLayout, and rows, rowHeights and rowWidths share the same
     * indices.
     */
    private val rows: MutableList<MutableList<View>> = ArrayList()
    private val rowHeights: MutableList<Int> = ArrayList()
    private val rowWidths: MutableList<Int> = ArrayList()

    /**
     * clearSelection runs first, so an out-of-range m is caught after the old selection is already
     * cleared, which leaves nothing selected and the state at -2.
     */
    fun setSelected(m: Int) {
        try {
            clearSelection()
            list[m].isSelected = true
            mCutSelectItem = m
            updateItemColor(m, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Selects the first item whose id matches; with no match, the current selection stays.
     */
    fun setSelected(item: ListItem) {
        for (i in list.indices) {
            if (list[i].id == item.id) {
                setSelected(i)
                return
            }
        }
    }
}
