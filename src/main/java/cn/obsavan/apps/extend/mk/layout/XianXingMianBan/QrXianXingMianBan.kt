/*
 * Builds and saves the editor for one panel layout. It has four views, returned in this order: an
 * attribute list, a 界面操作 card, a 数据 card and a list of child views. buildViews creates these views
 * and, when a saved EONObject is given, fills them from the same keys that save writes. Each
 * child-view row stores its whole EON text as the row's name. showLayoutDialog edits that text,
 * and fillLayoutList rebuilds the dialog's fields from the row's 引用 value. buildViews must run
 * before save or getCardData, because these read the lateinit fields it assigns.
 */
package cn.obsavan.apps.extend.mk.layout.XianXingMianBan

import android.view.View
import android.widget.EditText

import androidx.activity.b_2

import cn.obsavan.toolutils.listview.ListAdapter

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

import com.blankj.utilcode.util.ColorUtils

import com.tugoubutu.liulanqi.R

class QrXianXingMianBan(helper: MKR.PopupMenuHelper) : MKR(helper) {

    lateinit var mAttr: ListPanel
    lateinit var mChildView: ListPanel

    lateinit var mVar: QrCardData
    lateinit var mViewVar: QrCardData

    override fun buildViews(obj: EONObject?): List<View> {
        val list = ArrayList<View>()

        mAttr = createPanel(App.getString(R.string.属性), true)
        mAttr.add(EdListItem("方向", App.getString(R.string.方向), DIRECTIONS[0], 0))
        mAttr.add(EdListItem("内距", App.getString(R.string.内距), "0", 1))
        // Rows are matched by their display label, not by key, so 方向 opens a picker and every
        // other row is edited in place.
        mAttr.listView.nAdapter?.onItemClickListener = ListAdapter.ItemClickListener { _, _, i ->
            val item = mAttr.listView.items[i] ?: return@ItemClickListener

            if (item.name == App.getString(R.string.方向)) {
                // The picked index becomes the stored text, so choosing index 1 stores "垂直".
                DiaUtils.showListMenu(mAttr.listView.downX, mAttr.listView.downY, DIRECTIONS) {
                    item.value = DIRECTIONS[it]
                    mAttr.listView.refreshItem(i)
                }
            } else {
                // 启用编辑
                val itemView = mAttr.listView.nAdapter?.getViewByPosition(i, R.id.value)
                if (itemView is EditText) {
                    b_2.q(itemView, true, itemView, false)
                }
            }
        }
        mAttr.listView.nAdapter?.run {
            // Edited text is written back into the list entry, because save and EObjUtils read
            // values from that list.
            onValueChanged = fun(value: String, listIndex: Int) {
                mAttr.listView.list[listIndex].value = value
            }
        }
        mAttr.listView.nAdapter?.run {
            // A check state is kept as text, "true" or "false", like every other value in the
            // list.
            onCheckChanged = fun(value: Boolean, listIndex: Int) {
                mAttr.listView.items[listIndex].value = value.toString()
            }
        }
        list.add(mAttr)

        // Saved under 界面操作 on every save, even when it is empty.
        mViewVar = QrCardData(ctx, getQrListener())
        mViewVar.name = App.getString(R.string.界面操作)
        mViewVar.setToolsHidden(true)
        list.add(mViewVar)

        // The 数据 card starts with one item, 源, and is the card that getCardData exposes.
        mVar = QrCardData(ctx, getQrListener())
        mVar.addData(MkVarListItem(1, "源"))
        list.add(mVar)

        mChildView = createPanel("视图", false)
        // A new child row starts from an empty layout, and an empty dialog result adds nothing.
        mChildView.btnAdd.setOnClickListener {
            showLayoutDialog("") { text ->
                if (text.isEmpty()) return@showLayoutDialog
                mChildView.add(EdListItem(3, text))
            }
        }
        mChildView.listView.nAdapter?.onItemClickListener = ListAdapter.ItemClickListener { _, view, i ->
            val item = mChildView.listView.items[i] ?: return@ItemClickListener
            val menu = ArrayList<String>()
            menu.addAll(listOf(App.getString(R.string.编辑), App.getString(R.string.删除)))
            DiaUtils.showListMenu(mChildView.listView.downX, b_2.a(view, "getY(view)"), menu) {
                when (menu[it]) {
                    App.getString(R.string.编辑) -> {
                        // Editing reopens the dialog with the row's stored EON text and replaces
                        // that text with the result.
                        showLayoutDialog(item.name) { text ->
                            item.name = text
                            mChildView.listView.refreshItem(i)
                        }
                    }
                    App.getString(R.string.删除) -> {
                        // The row is removed only when the confirm dialog reports index 0.
                        DiaUtils.showConfirmDialog(App.getString(R.string.删除确认)) { index ->
                            if (index == 0) {
                                mChildView.listView.removeItem(i)
                            }
                        }
                    }
                }
            }
        }
        mChildView.setup()

        list.add(mChildView)

        // With no saved object, the defaults set above stay in place.
        if (obj != null) {
            obj.getEONObj("属性")?.let { eObj ->
                EObjUtils.loadValues(mAttr.listView.list, eObj)
                mAttr.listView.refresh()
            }
            obj.getArrayObj("界面操作")?.let {
                mViewVar.setData(it)
            }
            obj.getArrayObj("数据")?.let {
                mVar.setData(it)
            }

            // Rows are rebuilt here from the EonStrObj entries that save writes under 视图.
            obj.getArrayObj("视图")?.let {
                // EONObject entries and the text entries that save writes become rows; other
                // entries in 视图 are skipped, and each row's name is the object's text.
                for (item in it.datas) {
                    if (item is EONObject) {
                        mChildView.add(EdListItem(3, item.toString(false)))
                    } else if (item is EonStrObj) {
                        mChildView.add(EdListItem(3, item.value))
                    }
                }
            }
        }

        return list
    }

