/*
 * Builds an editable menu panel: a grid of EON items with an attribute editor that opens for the
 * selected item. applyConfig reads sizes, column count and item style from a config node, rebuilds
 * the list adapter and reloads the current items. It must run before items can show, because
 * QvListView.set does nothing without an adapter. The more button's menu adds, clears or imports
 * items; adding opens showEditer, which highlights the row and fills frameAttr with fields whose
 * edits redraw that row. resetSelection undoes the highlight and empties the panel.
 */
package cn.obsavan.extend.studio.mk._theme.menu

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.compose.material.k2_2
import androidx.recyclerview.widget.ItemTouchHelper

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.extend.studio.searchengine.ContextPopup
import cn.obsavan.extend.studio.mk.factory.IconClickListener
import cn.obsavan.extend.studio.mk.factory.MkSetupFactory
import cn.obsavan.toolutils.view.setup.AttrPanelBuilder
import cn.obsavan.utils.ViewPositions
import cn.obsavan.utils.dp
import cn.nr19.jian.Jian
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.EONNode

import com.tugoubutu.liulanqi.R

import popup.LongClickMenuView

@SuppressLint("ViewConstructor")
class QrMenuData(context: Context,val listener: ContextPopup) : FrameLayout(context) {

    lateinit var root: View
    /** 列表 */
    lateinit var frameList: FrameLayout
    lateinit var listView: QvListView
    /** 属性 */
    val frameAttr: LinearLayout

    var longclickMenuView: LongClickMenuView? = null

    var curLongItemPosition = 0

    init {
        root = inflate(context, R.layout.kz_mk_menu_r_data, this)

        frameList = root.findViewById<FrameLayout>(R.id.frameList)
        listView = root.findViewById(R.id.qvlist)
        frameAttr = root.findViewById<LinearLayout>(R.id.frameAttr)

        // The callback is built with this panel, and the helper is attached to listView, so row
        // gestures on the list go through that callback.
        val callback = ParserListener(this)

        val helper = ItemTouchHelper(callback)
        helper.attachToRecyclerView(listView)
        val btnMore = root.findViewById<View>(R.id.btnMore)
        btnMore.setOnClickListener { showMenu(it, this) }
        style = ""
    }

    fun resetSelection(){
        // A missing adapter (-1) and the -2 "nothing selected" marker both fail the check below,
        // so only a real selected row is cleared and redrawn; the attribute panel is emptied and
        // hidden either way.
        val i = listView.nAdapter?.selectedIndex ?: -1
        if(i>=0){
            listView.nAdapter?.selectedIndex=-2
            App.runOnActivity {
                listView.nAdapter?.notifyItemChanged(i)
            }
        }

        frameAttr.removeAllViews()
        frameAttr.visibility = GONE
    }

    var style = ""

    fun applyConfig(eon: EONNode){
        // 列表
        val ic = Jian.toInt(eon.get("高度"))
        val w = Jian.toInt(eon.get("宽度"))
        val c = Jian.toInt(eon.get("列数"))
        val r = Jian.toInt(eon.get("行数"))
        val iS = Jian.toInt(eon.get("图标大小"))
        val tS = Jian.toInt(eon.get("字体大小"))
        val style = eon.getStr("项目样式")
        // Only "左图右文" picks the side-by-side layout; any other or missing style falls back to the
        // stacked layout.
        val layoutId =  when(style){
            "上图下文"-> R.layout.mk_theme_menu_v_item_stxw
            "左图右文"-> R.layout.mk_theme_menu_v_o_ztyw
            else-> R.layout.mk_theme_menu_v_item_stxw
        }

        // A width of zero or less becomes -1 (match parent); e.g. 宽度 = 0 gives a full-width list,
        // 宽度 = 120 gives 120.dp.
        listView.layoutParams.width = if(w <= 0)-1 else w.dp
        // setupAdapter creates a fresh adapter, so every adapter setting below must be reapplied
        // after it on each call.
        listView.setupAdapter(layoutId,c)
        listView.nAdapter?.textColor = listener.textColor
        listView.nAdapter?.title = listener.title
        listView.nAdapter?.selectColor = k2_2.d(R.color.select)
        listView.nAdapter?.nameColor = k2_2.d(R.color.name)
        // -2 replaces the -1 that setupAdapter sets; resetSelection treats any negative index as
        // no selection.
        listView.nAdapter?.selectedIndex = -2
        // An icon size of 0 gives 0×0 icons; e.g. 图标大小 = 24 gives 24.dp for both width and height.
        if(iS!=0){

            listView.nAdapter?.iconWidth = iS.dp
            listView.nAdapter?.iconHeight = iS.dp

        }else{

            listView.nAdapter?.iconWidth = 0
            listView.nAdapter?.iconHeight = 0

        }

        listView.nAdapter?.textSize = tS

        listView.nAdapter?.onItemClickListener = ItemClickListener(this)
        listView.nAdapter?.onItemLongClickListener = ItemLongClickListener(this)

        // Feeds the list its own items, converted to nodes and back through QvListView.set, which
        // now runs because the adapter exists, and redraws the grid.
        listView.set(ARR(buildNodes()))
    }

