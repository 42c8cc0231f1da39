/*
 * Edits up to five touch navigation buttons, each backed by one EONNode in datas, with an
 * attribute panel for the selected one. setStyle must run first: it inflates the button layout,
 * pads datas and wires tap and long-press handlers. Tapping builds editors in frameAttr that write
 * icon, size and operation straight into the node and call refreshIcon. Long-press reordering
 * moves nodes in datas, then syncNavButtons redraws.
 */
package cn.obsavan.extend.studio.mk._theme.touchNav

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.compose.material.k2_2

import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.extend.studio.searchengine.ContextPopup
import cn.obsavan.utils.ViewUtils
import cn.obsavan.toolutils.view.setup.AttrPanelBuilder
import cn.obsavan.utils.DpUtils
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.NumNode

import com.tugoubutu.liulanqi.R

@SuppressLint("ViewConstructor")
class QrTouchNavData(context: Context,
                     val listener: ContextPopup
) : FrameLayout(context){

    /**
     * One node per button position in display order; nothing here trims it, so entries beyond a
     * smaller layout's button count survive a style change.
     */
    val datas = ArrayList<EONNode>()

    var frameContent: FrameLayout
    var frameAttr: LinearLayout
    init {
        inflate(context, R.layout.kz_mk_touchnav_r_data,this)
        frameContent = findViewById(R.id.frameContent)
        frameAttr = findViewById(R.id.frameAttr)
    }

    /**
     * Stops at the first id the layout lacks, so a layout with v1s to v3s yields three buttons
     * whose list index is their position.
     */
    fun getAllBtn(): List<View> {
        val idList = listOf(R.id.v1s,R.id.v2s,R.id.v3s,R.id.v4s,R.id.v5s)
        val newList = ArrayList<View>()
        for (i in idList.indices) {
            newList.add(frameContent.findViewById(idList[i])?:break)
        }
        return  newList
    }

    /**
     * Tapping the selected button again only deselects it; otherwise the old highlight is cleared
     * first, so only one button shows as selected.
     */
    private val onNavButtonClick = { v:View ->
        val i = v.getTag(R.id.POSITION) as Int
        if(i == curSelect){
            clearSelection()
        }else{
            clearSelection()
            curSelect = i
            frameAttr.visibility = VISIBLE

            frameContent.requestLayout()
            // Position i maps to icon id v(i+1) and marker id v(i+1)x, resolved by name at
            // runtime; a layout without them skips the highlight.
            frameContent.findViewById<View>(context.resources.getIdentifier("v${i+1}","id",context.packageName))?.let{ v1 ->
                if (v1 is ImageView) {
                    ViewUtils.fillColor(k2_2.d(R.color.select),v1)

                    frameContent.findViewById<View>(context.resources.getIdentifier("v${i+1}x","id",context.packageName))?.let { v1x ->
                        v1x.visibility = View.VISIBLE
                    }
                }
            }

                // Rebuilt on every selection; each editor below writes into datas[i] directly, so
                // no separate save step exists.
                frameAttr.removeAllViews()
                val data = datas[i]


                val b = AttrPanelBuilder().apply {
                    this.context = this@QrTouchNavData.context
                    ct = frameAttr
                }
                b.addSpace()

                val icon = data.str("图标","")
                val iconView = b.addTextItem("图标", icon)
                iconView.setOnClickListener(IconClickListener(
                    this,
                    icon,
                    data,
                    iconView,
                    i
                ))
                val iconSize = data.int("图标大小",15)
            // The bar starts at iconSize-5 with max 40 and adds 5 back, giving sizes 5 to 45; a
            // stored 15 starts it at 10.
            b.addSeekBar("图标大小", "$iconSize",
                   iconSize-5,
                    40,
                         { v1, v2 ->
                             val size = v1+5
                             v2.text = "$size"
                             data.put("图标大小",NumNode(size))
                             refreshIcon(i)
                         },null)

            b.addSpace()
                val item = data["操作"]
                // Shows the operation text only when the stored value is an E3Node, otherwise
                // empty.
                val s = b.addCodeItem("选中操作", if(item is E3Node) item.value else "")
                s.setOnClickListener(OperationClickListener(s,data,this,i))
            }
    }

    /**
     * Sizes the icon square in dp, defaulting to 15; datas must already hold index i.
     */
    fun refreshIcon(i:Int) {
        val view = findViewById<ImageView>(context.resources.getIdentifier("v"+(i+1),"id",context.packageName))
        datas[i].getStr("图标")?.let {
            Widget.loadImage(context, view,it,true)
        }
        val iconSize = datas[i].int("图标大小",15)
        view.layoutParams.width = DpUtils.dp2px(iconSize)
        view.layoutParams.height = DpUtils.dp2px(iconSize)
        view.requestLayout()
    }

    /**
     * Re-tags buttons by index and redraws every icon, so after a reorder each icon follows its
     * moved node.
     */
    fun syncNavButtons() {
        val btns = getAllBtn()
        btns.forEachIndexed { index, btn ->
            btn.setTag(R.id.POSITION,index)

            if(datas.size < index+1){
                datas.add(EONNode("{图标:\"img:qm\",操作:''}"))
            }
            refreshIcon(index)
        }

    }

    var curSelect = 0

    /**
     * Unknown names fall back to kz_mk_nav2_a1; the old layout is removed first so getAllBtn sees
     * only the new buttons.
     */
    fun setStyle(fn: String) {
        frameContent.removeAllViews()
        val layLayout = when(fn) {
            "L2"->R.layout.kz_mk_nav2_l2
            "R2"->R.layout.kz_mk_nav2_r2
            "A5"->R.layout.kz_mk_nav2_a5
            "A3"->R.layout.kz_mk_nav2_a3
            else-> R.layout.kz_mk_nav2_a1
        }

        val view = inflate(context,layLayout,null)
        frameContent.addView(view)

        val btns = getAllBtn()

        // 判断是否足够，不足则需要补足

        while (datas.size < btns.size) {
            datas.add(EONNode("{图标:\"img:qm\",操作:''}"))
        }

        btns.forEachIndexed { index, btn ->
            btn.setTag(R.id.POSITION,index)
            btn.setOnClickListener { onNavButtonClick(it) }
            btn.setOnLongClickListener {
                bindMoveButtons(it, this, btns)
                true
            }
        }
        syncNavButtons()
        // Replaces the initial curSelect of 0 with -1 and hides the panel, so a new layout starts
        // unselected.
        clearSelection()
    }

    fun clearSelection() {
        curSelect = -1
        frameAttr.visibility = GONE
        for (i in 1..5) {
            frameContent.findViewById<View>(context.resources.getIdentifier("v${i}","id",context.packageName))?.let {
                if(it is ImageView) {
                    k2_2.d(android.R.color.white).let { color->
                        ViewUtils.fillColor(color, it)
                    }

                    frameContent.findViewById<View>(context.resources.getIdentifier("v${i}x","id",context.packageName))?.let { v1x ->
                        v1x.visibility = GONE
                    }


                    it.requestLayout()
                }
            }
        }

    }

    companion object {
        fun bindMoveButtons(view:View, navData: QrTouchNavData, btns: List<View>){
            for (i in 1..5) {
                if (view.findViewById<View>(navData.context.resources.getIdentifier("v$i","id",navData.context.packageName)) != null) {
                    break
                }
            }
            DiaUtils.showViewChoice(view,{ i->
                // 获取当前选中的按钮的 position
                val position = view.getTag(R.id.POSITION) as Int

                // Choice 0 moves up, 1 down: moving position 2 up removes it and reinserts at 1,
                // pushing the old entry 1 to 2. The checks stop the first entry moving up and the
                // last button moving down.
                when(i) {
                    // 上移
                    0->if(position > 0) {
                        // 暂存
                        val item = navData.datas[position]
                        // 移除
                        navData.datas.removeAt(position)
                        // 插入到上一位
                        navData.datas.add(position - 1,item)

                        navData.syncNavButtons()

                    }
                    // 下移
                    1->if(position < btns.size - 1) {
                        val item = navData.datas[position]
                        // 移除
                        navData.datas.removeAt(position)
                        // 插入到下一位
                        navData.datas.add(position + 1,item)

                        navData.syncNavButtons()
                    }
                }
            },"上移","下移")
        }
}
}
