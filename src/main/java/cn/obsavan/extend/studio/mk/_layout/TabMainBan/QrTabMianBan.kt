/*
 * Builds and saves the editor cards for a panel layout: an attribute list with a direction choice,
 * a list of child views, a view-operations card and a data card. getCardList creates the cards and
 * wires their list callbacks. When given a saved EONNode, it fills them from the 属性, 界面操作, 数据 and
 * 视图 keys, and toEonNode writes the same keys back. Each child view is kept as the EON text
 * returned by showEditDialog, whose rows fillItems builds. The lateinit card fields are set only
 * in getCardList, so getVarCard and toEonNode need it to have run first.
 */
package cn.obsavan.extend.studio.mk._layout.TabMainBan

import android.view.View
import android.widget.EditText

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.extend.studio.searchengine.ContextPopup
import cn.obsavan.extend.studio.mk.FunEditorHost
import cn.obsavan.extend.studio.mk.TabMainBase
import cn.obsavan.extend.studio.mk.card.KrCardData
import cn.obsavan.extend.studio.mk.card.ListCard
import cn.obsavan.extend.studio.mk.card.MkVarListItem
import cn.obsavan.extend.studio.utils.EdListJsonUtils
import cn.obsavan.utils.DpUtils
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.NodeStr
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListUtils
import cn.nr19.u.view.list.list_ed.EdListView

import com.tugoubutu.liulanqi.R

class QrTabMianBan(popup: ContextPopup) : TabMainBase(popup) {

    lateinit var mAttr: ListCard
    lateinit var mChildView: ListCard
    lateinit var mViewVar: KrCardData


    lateinit var mVar: KrCardData

    override fun getVarCard(): KrCardData? {
        return mVar
    }

    override fun getCardList(obj: EONNode?): ArrayList<Any> {
        val dt = ArrayList<Any>()

        mAttr = createListCard(App.getString(R.string.属性),true)
        // Direction starts as orientations[0]. Clicks go to onAttrItemClick, and text or switch
        // changes are written straight into the item, so toEonNode sees them.
        mAttr.listView.add(EdListItem("方向", App.getString(R.string.方向), orientations[0], 0))
        mAttr.listView.nAdapter?.setOnItemClickListener { _, _, position ->
            onAttrItemClick(position)
        }
        mAttr.listView.nAdapter?.onValueChange = { value: String, i: Int ->
            val t = mAttr.listView.list[i] as EdListItem
            t.value = value
        }
        // Switch rows keep their state as the string true or false.
        mAttr.listView.nAdapter?.onCheckedChange = { value: Boolean, i: Int ->
            mAttr.listView.getItem(i).value = value.toString()
        }
        dt.add(mAttr)

        mChildView = createListCard("视图", false)
        mChildView.btnAdd.setOnClickListener { onAddChild() }
        mChildView.listView.nAdapter?.setOnItemClickListener { _, view, position ->
            showItemMenu(view, position)
        }
        mChildView.setup()
        dt.add(mChildView)

        mViewVar = KrCardData(ctx,FunEditorHost(this))
        mViewVar.name = App.getString(R.string.界面操作)
        mViewVar.hideElementTools()
        dt.add(mViewVar)

        mVar = KrCardData(ctx, FunEditorHost(this))
        // The data card starts with one variable named 源 before any saved data is loaded.
        mVar.dataList.add(MkVarListItem(1,"源"))
        dt.add(mVar)

        // Each saved key is optional; a missing one leaves its card as built above.
        if(obj != null){
            val attrObj = obj.getEONObj("属性")
            if(attrObj != null){
                // Saved values are matched onto the existing attribute rows, then the list is
                // redrawn.
                EdListJsonUtils.loadValues(mAttr.listView.list,attrObj)
                mAttr.listView.refresh()
            }

            obj.getArrayObj("界面操作")?.let {
                mViewVar.loadNode( it)
            }


            obj.getArrayObj("数据")?.let {
                mVar.loadNode(it)
            }

            obj.getArrayObj("视图")?.apply {
                // Only EONNode entries become rows, each named by its text form; other entries are
                // skipped.
                this.datas.forEach{
                    if(it is EONNode){
                        mChildView.listView.add(EdListItem(3,it.toString()))
                    }
                }
            }
        }
        return dt
    }

    /**
     * Rebuilds the child-dialog rows from EON text. A 引用 row comes first, then extra rows when 引用
     * is #图片框 or #文本框, then 标题 and 变量名. Finally each row's value is read from the matching key, or
     * left empty when the key is absent.
     */
    fun fillItems(lv: EdListView, extend: String) {
        lv.clear()

        var item = EdListItem(0, "引用")
        lv.add(item)

        val eon = EON(extend)
        val key = eon.getStr("引用")
        // Only a value starting with # picks a type. For example, #文本框 adds the 文本, 字体颜色 and 字体大小
        // rows, while any other value adds none.
        if (key?.startsWith("#") == true) {
            when (key.substring(1)) {
                "图片框" -> {
                    item = EdListItem(1, "圆角")
                    lv.add(item)
                    item = EdListItem(12, "图片")
                    lv.add(item)
                }
                "文本框" -> {
                    item = EdListItem(12, "文本")
                    lv.add(item)
                    item = EdListItem(12, "字体颜色")
                    lv.add(item)
                    item = EdListItem(1, "字体大小")
                    lv.add(item)
                }
            }
        }

        item = EdListItem(12, "标题", "","若标题即引用文件名则无需更改")
        lv.add(item)
        item = EdListItem(12, "变量名", "","详细使用介绍请查看帮助")
        lv.add(item)

        lv.list.forEach {
            val value = eon.getStr(it.name, true) ?: ""
            it.value = value
        }
        lv.refresh()
    }