    /**
     * Clears any earlier highlight and panel, marks row i as selected and builds the fields bound
     * to that row's EON; i must be a valid index into nList.
     */
    fun showEditer(i:Int){
        resetSelection()

        frameAttr.visibility = VISIBLE

        val eon = listView.nList[i]
        listView.nAdapter?.selectedIndex = i
        App.runOnActivity {
            listView.nAdapter?.notifyItemChanged(i)
        }

        // Every edit made through the factory redraws row i only.
        val factory = MkSetupFactory(context,frameAttr,listener,eon, callback = {
            App.runOnActivity {
                listView.nAdapter?.notifyItemChanged(i)
            }
        })
        // begin is called before each block, so the blocks are added in order: title and icon,
        // then 选中, 点击 and 长按.
        AttrPanelBuilder.begin(factory)
        factory.run {
            addTextInputView("标题","未命名")

            // The icon falls back to "img:setup" when the item has none, and the click listener
            // gets that same value and view to edit it.
            val img = getEon().str("图标","img:setup")
            val iconView = addIconView("图标",img)
            iconView.setOnClickListener(
                IconClickListener(
                    factory,
                    img,
                    "图标",
                    iconView
                ))
        }
        AttrPanelBuilder.begin(factory)
        factory.run {
            addSelectView("选中","是否选中")
        }
        AttrPanelBuilder.begin(factory)
        factory.run {
            addSelectView("点击","点击操作")
        }
        AttrPanelBuilder.begin(factory)
        factory.run {
            addSelectView("长按","长按操作")
        }
    }

    /**
     * Converts each list EON in order with Jian.toNode; an empty list gives an empty ARRNode.
     */
    fun buildNodes(): ARRNode {

        val nodes = ARRNode()

        listView.nList.forEach {
            nodes.put(Jian.toNode(it))
        }

        return nodes
    }

    companion object{

        const val DEFAULT_INDEX = 0

        /**
         * The callback index follows the order of ss: 0 adds, 1 clears, 2 imports from a selector.
         */
        fun showMenu(btnMore: View, menu: QrMenuData) {

            val x = ViewPositions.getX(btnMore).toFloat()
            val y = ViewPositions.getY(btnMore).toFloat()
            val ss = arrayOf(App.getString(R.string.添加), App.getString(R.string.清空), App.getString(R.string.应用功能))
            DiaUtils.showMenu(x, y, {
                when(it){
                    0->{
                        val itemEon = EON()
                        itemEon.put("图标","img:jia")
                        itemEon.put("标题","新项目")
                        menu.listView.addItem(itemEon)
                        // The new item is last, so its index is size-1; e.g. with 3 items before
                        // adding, it gets index 3 and opens in the editor.
                        val i = menu.listView.nList.size-1
                        menu.showEditer(i)
                    }
                    1->{
                        DiaUtils.showConfirmDialog(App.getString(R.string.清空确认)) {
                            // Only result 0 clears; the selection and panel are then reset so no
                            // stale index stays selected.
                            if(it == 0){
                                menu.listView.nList.clear()
                                menu.listView.refresh()
                                menu.resetSelection()
                            }

                        }

                    }
                    2->{

                        // The chosen entry's name and img become 标题 and 图标; each of 点击, 长按 and 选中
                        // is copied as an E2Node only when its data is a String. Unlike adding,
                        // this does not open the editor.
                        Widget.showListSelector(ViewPositions.getX(btnMore).toFloat(), ViewPositions.getY(btnMore).toFloat()) {
                            val eon = EON()
                            eon.put("标题", it.name)
                            eon.put("图标", it.img)
                            if (it.getData("点击") != null && it.getData("点击") is String) {
                                eon.put("点击", E2Node(it.getData("点击") as String))
                            }
                            if (it.getData("长按") != null && it.getData("长按") is String) {
                                eon.put("长按", E2Node(it.getData("长按") as String))
                            }

                            if (it.getData("选中") != null && it.getData("选中") is String) {
                                eon.put("选中", E2Node(it.getData("选中") as String))
                            }

                            menu.listView.addItem(eon)

                        }

                    }
                }

            }, *ss)
        }
    }
}
