/*
 * Lays out tag views in rows, one view per ListItem2, each inflated from itemLayoutId and filled
 * from keys in the item's data. Each view is stored back into its item under "view", and
 * removeItem and setItemSelected reach it through that key. applyItemStyle has to run before
 * addItem, since it sets the layout that addItem inflates. onMeasure packs children into rows
 * first-fit and records them in rows and rowHeights; onLayout then places children from those
 * lists alone. Selection is tracked by mCutSelectItem plus each item's selected flag.
 */
package cn.obsavan.toolutils.listview

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.compose.material.k2_2

import cn.obsavan.toolutils.utils.ContextUtils
import cn.obsavan.utils.StringUtils

import com.blankj.utilcode.util.ThreadUtils
import com.tugoubutu.liulanqi.R

import kotlin.math.max

class TagListView : ViewGroup {
    var sign = 0
    /**
     * When true, an image view is hidden if the item has neither imgId nor an img that loads.
     */
    var hideNullView = false
    /**
     * Backgrounds applied to the R.id.drbk view by setItemSelected; a value of 0 leaves the
     * background unchanged.
     */
    var bk_dw_selected_resId = 0
    var bk_dw_notselected_resId = 0
    val mList: List<ListItem2>
        get() = list


    var nColorSelected: Int = 0
    var nColorNotSelected: Int = 0
    /**
     * When true, setItemSelected also tints the R.id.img view with the state color.
     */
    var nDrawImageSelectedTind: Boolean = false
    companion object {
        @JvmField
        val ZERO_VALUE = 0
    }
    private var onItemClickListener: ((View, Int, ListItem2) -> Unit)? = null
    @JvmField
    var onItemLongClickListener: ((View, Int, ListItem2) -> Unit)? = null
    private val list = ArrayList<ListItem2>()
    /**
     * Selected index; -1 makes clearSelection scan every item's flag, and -2 means nothing is
     * selected, so clearSelection touches no item.
     */
    var mCutSelectItem = -1
    var scroll = false

    val view: View
        get() = this

    fun getList(): List<ListItem2> {
        return list
    }

