/*
 * Edits a panel made of four cards: an attribute list, a list of child view specs, a
 * view-operation card and a data card. The cards are loaded from an EONObject and written back by
 * toEON. createViews sets up the lateinit fields, so it must run before the companion handlers,
 * showLayoutDialog or toEON are used. Each child spec is a string edited in a dialog whose rows
 * fillLayoutList rebuilds from that string. The dialog turns its rows back into an EON string,
 * storing type 1 rows as numbers and all other rows as text.
 */
package cn.obsavan.apps.extend.mk.layout.TabMainBan

import android.view.View
import android.widget.EditText

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.eon.eonobj.EonStrObj
import cn.obsavan.apps.extend.kr.ListPanel
import cn.obsavan.apps.extend.mk.MKR
import cn.obsavan.apps.extend.mk.MkVarListItem
import cn.obsavan.apps.extend.mk.QrCardData
import cn.obsavan.apps.extend.utils.EObjUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.utils.StringUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

import com.tugoubutu.liulanqi.R

import j4.d_2

import com.blankj.utilcode.util.ColorUtils

import java.util.ArrayList

class QrTabMianBan(host: MKR.Host) : MKR(host) {
    companion object {
        /**
         * Options offered by onAttrItemClick for the direction row; createViews uses index 0 as
         * the default value.
         */
        val directions: List<String> = listOf("水平", "垂直")

        // Row 0 picks the referenced module, colour rows (type 12) offer the colour picker
        fun onLayoutItemClick(curList: EdListView, empty: QrTabMianBan, adapter: d_2<*, *>, v: View, position: Int) {
            val item = curList.list[position] ?: return
            if (position == 0) {
                // Once a reference is chosen, the current rows are turned into EON and the list is
                // rebuilt from it, so rows for the new reference appear. Any same-named row, such
                // as 标题 or 变量名, keeps its value.
                empty.host.selectReference(curList.downX, v.getY()) {
                    curList.setItemValue(position, it)
                    empty.fillLayoutList(curList, EONObject().run {
                        curList.list.forEach { listItem ->
                            val value: Any? = if (listItem.type == 1) StringUtils.toNumber(listItem.value) else listItem.value
                            put(listItem.name, value)
                        }
                        toString()
                    })
                }
                return
            }
            if (item.type == 12) {
                // The menu has one entry, so only index 0 does anything.
                DiaUtils.showMenu(curList.downX, v.getY(), { index ->
                    if (index == 0) {
                        var color = 0
                        // An empty or unparsable colour string leaves the picker starting at 0.
                        try {
                            color = ColorUtils.string2Int(item.value)
                        } catch (e: Exception) {
                        }
                        Widget.showColorTools(color, false) {
                            // The picked colour is stored back as an RGB string, and only this row
                            // is redrawn.
                            item.value = ColorUtils.int2RgbString(it)
                            curList.refreshItem(position)
                        }
                    }
                }, App.getString(R.string.颜色选择器))
                return
            }
        }

        fun onAttrItemClick(empty: QrTabMianBan, adapter: d_2<*, *>, v: View, po: Int) {

            val item = empty.mAttr.listView.list[po] ?: return
            // The direction row is found by its localized display name, not by its key.
            if (item.name == App.getString(R.string.方向)) {
                DiaUtils.showListMenu(empty.mAttr.listView.downX, empty.mAttr.listView.downY, directions) { index ->
                    item.value = directions[index]
                    empty.mAttr.listView.refreshItem(po)
                }
                return
            }

            // Every other row gets focus on its value field so it can be typed into; views that
            // are not EditText are ignored.
            val valueView = empty.mAttr.listView.nAdapter?.u(po, R.id.value)
            if (valueView is EditText) {
                valueView.isFocusable = true
                valueView.requestFocus()
            }
        }

        fun onChildItemClick(empty: QrTabMianBan, adapter: d_2<*, *>, v: View, po: Int) {
            val item = empty.mChildView.listView.list[po] ?: return
            val ls = ArrayList<String>().also {
                val f = App
                it.addAll(listOf(f.getString(R.string.编辑), f.getString(R.string.删除)))
            }

            val f = App

            DiaUtils.showListMenu(empty.mChildView.listView.downX, v.getY(), ls) { index ->
                val menu = ls[index]
                // The choice is matched by text, not by index, so it depends on ls holding these
                // same strings.
                when (menu) {
                    f.getString(R.string.编辑) -> {
                        // The row name holds the spec string itself, so editing reopens the dialog
                        // with it and replaces the name with the result.
                        empty.showLayoutDialog(item.name) {
                            item.name = it
                            empty.mChildView.listView.refreshItem(po)
                        }
                    }
                    f.getString(R.string.删除) -> {
                        // The row is removed only when index 0 is confirmed.
                        DiaUtils.showConfirmDialog(f.getString(R.string.删除确认)) { pos ->
                            if (pos == 0) empty.mChildView.listView.removeItem(po)
                        }
                    }
                }

            }
        }
    }

    /**
     * Attribute rows; their values change straight from the text and checkbox callbacks set in
     * createViews.
     */
    lateinit var mAttr: ListPanel

    /**
     * Rows whose name is a child spec string built by showLayoutDialog.
     */
    lateinit var mChildView: ListPanel

    /**
     * The data card; it is exposed as eCardData and is saved only when it is not empty.
     */
    lateinit var mVar: QrCardData

    /**
     * View-operation card, always saved under 界面操作.
     */
    lateinit var mViewVar: QrCardData

    override val eCardData: QrCardData?
        get() = mVar