    /**
     * Offers edit and delete for a child row at the touch point. Edit reopens the child dialog
     * with the row's stored text and replaces it. Delete removes the row only when the
     * confirmation returns 0.
     */
    private fun showItemMenu(v: View, i: Int) {
        val item = mChildView.listView.getItem(i) ?: return
        val menus = arrayListOf<String>()
        menus.addAll(
            listOf(
                App.getString(R.string.编辑), App.getString(R.string.删除)
            )
        )

        // The choice is matched by label text, so the two labels must differ.
        DiaUtils.showMenu(mChildView.listView.downX, v.y, menus) {
            val clickItem = menus[it]

            if (clickItem == App.getString(R.string.编辑)) {
                showEditDialog(item.name) { text ->
                    item.name = text
                    mChildView.listView.re(i)
                }
            } else if (clickItem == App.getString(R.string.删除)) {
                DiaUtils.showConfirmDialog(App.getString(R.string.删除确认)) {
                    if (it == 0) {
                        mChildView.listView.remove(i)
                    }
                }
            }
        }
    }

    /**
     * 添加子界面
     * */
    private fun onAddChild() {
        // A new child is added only when the dialog returns non-empty text.
        showEditDialog("") {
            if (it.isNotEmpty()) {
                mChildView.add(EdListItem(3, it))
            }
        }
    }

    /**
     * 属性, 视图 and 界面操作 are always written, but 数据 only when the data card has variables. 视图 holds
     * each child row's name as a string.
     */
    override fun toEonNode(): EONNode {
        val eon = EONNode()

        eon.put("属性",EdListJsonUtils.toNode(mAttr.listView.list))

        if (mVar.dataList.size > 0)
            eon.put("数据", mVar.buildNode())


        val eonArr = ARRNode()
        mChildView.listView.list.forEach {
            eonArr.put(NodeStr(it.name))
        }
        eon.put("视图", eonArr)

        eon.put("界面操作",mViewVar.buildNode())

        return eon
    }

    /**
     * The direction row opens a menu of orientations and stores the chosen label. Any other row
     * focuses its value field with the cursor at the end.
     */
    private fun onAttrItemClick(i: Int) {
        val item = mAttr.listView.getItem(i) ?: return
        if (item.name == App.getString(R.string.方向)) {
            DiaUtils.showMenu(mAttr.listView.downX, mAttr.listView.downY, orientations) {
                item.value = orientations[it]
                mAttr.listView.re(i)
            }
            return
        }

        val view = mAttr.listView.nAdapter?.getViewByPosition(i, R.id.value)
        if (view is EditText) {
            view.requestFocus()
            view.isFocusable = true
            view.setSelection(view.text.length)
            DpUtils.hideKeyboard(view.context, view, false)
        }
    }

    /**
     * Opens the child editor prefilled from extend. Tapping 引用 prompts for text and rebuilds the
     * rows through LayoutDiaItemEditor, and tapping 字体颜色 offers the color chooser.
     */
    fun showEditDialog(extend: String, callback: (str: String) -> Unit) {
        val view = View.inflate(ctx, R.layout.qr_xianxingmianban_zi_layout, null)
        val lv = view.findViewById<EdListView>(R.id.lv)
        view.findViewById<View>(R.id.btnHelp).setOnClickListener {
            Jialaiqi.gohelp("mk布局编辑器#矩行稳定_吸附矩行-子项")
        }

        lv.nAdapter?.onValueChange = { value: String, i: Int ->
            lv.getItem(i).value = value
        }
        lv.nAdapter?.setOnItemClickListener { _, _, position ->
            val item = lv.getItem(position)
            if (item.name == "引用") {
                DiaUtils.input(item.name, item.value, LayoutDiaItemEditor(lv, position, this))
            } else if (item.name == "字体颜色") {
                DiaUtils.showMenu(lv.downX, lv.downY, listOf("选择颜色"), LayoutDiaColorChooser(item, lv, position))
            }
        }

        fillItems(lv, extend)
        DiaUtils.showView(view) { dialog, ctx ->

            view.findViewById<View>(R.id.btn0).setOnClickListener {
                // Row 0 is always 引用 from fillItems, so confirming needs a reference. On success
                // the rows are serialized to EON text and passed to callback before the dialog
                // closes.
                if ((lv.list[0] as EdListItem).value.isEmpty()) {
                    DiaUtils.toast(App.getString(R.string.引用模块不可为空))
                    return@setOnClickListener
                }
                callback.invoke(EdListUtils.toEON(lv.list).toString(true, false, true))
                dialog.dismiss()
            }

            view.findViewById<View>(R.id.btn1).setOnClickListener {
                dialog.dismiss()
            }
        }
    }

    companion object {
        /**
         * Direction menu labels; the first is the default, and the chosen label itself is stored
         * as the value.
         */
        @JvmField
        val orientations = listOf("水平", "垂直")
    }
}
