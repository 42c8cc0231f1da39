/*
 * Builds an editing panel of four cards (attributes, child views, interface operations and data),
 * fills them from a saved EONObject and serializes them back. bindView must run first, because it
 * creates the lateinit cards that toEon and findDataCard read. Each child view is edited in
 * showLayoutDialog, which relies on fillLayoutList to rebuild its fields from JSON text whenever
 * the reference changes. A confirmed dialog's object text becomes the child item's name, and toEon
 * wraps each name in braces.
 */
package cn.obsavan.apps.extend.mk._manban.TabMainBan

import android.view.View
import android.widget.EditText

import com.blankj.utilcode.util.KeyboardUtils

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.SharedClickListener
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.eon.eonobj.EonStrObj
import cn.obsavan.apps.extend.pages.TabPage
import cn.obsavan.apps.extend.kr.mk_card.KrCardData
import cn.obsavan.apps.extend.kr.mk_card.ListCard
import cn.obsavan.apps.extend.kr.mk_card.MkVarListItem
import cn.obsavan.apps.extend.mk.MKR
import cn.obsavan.apps.extend.utils.ExtendUtils2
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.toolutils.toInt
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

import com.tugoubutu.liulanqi.R

import com.blankj.utilcode.util.ColorUtils

/**
 * 面板模块：属性、子视图、界面操作与数据的编辑卡片
 */
class QrTabMianBan(tab: TabPage): MKR(tab) {

    /**
     * mAttr holds the direction item and a "false"-initialized flag item; mChildView holds one
     * item per child layout, whose name stores that layout's object text.
     */
    lateinit var mAttr: ListCard
    lateinit var mChildView: ListCard

    /**
     * Saved under "界面操作"; toEon always writes it, even when empty.
     */
    lateinit var mViewVar: KrCardData

    /**
     * Returned by findDataCard and saved under "数据" only when it holds items.
     */
    lateinit var mVar: KrCardData

    /**
     * Creates the cards and appends them in display order, so the returned list's order is the
     * on-screen order; then restores saved values from obj if given.
     */
    override fun bindView(obj: EONObject?): MutableList<View> {
        val list = mutableListOf<View>()

        mAttr = newCardList(App.getString2(R.string.属性),true).apply {
            // Defaults to DIRECTIONS[0], "水平"; its value is chosen from a list, not typed.
            addItem(EdListItem("方向", App.getString2(R.string.方向), DIRECTIONS[0], 0))
            addItem(EdListItem(2, "加载完数据再加载子视图", "false"))
            listView.nAdapter?.setOnItemClickListener { _, _, position ->
                mAttr.listView.list[position]?.let {
                    // Items are matched by name: the direction item opens a choice list at the
                    // touch point, and any other item focuses its value EditText and shows the
                    // keyboard.
                    when(it.name){
                        App.getString2(R.string.方向) -> { DiaUtils.showChoiceList(mAttr.listView.downX, mAttr.listView.downY, DIRECTIONS){ p ->
                            it.value = DIRECTIONS[p]
                            mAttr.listView.refreshItem(position)
                        } }
                        else -> {
                            val et =
                                mAttr.listView.nAdapter?.getViewByPosition(position, R.id.value) as?EditText
                            et?.run {
                                this.requestFocus(); KeyboardUtils.showSoftInput(this)
                            }
                        }
                    }
                }
            }
            // Both listeners copy edits straight into the items, so toEon can read current values
            // from the list without touching views.
            listView.nAdapter?.onTextChange = { s, p ->
                listView.list[p].value = s
            }
            listView.nAdapter?.checkListener = { s, p ->
                listView.list[p].value = s.toString()
            }
        }
        list.add(mAttr)

        mChildView = newCardList("视图", false).apply {
            btnAdd.setOnClickListener {
                // An empty result adds no item.
                showLayoutDialog("") { s ->
                    if (s.isEmpty()) return@showLayoutDialog
                    mChildView.addItem(EdListItem(3, s))
                }
            }
            listView.nAdapter?.setOnItemClickListener { _, view, position ->
                mChildView.listView.list[position]?.let {
                    // Labels are kept in a list so the chosen index p maps back to a label in the
                    // when below.
                    val its = mutableListOf<String>()
                    its.addAll(listOf(App.getString2(R.string.编辑), App.getString2(R.string.删除)))
                    DiaUtils.showChoiceList(mChildView.listView.downX, cn.obsavan.toolutils.ViewUtils.getOnScreenY(view), its){ p ->
                        when(its[p]){
                            App.getString2(R.string.编辑) -> {
                                val value = it.name
                                showLayoutDialog(value){s->
                                    it.name = s
                                    mChildView.listView.refreshItem(position)
                                }
                            }
                            // The item is removed only when the confirm callback reports 0.
                            App.getString2(R.string.删除) -> DiaUtils.showConfirmDialog(App.getString2(R.string.删除确认)){i->
                                if(i == 0){ mChildView.listView.removeItem(position)}
                            }
                        }
                    }
                }
            }
            // Makes btnAdd, wired above, visible on this card.
            showAddButton()
        }
        list.add(mChildView)

        mViewVar = KrCardData(context, getMkListener()).apply {
            setName(App.getString2(R.string.界面操作))
            setElementToolsVisible(true)
        }
        list.add(mViewVar)

        mVar = KrCardData(context, getMkListener()).apply {
            addDataItem(MkVarListItem(1, "源"))
        }
        list.add(mVar)

        // Keys read here match the ones toEon writes; attribute values go into the already-created
        // items before the list is redrawn.
        obj?.run {
            getEONObj("属性")?.apply {
                ExtendUtils2.INSTANCE.fillValues(mAttr.listView.list, this)
                mAttr.listView.refresh()
            }
            getArrayObj("界面操作")?.let {
                mViewVar.loadUserData(it)
            }
            getArrayObj("数据")?.let {
                mVar.loadUserData(it)
            }
            getArrayObj("视图")?.let {
                // Only EONObject entries become items; other entries are skipped.
                for (o in it.datas) {
                    if(o is EONObject) mChildView.addItem(EdListItem(3,o.toString(false)))
                }
            }
        }
        return list;
    }

