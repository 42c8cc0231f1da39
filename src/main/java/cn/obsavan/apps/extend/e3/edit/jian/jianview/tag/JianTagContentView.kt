package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import cn.obsavan.apps.extend.e3.edit.jian.JianTagListener
import cn.obsavan.apps.extend.e3.eobj.JianEmptyObj
import cn.obsavan.apps.extend.e3.eobj.JianObj2
import cn.obsavan.apps.extend.e3.eobj.SuperData
import com.tugoubutu.liulanqi.R
import cn.obsavan.utils.DpUtils
import kotlin.math.max

/**
 * Shows one value of a row as tags that wrap onto new lines: each object of a JianEmptyObj gets its
 * own tag, any other object a single tag. With nothing in it, it shows the [+] tag. Tapping a tag
 * changes its object, a long press inserts or deletes.
 */
class JianTagContentView(context: Context, attrs: AttributeSet?) : JianTagViewGroup(context, attrs) {

    fun clear() {
        removeAllViews()
        OBJ = null
    }

    fun setup(obj: JianObj2, listener: JianTagListener, superData: SuperData, l: (JianObj2) -> Unit) {
        bindData(obj, listener, superData, l)
    }

    fun setContent(obj: JianEmptyObj) {
        init = false
        refreshData(obj)
        init = true
    }

    override fun bindData(obj: JianObj2?, listener: JianTagListener, superData: SuperData, l: ((obj: JianObj2) -> Unit)?) {
        this.listener = listener
        cData.superData = superData
        onUpDataListenr = l
        init = false
        refreshData(obj ?: JianEmptyObj())
        init = true
    }

    override fun refreshData(obj: JianObj2) {
        OBJ = obj
        removeAllViews()
        if (obj is JianEmptyObj) {
            if (obj.items.isEmpty()) addAddTagButton(true)
            for (item in obj.items) addObjTag(item)
        } else {
            addObjTag(obj)
        }
    }

    /**
     * The objects of the tags in their order: one object alone as itself (unless the bound object
     * was a JianEmptyObj), otherwise a JianEmptyObj holding them.
     */
    override fun getObjOrDefault(): JianObj2 {
        val objs = ArrayList<JianObj2>()
        for (i in 0 until childCount) {
            val o = getChildAt(i).getTag(R.id.eobj)
            if (o is JianObj2) objs.add(o)
        }
        if (objs.isEmpty() && childCount == 0 && OBJ != null) return OBJ!!
        if (objs.size == 1 && OBJ !is JianEmptyObj) return objs[0]
        val ret = JianEmptyObj()
        ret.items.addAll(objs)
        OBJ?.let { ret.notes = it.notes }
        return ret
    }

    override fun measureTags(len: Int, widthMeasureSpec: Int, heightMeasureSpec: Int): Boolean {
        var left = paddingLeft2Right
        var lineViews = ArrayList<View>()
        var lineHeight = 0
        lineLeft.add(left)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as? ViewGroup.MarginLayoutParams
            val w = child.measuredWidth + (lp?.leftMargin ?: 0) + (lp?.rightMargin ?: 0)
            val h = child.measuredHeight + (lp?.topMargin ?: 0) + (lp?.bottomMargin ?: 0)
            // A tag that does not fit starts a new line, indented by marginNewLineLeft.
            if (left + w > len && lineViews.isNotEmpty()) {
                lineHeights.add(lineHeight)
                this.lineViews.add(lineViews)
                left = if (enableParentWidth) marginNewLineLeft else paddingLeft2Right
                lineLeft.add(left)
                lineViews = ArrayList()
                lineHeight = 0
            }
            lineViews.add(child)
            lineHeight = max(lineHeight, h)
            left += w
        }
        lineHeights.add(lineHeight)
        this.lineViews.add(lineViews)

        var totalHeight = 0
        for (h in lineHeights) if (h != 0) totalHeight += h + lineMargin
        if (totalHeight > lineMargin) totalHeight -= lineMargin
        setMeasuredDimension(len, max(totalHeight + paddingTop2Bottom * 2, DpUtils.dp(35)))
        return true
    }

}