    /**
     * Name and its nameColor, msg, imgId (taken before img) and imgColor are read from the item's
     * data; a field whose view is absent from the layout is skipped.
     */
    fun addItem(item: ListItem2) {
        val view = View.inflate(context, itemLayoutId, null)
        if (!StringUtils.isEmpty(item.getName()) && view != null && view.findViewById<View>(R.id.name) != null) {
            val nameView = ContextUtils.findTextView(R.id.name, view)!!
            nameView.text = item.getName()
            if (item.getInt("nameColor") != null) {
                val nc = item.getInt("nameColor")!!
                nameView.setTextColor(nc)
            }
        }
        if (item.getString("msg") != null && view != null && view.findViewById<View>(R.id.msg) != null) {
            val vvig: TextView? = ContextUtils.findTextView(R.id.msg, view)
            vvig?.text = item.getString("msg")
        }
        (view.findViewById<View>(R.id.img) as ImageView?)?.let { vvig ->
            val imgId = item.getInt("imgId")
            if (imgId != null) {
                vvig.visibility = VISIBLE
                vvig.setImageResource(imgId)
            } else {
                val img = item.getString("img")
                if (img != null && ContextUtils.loadImage(context, vvig, img)) {
                    vvig.visibility = VISIBLE
                } else {
                    if (hideNullView) vvig.visibility = GONE
                }
            }

            val imgColor = item.getInt("imgColor")
            if (imgColor != null) {
                ContextUtils.setImageColor(imgColor, vvig)
            }
        }
        // The id is the index at insertion time and is not renumbered when removeItem shifts later
        // items.
        view.id = list.size

        // The index is looked up at click time, so it stays correct after earlier items are
        // removed.
        view.setOnClickListener {
            onItemClickListener?.invoke(view, list.indexOf(item), item)
        }

        view.setOnLongClickListener {
            onItemLongClickListener?.invoke(view, list.indexOf(item), item)
            // Returning false leaves the long press unconsumed, so the click listener can still
            // fire.
            false
        }
        item.put("view", view)
        list.add(item)
        // The item joins the list at once, but the view is attached on the UI thread, which comes
        // later when addItem is called from another thread.
        ThreadUtils.runOnUiThread {
            addView(view, MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }

    }

    fun addItems(ls: ArrayList<ListItem2>) {
        for (i in ls) {
            addItem(i)
        }
    }

    /**
     * 清除所选项目
     */
    fun clearSelection() {
        // With a known index only that item is reset; with -1 every flagged item is reset, and
        // with -2 nothing is done.
        if (mCutSelectItem >= 0) {
            list.getOrNull(mCutSelectItem)?.selected = false
            setItemSelected(mCutSelectItem, false)
        } else if (mCutSelectItem == -1) {
            for ((index, i) in list.withIndex()) {
                if (i.selected) {
                    i.selected = false
                    setItemSelected(index, false)
                }
            }
        }
        mCutSelectItem = -2
    }

    fun clearItems() {
        list.clear()
        removeAllViews()
        // The list is already empty here, so this only sets mCutSelectItem to -2.
        clearSelection()
    }

    fun removeItem(i: Int) {
        if (i > -1 && i < list.size) {
            val v = list[i].data["view"]
            if (v != null && v is View) {
                removeView(v)
            }
            list.removeAt(i)
            // Later indices shift down by one: removing item 1 while item 3 is selected leaves the
            // selection at 2.
            if (i < mCutSelectItem) {
                mCutSelectItem--
            } else if (i == mCutSelectItem) {
                mCutSelectItem = -2
            }
        }
    }

    private var itemLayoutId = 0

    /**
     * c is the layout resource inflated by addItem; the two colors are taken through k2_2.d from
     * R.color.select and R.color.text.
     */
    fun applyItemStyle(c: Int) {
        itemLayoutId = c
        nColorSelected = k2_2.d(R.color.select)
        nColorNotSelected = k2_2.d(R.color.text)
        bk_dw_selected_resId = R.drawable.bg_tag_select
        bk_dw_notselected_resId = R.drawable.bg_tag
    }

    /**
     * Only restyles the view; the item's selected flag is left to the caller, and indices outside
     * the list are ignored.
     */
    fun setItemSelected(i: Int, z: Boolean) {
        if (i < 0) return
        if (i > list.size - 1) return
        var cColor: Int = nColorSelected
        var cDraw: Int = bk_dw_selected_resId
        if (!z) {
            cColor = nColorNotSelected
            cDraw = bk_dw_notselected_resId
        }
        val v: Any? = list[i].data["view"]
        if (v != null && v is View) {
            ContextUtils.findTextView(R.id.name, v)?.let {
                it.setTextColor(cColor)
            }
            if (cDraw != 0 && v.findViewById<View>(R.id.drbk) != null) {
                v.findViewById<View>(R.id.drbk).setBackgroundResource(cDraw)
            }
            if (nDrawImageSelectedTind) {
                val iv = v.findViewById<View>(R.id.img) ?: return
                if (iv is ImageView) ContextUtils.setImageColor(cColor, iv)
            }
        }
    }

    fun setOnItemClickListener(listener: (View, Int, ListItem2) -> Unit) {
        onItemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: (View, Int, ListItem2) -> Unit) {
        onItemLongClickListener = listener
    }

    /**
     * An index outside the list throws at list[g], and the exception is only printed, so the
     * selection stays cleared at -2.
     */
    fun setSelected(g: Int) {
        try {
            clearSelection()
            list[g].selected = true
            mCutSelectItem = g
            setItemSelected(g, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Matches by id and selects the first match; if nothing matches, the current selection is
     * kept.
     */
    fun setSelected(item: ListItem2) {
        for ((index, i) in list.withIndex()) {
            if (i.id == item.id) {
                setSelected(index)
                return
            }
        }
    }

    /**
     * Each row starts at paddingLeft and places its children left to right with their margins, and
     * the next row starts rowHeight lower.
     */
    override fun onLayout(arg0: Boolean, arg1: Int, arg2: Int, arg3: Int, arg4: Int) {
        var cl = paddingLeft
        var ct = paddingTop
        for (i in rows.indices) {
            val rowHeight = rowHeights[i]
            val views = rows[i]
            run {
                var j = 0
                val mMaxSize = views.size
                while (j < mMaxSize) {
                    val v = views[j]
                    // Children need MarginLayoutParams, which addItem gives every view.
                    val lp = v.layoutParams as MarginLayoutParams
                    val left = cl + lp.leftMargin
                    val top = ct + lp.topMargin
                    v.layout(left, top, left + v.getMeasuredWidth(), top + v.measuredHeight)
                    cl += lp.leftMargin + v.measuredWidth + lp.rightMargin
                    j++
                }
            }
            ct += rowHeight
            cl = paddingLeft
        }
    }

    //向每一行添加每一个子View
    private val rows = ArrayList<ArrayList<View>>()

    //对应每一行的宽高
    private val rowHeights = ArrayList<Int>()
    private val rowWidths = ArrayList<Int>()

    constructor(context: Context?) : super(context)

    /**
     * A child joins the first row where the row width plus the child's width stays strictly below
     * the inner width, so it may fill a gap in an earlier row. For example, with inner width 300
     * and rows at 200 and 100, a child of 150 gives 350 on row 0 and 250 on row 1, so it joins row
     * 1.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //获取自身的宽高
        val selfWidth = MeasureSpec.getSize(widthMeasureSpec)
        val selfWidthMode = MeasureSpec.getMode(widthMeasureSpec)
        val selfHeight = MeasureSpec.getSize(heightMeasureSpec)
        val selfHeightMode = MeasureSpec.getMode(heightMeasureSpec)
        rowHeights.clear()
        rows.clear()
        rowWidths.clear()
        //存储每行的宽度总和，最后选最大的那个行宽作为最终的自身宽度
        val childCount = childCount
        var lineWidth = selfWidth
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            //获取子View宽高
            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            val lp = child.layoutParams as MarginLayoutParams
            val childTotalWidth = childWidth + lp.leftMargin + lp.rightMargin
            var findPosition = -1
            //寻找可用的行
            for (j in rowWidths.indices) {
                if (rowWidths[j] + childTotalWidth < selfWidth - paddingLeft - paddingRight) {
                    findPosition = j
                    break //找到可用的行
                }
            }
            var views: ArrayList<View>
            // A child that fits no row, including one wider than the inner width, starts a new row
            // of its own.
            if (findPosition == -1) {
                views = ArrayList()
                views.add(child)
                rows.add(views)
                rowWidths.add(0)
                rowHeights.add(0) //新增一行
                findPosition = rows.size - 1
            } else {
                views = rows[findPosition]
                views.add(child)
            }
            rowWidths[findPosition] =
                rowWidths[findPosition] + childWidth + lp.rightMargin + lp.leftMargin
            rowHeights[findPosition] =
                max(
                    rowHeights[findPosition],
                    childHeight + lp.topMargin + lp.bottomMargin
                )
        }
        //EXACTLY模式下，以大小模式传递过来的大小为起点
        if (selfWidthMode != MeasureSpec.EXACTLY) {
            // In any other mode the width starts from padding alone and becomes the widest row
            // plus horizontal padding.
            lineWidth = paddingLeft + paddingRight
        }
        //取行宽的最大值作为自身的宽度，paddingLeft/Right是本身的属性
        for (rowWidth in rowWidths) {
            if (lineWidth < rowWidth + paddingLeft + paddingRight) {
                lineWidth = rowWidth + paddingLeft + paddingRight
            }
        }
        //求高度
        var paddingHeight = paddingTop + paddingBottom
        for (rowHeight in rowHeights) {
            paddingHeight += rowHeight
        }
        // The height is the sum of the row heights plus vertical padding; selfHeight and its mode
        // are not read.
        setMeasuredDimension(lineWidth, paddingHeight)
    }

    /**
     * The theme argument is not read. This reapplies applyItemStyle with the current layout id,
     * which resets the colors and drawables; views already added change only when setItemSelected
     * next runs on them.
     */
    fun setTheme(theme: Resources.Theme?) {
        applyItemStyle(itemLayoutId)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)


}