    /**
     * The callback runs only when btn0 is pressed and 引用 is not empty, and receives the fields
     * serialized as EON text.
     */
    fun showLayoutDialog(value: String, callback: (String) -> Unit) {
        val layout = View.inflate(ctx, R.layout.qr_xianxingmianban_zi_layout, null)
        layout.findViewById<View>(R.id.btnHelp).visibility = View.GONE
        val lv = layout.findViewById<EdListView>(R.id.lv)
        lv.nAdapter?.run {
            onValueChanged = fun(value: String, listIndex: Int) {
                lv.items[listIndex].value = value
            }
        }
        lv.nAdapter?.onItemClickListener = ListAdapter.ItemClickListener { _, view, i ->
            val item = lv.items[i] ?: return@ItemClickListener
            // Row 0 is always 引用, because fillLayoutList adds it first.
            if (i == 0) {
                // After a reference is picked, the list is rebuilt from the current values, with
                // type 1 rows turned into numbers. Fields of the new type then appear, and fields
                // with the same names keep what was typed.
                helper.show(lv.downX, b_2.a(view, "getY(view)")) { onItem ->
                    lv.setItemValue(i, onItem)
                    // 按当前填写内容重建列表，数值项转为数字
                    val eobj = EONObject()
                    for (listItem in lv.list) {
                        if (listItem.type != 1) {
                            eobj.put(listItem.name, listItem.value)
                        } else {
                            eobj.put(listItem.name, StringUtils.toNumber(listItem.value))
                        }
                    }
                    fillLayoutList(lv, eobj.toString())
                }
            } else if (item.type == 12) {
                DiaUtils.showMenu(lv.downX, b_2.a(view, "getY(view)"), { index ->
                    if (index == 0) {
                        App.runWithActivity {
                            var color = 0
                            try {
                                color = ColorUtils.string2Int(item.value)
                            } catch (e: Exception) {
                            }
                            Widget.showColorTools(color, false) { rgb ->
                                item.value = ColorUtils.int2RgbString(rgb)
                                lv.refreshItem(i)
                            }
                        }
                    }
                }, App.getString(R.string.颜色选择器))
            }
        }

        // A new row passes "", so every field starts empty.
        fillLayoutList(lv, value)

        DiaUtils.showView(layout) { dialog, _ ->
            layout.findViewById<View>(R.id.btn0).setOnClickListener {
                // An empty 引用 blocks the confirm and leaves the dialog open.
                if (lv.list[0].value.isEmpty()) {
                    DiaUtils.toast(App.getString(R.string.引用模块不可为空))
                    return@setOnClickListener
                }
                // 数值项转为数字后输出
                val eobj = EONObject()
                for (listItem in lv.list) {
                    if (listItem.type != 1) {
                        eobj.put(listItem.name, listItem.value)
                    } else {
                        eobj.put(listItem.name, StringUtils.toNumber(listItem.value))
                    }
                }
                callback(eobj.toString(false, false, true))
                dialog.dismiss()
            }
            layout.findViewById<View>(R.id.btn1).setOnClickListener {
                dialog.dismiss()
            }
        }
    }

    /**
     * Clears the list and adds rows in a fixed order, then copies values by name, so any field
     * missing from value becomes "". For example, "#图片框" yields nine rows, and a reference without
     * a matching "#" name yields seven.
     */
    fun fillLayoutList(lv: EdListView, value: String) {
        lv.clearItems()
        lv.addItem(EdListItem(0, "引用"))
        val obj = EONObject(value)

        obj.getStr("引用")?.let {
            // Extra fields appear only for the names 图片框 and 文本框 after a leading "#".
            if (it.startsWith("#")) {
                when (it.substring(1)) {
                    "图片框" -> {
                        lv.addItem(EdListItem(1, "圆角"))
                        lv.addItem(EdListItem(12, "图片"))
                    }
                    "文本框" -> {
                        lv.addItem(EdListItem(12, "文本"))
                        lv.addItem(EdListItem(12, "字体颜色"))
                        lv.addItem(EdListItem(1, "字体大小"))
                    }
                }
            }
        }

        lv.addItem(EdListItem(1, "宽"))
        lv.addItem(EdListItem(1, "高"))

        lv.addItem(EdListItem(12, "底色"))
        lv.addItem(EdListItem(12, "外距", "", "左,上,右,下 或仅填一个数"))
        lv.addItem(EdListItem(12, "内距", "", "左,上,右,下 或仅填一个数"))

        lv.addItem(EdListItem(1, "权重"))

        for (item in lv.list) {
            item.value = obj.getStr(item.name, true) ?: ""
        }

        lv.refresh()
    }

    /**
     * The keys written here are the same keys buildViews reads.
     */
    override fun save(): EONObject {
        val obj = EONObject()

        obj.put("属性", EObjUtils.toEONObject(mAttr.listView.list))

        // 数据 is left out when the card holds no items, so a reload then keeps the card's default
        // content.
        if (mVar.dataList.isNotEmpty()) {
            obj.put("数据", mVar.toEONArray())
        }

        // 视图 is always written, as an empty array when there are no child rows.
        EONArray().let {
            mChildView.listView.list.forEach { item ->
                it.put(EonStrObj(item.name))
            }
            obj.put("视图", it)
        }

        obj.put("界面操作", mViewVar.toEONArray())

        return obj
    }

    /**
     * Returns the 数据 card, which exists only after buildViews has run.
     */
    override fun getCardData(): QrCardData? {
        return mVar
    }

    companion object {
        /**
         * Index 0 is the default 方向 for a new panel.
         */
        val DIRECTIONS = listOf("水平", "垂直")
    }

}