    override fun createViews(obj: EONObject?): List<View> {
        val list = ArrayList<View>()

        mAttr = createListPanel(App.getString(R.string.属性), true)
        mAttr.addItem(EdListItem("方向", App.getString(R.string.方向), directions[0], 0))

        mAttr.listView.nAdapter?.let { nAdapter ->
            nAdapter.i = { adapter, view, po -> onAttrItemClick(this, adapter, view, po) }
            // Edits are written into the row's value at once, and a checkbox state is stored as
            // "true" or "false".
            nAdapter.onTextChange = { t, p ->
                mAttr.listView.list[p].value = t
            }
            nAdapter.onCheckedChange = { b, p ->
                mAttr.listView.list[p].value = b.toString()
            }
        }
        list.add(mAttr)

        mChildView = createListPanel("视图", false)
        mChildView.btnAdd.setOnClickListener {
            showLayoutDialog("") {
                // An empty result adds no row.
                if (it.isEmpty()) return@showLayoutDialog
                mChildView.addItem(EdListItem(3, it))
            }
        }
        mChildView.listView.nAdapter?.let { nAdapter ->
            nAdapter.i = { adapter, view, po -> onChildItemClick(this, adapter, view, po) }
        }
        mChildView.showAddButton()
        list.add(mChildView)

        // The order in which views are added to list is the order the cards are shown in.
        mViewVar = QrCardData(ctx, getQrListener()).also {
            it.name = App.getString(R.string.界面操作)
            it.setViewMode(true)
        }
        list.add(mViewVar)

        mVar = QrCardData(ctx, getQrListener()).also {
            // The data card always starts with one 源 item before any saved data is loaded.
            it.addItem(MkVarListItem(1, "源"))
        }
        list.add(mVar)

        // A null obj keeps the defaults, and any missing key leaves its card unchanged.
        if (obj != null) {
            obj.getEONObj("属性")?.let {
                EObjUtils.fillItems(mAttr.listView.list, it)
                mAttr.listView.refresh()
            }
            obj.getArrayObj("界面操作")?.let {
                mViewVar.load(it)
            }

            obj.getArrayObj("数据")?.let {
                mVar.load(it)
            }
            obj.getArrayObj("视图")?.let {
                it.datas.forEach { o ->
                    if (o !is EONObject) return@forEach
                    mChildView.addItem(EdListItem(3, o.toString(false)))
                }
            }
        }
        return list
    }

    fun showLayoutDialog(s: String, callback: (String) -> Unit) {
        val view = View.inflate(ctx, R.layout.qr_xianxingmianban_zi_layout, null)
        view.findViewById<View>(R.id.btnHelp).setOnClickListener {
            DiaUtils.showMessage(App.getString(R.string.线性面板说明))
        }
        val lv = view.findViewById<EdListView>(R.id.lv)
        // Typed text is written into the row at once, so the save step reads current values.
        lv.nAdapter?.onTextChange = { itemS, pos ->
            lv.list[pos].value = itemS
        }
        lv.nAdapter?.i = { adapter, v, position ->
            onLayoutItemClick(lv, this, adapter, v, position)
        }
        fillLayoutList(lv, s)
        DiaUtils.showView(view) { dialog, _ ->
            view.findViewById<View>(R.id.btn0).setOnClickListener {
                // Row 0 is always the reference row, and saving is refused while it is empty.
                if (lv.list[0].value.isEmpty()) {
                    DiaUtils.showMessage(App.getString(R.string.引用模块不可为空))
                    return@setOnClickListener
                }
                val obj = EONObject()
                lv.list.forEach {
                    val value: Any? = if (it.type == 1) StringUtils.toNumber(it.value) else it.value
                    obj.put(it.name, value)
                }
                callback(obj.toString(false, false, true))
                dialog.dismiss()
            }

            view.findViewById<View>(R.id.btn1).setOnClickListener {
                dialog.dismiss()
            }
        }
    }

    fun fillLayoutList(curList: EdListView, s: String) {
        // The rows are rebuilt in this order: the reference, then rows tied to that reference,
        // then 标题 and 变量名.
        curList.clearItems()
        curList.addItem(EdListItem(0, "引用"))
        val obj = EONObject(s)
        obj.getStr("引用")?.let { it ->
            if (it.startsWith("#")) {
                val ref = it.substring(1)
                when (ref) {
                    "图片框" -> {
                        curList.addItem(EdListItem(1, "圆角"))
                        curList.addItem(EdListItem(12, "图片"))
                    }
                    "文本框" -> {
                        curList.addItem(EdListItem(12, "文本"))
                        curList.addItem(EdListItem(12, "字体颜色"))
                        curList.addItem(EdListItem(1, "字体大小"))
                    }
                }

            }
        }

        curList.addItem(EdListItem(12, "标题", "", "若标题即引用文件名则无需更改"))
        curList.addItem(EdListItem(12, "变量名", "", "详细使用介绍请查看帮助"))

        curList.list.forEach {
            // Every row, the reference included, is filled by name from the parsed spec, with ""
            // if the key is missing. Keys that have no row are dropped.
            it.value = obj.getStr(it.name, true) ?: ""
        }
        curList.refresh()
    }

    override fun toEON(): EONObject {
        return EONObject().also {
            it.put("属性", EObjUtils.itemsToEON(mAttr.listView.list))
            // 数据 is written only when the data card has items, while 视图 and 界面操作 are always
            // written.
            if (mVar.dataList.isNotEmpty())
                it.put("数据", mVar.toEONArray())
            it.put("视图", EONArray().also { array ->
                mChildView.listView.list.forEach { c ->
                    array.put(EonStrObj("{${c.name}}"))
                }
            })
            it.put("界面操作", mViewVar.toEONArray())
        }
    }
}