    override fun findDataCard(): KrCardData? {
        return mVar
    }

    override fun toEon(): EONObject {
        val obj = EONObject()
        obj.put("属性", ExtendUtils2.toEonObj(ExtendUtils2.INSTANCE, mAttr.listView.list, false, 2))
        // An empty data card leaves out "数据", so on reload loadUserData is not called for it.
        if(mVar.dataList.size != 0){
            obj.put("数据",mVar.toEonArray())
        }
        val array = EONArray()
        mChildView.listView.list.forEach {
            // Each stored name is wrapped in braces when written.
            array.put(EonStrObj("{${it.name}}"))
        }
        obj.put("视图",array)
        obj.put("界面操作", mViewVar.toEonArray())
        return obj
    }

    /**
     * Edits one child layout given as JSON text; on confirm every field is put into an EONObject,
     * with type 1 fields converted by toInt, its text goes to callback and the dialog closes; the
     * cancel button closes without a callback.
     */
    fun showLayoutDialog(json:String,callback:(String)->Unit){
        val view = View.inflate(context, R.layout.qr_xianxingmianban_zi_layout, null)
        view.findViewById<View>(R.id.btnHelp).setOnClickListener(SharedClickListener.TAB_LAYOUT_HELP)
        val lv = view.findViewById<EdListView>(R.id.lv)
        lv.nAdapter?.onTextChange = { t, i -> lv.list[i].value = t }
        lv.nAdapter?.setOnItemClickListener { _, itemView, position ->
            lv.list[position]?.let { item ->
                if(position == 0) {
                    // Position 0 is the reference; after a new value is picked, the current fields
                    // are gathered and the list is rebuilt, so the field set follows the new
                    // reference while same-named fields keep their values.
                    host.showMenu(lv.downX, cn.obsavan.toolutils.ViewUtils.getOnScreenY(itemView), "") { s ->
                        lv.setItemValue(position, s)
                        val obj = EONObject()
                        for (it in lv.list) {
                            val value: Any = if (it.type != 1) it.value else toInt(it.value)
                            obj.put(it.name, value)
                        }
                        fillLayoutList(lv, obj.toString())
                    }

                }else if (item.type == 12) {
                    // Type 12 items offer a list whose only handled choice, index 0, is the color
                    // picker.
                    DiaUtils.showChoiceStrings(lv.downX, cn.obsavan.toolutils.ViewUtils.getOnScreenY(itemView), { p ->
                        when (p) {
                            0 -> {
                                // If the text can't be parsed, j stays 0 and the picker opens with
                                // 0.
                                var j = 0
                                try {
                                    j = ColorUtils.string2Int(item.value)
                                } catch (e: Exception) {
                                }
                                Widget.showColorTools(j, false) { i ->
                                    item.value = ColorUtils.int2RgbString(i)
                                    lv.refreshItem(position)
                                }
                            }
                        }
                    }, App.getString2(R.string.颜色选择器))
                }
            }
        }
        fillLayoutList(lv, json)
        DiaUtils.showView(view) { dia, _ ->
            val btn0: View = view.findViewById(R.id.btn0)
            btn0.setOnClickListener {
                // An empty reference shows a message and leaves the dialog open.
                if(!lv.list[0].value.isNotEmpty()){
                    DiaUtils.showMessage(App.getString2(R.string.引用模块不可为空))
                    return@setOnClickListener
                }
                val obj = EONObject()
                for (it in lv.list) {
                    val value: Any = if (it.type != 1) it.value else toInt(it.value)
                    obj.put(it.name, value)
                }
                callback(obj.toString(false, false, true))
                dia.dismiss()
            }
            val btn1 = view.findViewById<View>(R.id.btn1)
            btn1.setOnClickListener {
                dia.dismiss()
            }
        }
    }

    /**
     * Clears lv and rebuilds it: the reference first, extra fields when the reference starts with
     * "#", then title and variable name, then each value is read from json by name, or "" when
     * missing. For "#文本框" the fields are 引用, 文本, 字体颜色, 字体大小, 标题, 变量名.
     */
    fun fillLayoutList(lv:EdListView,json:String){
        lv.clear()
        lv.addItem(EdListItem(0, "引用"))
        val jso = EONObject(json)
        val clsmok = jso.getStr("引用")
        // Only "#图片框" and "#文本框" add extra fields; any other reference gets just the common ones.
        if(clsmok?.startsWith("#") == true){
            val str = clsmok.substring(1)
            when(str){
                "图片框" ->{
                    lv.addItem(EdListItem(1, "圆角"))
                    lv.addItem(EdListItem(12, "图片"))
                }
                "文本框" ->{
                    lv.addItem(EdListItem(12, "文本"))
                    lv.addItem(EdListItem(12, "字体颜色"))
                    lv.addItem(EdListItem(1, "字体大小"))
                }
            }
        }
        lv.addItem(EdListItem(12, "标题","","若标题即引用文件名则无需更改"))
        lv.addItem(EdListItem(12, "变量名","","详细使用介绍请查看帮助"))

        lv.list.forEach {
            it.value = jso.getStr(it.name,true) ?: ""
        }
        lv.refresh()
    }

    companion object {
        /**
         * Labels for the direction attribute; index 0 is the default.
         */
        val DIRECTIONS = listOf("水平", "垂直")
    }
}
