/*
 * Shows one conditional-branch tag as a row of tag buttons followed by a statement block, and
 * switches that row among numbered modes. bindData stores the listener and shared data, then
 * refreshData loads the holder into viewStat and viewIfx and calls rebuildForMode. rebuildForMode
 * clears the children and re-adds the buttons for the mode, ending with viewStat every time.
 * measureTags relies on that order. getObjOrDefault reads the mode and both child views back into
 * a new JianTagHolder.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.edit.jian.InputAddClickListener
import cn.obsavan.apps.extend.e3.edit.jian.JianTagListener
import cn.obsavan.apps.extend.e3.edit.jian.jianview.JianView
import android.graphics.Color
import cn.obsavan.apps.utils.AppColors
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.DpUtils
import com.tugoubutu.liulanqi.R
import kotlin.math.max
import cn.obsavan.apps.extend.e3.eobj.SuperData
import cn.obsavan.apps.extend.e3.eobj.JianEmptyObj
import cn.obsavan.apps.extend.e3.eobj.JianObj2
import cn.obsavan.apps.extend.e3.eobj.JianTagData
import cn.obsavan.apps.extend.e3.eobj.JianTagHolder

/**
 * 条件分支（否则 / 否则如果）标签视图
 */
@SuppressLint("ViewConstructor")
class JianTagIfxView(context: Context, val delItemClickListener: (JianTagIfxView) -> Unit): JianTagViewGroup(context, null) {

    /**
     * Layout mode set by rebuildForMode: 0 shows only the statement block, 1 and 3 an else key
     * with a "+" tag, 2 an else-if key with a condition in parentheses, and 4 an equals key with
     * the condition.
     */
    var dataMode = DEFAULT_MODE

    var viewStat: JianView = JianView(context, null)
    var viewIfx: JianTagContentView = JianTagContentView(context, null)

    init {
        setWillNotDraw(false)
    }

    /**
     * The condition is read back only in modes 2 and 4, the only modes that put viewIfx on screen.
     */
    override fun getObjOrDefault(): JianTagHolder {
        val ret = JianTagHolder(dataMode)
        ret.stat = viewStat.collectData()
        if (dataMode == 4 || dataMode == 2 ) {
            ret.ifx = viewIfx.getObjOrDefault()
        }
        return ret
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Draws a 2dp vertical line in the main color at the left padding, from the top of the
        // statement block to the bottom of this view, marking the branch body.
        val startX = paddingLeft2Right.toFloat()

        paint.strokeWidth = DpUtils.dp2px(2.0f)
        paint.color = AppColors.mainColor
        mPath.moveTo(startX, viewStat.top.toFloat())
        mPath.lineTo(startX, this.measuredHeight.toFloat())
        canvas.drawPath(mPath, paint)
    }

    override fun refreshData(h: JianObj2) {
        OBJ = h
        if(h is JianTagHolder) {
            // listener must already be set, as bindData does, or the !! throws.
            viewStat.loadData(h.stat, listener!!, cData.superData)
            var c = h.ifx
            // A condition that is not already a JianEmptyObj is wrapped: a new JianEmptyObj is
            // made and the original is added to its items, so viewIfx is always bound to a
            // JianEmptyObj, and a null condition gives an empty one.
            if(c !is JianEmptyObj) {
                c = JianEmptyObj()
            }
            if(h.ifx != null && c !== h.ifx) {
                c.items.add(h.ifx!!)
            }
            viewIfx.bindData(c, listener!!, cData.superData!!, null)

            rebuildForMode(h.mode, h.ifx)
        } else {
            removeAllViews()
        }
        init = true
    }

    override fun bindData(
        h: JianObj2?,
        listener: JianTagListener,
        cdata: SuperData,
        l: ((JianObj2) -> Unit)?
    ) {
        this.listener = listener
        cData.superData = cdata
        // A null holder falls back to mode 0 with no condition, so only the statement block is
        // shown.
        refreshData(h?: JianTagHolder(0, null, JianTagData()))
    }

    override fun measureTags(widthSize: Int, widthMeasureSpec: Int, heightMeasureSpec: Int): Boolean {
        var left = paddingLeft2Right
        // 记录单行view的list
        var lineViews = ArrayList<View>()
        lineLeft.add(left)
        // All children except the last, which rebuildForMode always adds as viewStat, are laid out
        // left to right and wrapped into lines; with a single child there is nothing to wrap.
        if (childCount > 1) {
            // 记录每行高度最大view
            var childMaxHeight = 0
            for (i in 0 until childCount - 1) {
                val child = getChildAt(i)
                val right = child.measuredWidth + left +
                        ((child.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)
                // 换行
                if (right >= widthSize
                    && left != paddingLeft2Right
                ) {
                    // A child starts a new line when its right edge reaches widthSize, unless it
                    // is the first child on its line, so an over-wide child still gets a line of
                    // its own. The finished line and its tallest height are stored first.
                    this.lineHeights.add(childMaxHeight)
                    this.lineViews.add(lineViews)
                    val lineStart = paddingLeft2Right
                    lineLeft.add(lineStart)
                    lineViews = ArrayList()
                    lineViews.add(child)
                    childMaxHeight =
                        child.measuredHeight + ((child.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + (
                                (child.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
                    left = child.measuredWidth + ((child.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) +
                            ((child.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0) + lineStart
                } else {
                    childMaxHeight = max(
                        childMaxHeight, child.measuredHeight + ((child.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
                                + ((child.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
                    )
                    lineViews.add(child)
                    // The next child starts after this one's right margin, and the line height
                    // keeps the tallest child, vertical margins included.
                    left = right + ((child.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)
                }
            }
            if (lineViews.size > 0) {
                this.lineHeights.add(childMaxHeight)
                this.lineViews.add(lineViews)
            }
        }
        // viewStat 单独占最后一行
        val tagArrayBottom = paddingLeft2Right + DpUtils.dp2pxInt(5)

        val lineViews2 = ArrayList<View>()
        this.lineLeft.add(tagArrayBottom)

        // viewStat is indented a further 5dp and fills the rest of the width. For example,
        // widthSize 1000, padding 20 and 5dp as 15px give 1000 - (20 + 35) = 945.
        viewStat.layoutParams.width = widthSize - (paddingLeft2Right + tagArrayBottom)
        measureChild(viewStat, widthMeasureSpec, heightMeasureSpec)
        lineViews2.add(viewStat)

        lineHeights.add(viewStat.measuredHeight)
        this.lineViews.add(lineViews2)

        // Zero-height lines are skipped, and every other line adds lineMargin. The last margin is
        // then removed, so lines of 40 and 60 with margin 8 give 48 + 68 - 8 = 108 before padding.
        var totalHeight = 0
        for (heigth in lineHeights) {
            if(heigth != 0) totalHeight += heigth + lineMargin
        }
        if(totalHeight > lineMargin) totalHeight -= lineMargin
        // 设置自定义ViewGroup宽高
        setMeasuredDimension(
            widthSize,
            totalHeight + paddingTop2Bottom * 2
        )

        return true
    }

    companion object {
        const val DEFAULT_MODE = 0

        @JvmStatic
        fun showActionDialog(ifxView: JianTagIfxView, view: View) {
            DiaUtils.showListMenu(
                view, { which: Int ->
                    when (which) {
                        0 -> {
                            ifxView.rebuildForMode(1, null)
                        }
                        1 -> {
                            ifxView.rebuildForMode(2, JianEmptyObj())
                        }
                        2 -> {
                            ifxView.delItemClickListener.invoke(ifxView)
                        }
                    }
                },  "去除条件", "重置条件", "去除本项"
            )
        }
    }

    fun rebuildForMode(mode: Int, ifx: JianObj2?) {
        // viewIfx and viewStat are reused across rebuilds, so clearing the children first detaches
        // them before they are added again.
        removeAllViews()
        dataMode = mode
        when(mode) {
            DEFAULT_MODE -> {}
            1, 3 -> {
                addStateBtn()
                val getString = App.getString(R.string.否则)
                val kView = addKeyButton(getString)

                kView.setOnClickListener(ElseClickListener(this, mode, ifx))

                val addView = createTagView("+")
                // The "+" tag turns mode 1 into 2 and mode 3 into 4, keeping the given condition
                // or starting a new empty one.
                setClickAction(addView) {
                    rebuildForMode(if(mode == 1) 2 else 4, ifx?: JianEmptyObj())
                }
            }
            2 -> {
                addStateBtn()

                val getString = App.getString(R.string.否则如果)
                val kView = addKeyButton(getString)
                kView.setOnClickListener(InputAddClickListener(this, 1))

                createTagView("(")
                addView(viewIfx)
                createTagView(")")

                val openView = createTagView("{...}", Color.parseColor("#a3d900"))
                openView.visibility = View.GONE
                setClickAction(openView) {
                    toggleOpen()
                }

                addTextTag("则")
            }
            4 -> {
                addStateBtn()

                val getString = App.getString(R.string.等于)
                addKeyButton(getString)

                addView(viewIfx)

                val openView = createTagView("{...}", Color.parseColor("#a3d900"))
                openView.visibility = View.GONE
                setClickAction(openView) {
                    toggleOpen()
                }

                addTextTag("则")
            }
        }

        // viewStat is added last in every mode, which measureTags depends on when it leaves the
        // final child out of the wrapped lines.
        addView(viewStat)
    }
}
