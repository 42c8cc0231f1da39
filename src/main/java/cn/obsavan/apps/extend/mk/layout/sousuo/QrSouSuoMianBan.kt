/*
 * Builds the editing views for a panel with three sections, in this order: a QrCardData of
 * variable items, a list of input-field entries and a list of button entries. createViews creates
 * the sections, wires their add and row-click handlers, then fills them from an EONObject under
 * the keys "数据", "输入框" and "按钮". saveData writes the sections back under the same keys. Entries in
 * both lists keep a serialized EONObject as their item name, and editing parses, changes and
 * re-serializes that text. createViews must run before getCardData or saveData, because the
 * lateinit fields are assigned only there.
 */
package cn.obsavan.apps.extend.mk.layout.sousuo

import android.view.View

import cn.obsavan.toolutils.listview.ListAdapter

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.eon.eonobj.EonStrObj
import cn.obsavan.apps.extend.kr.ListPanel
import cn.obsavan.apps.extend.mk.MKR
import cn.obsavan.apps.extend.mk.MkVarListItem
import cn.obsavan.apps.extend.mk.QrCardData
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.StringUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

import com.tugoubutu.liulanqi.R

class QrSouSuoMianBan(helper: MKR.PopupMenuHelper) : MKR(helper) {
    /**
     * This is lateinit, so reading it through getCardData or saveData before createViews throws.
     */
    lateinit var mVar : QrCardData
    lateinit var mInputVf : ListPanel
    lateinit var mBtnVf : ListPanel

    override fun getCardData(): QrCardData? = mVar

    override fun createViews(data: EONObject?): MutableList<View> {
        val vfs  = mutableListOf<View>()

        // A new card is made on each createViews call and gets a type-1 "源" item before any saved
        // data is applied.
        mVar = QrCardData(ctx,getQrListener())
        mVar.addData(MkVarListItem(1,"源"))
        vfs.add(mVar)

        mInputVf = this.createListPanel("输入框",false)
        // The click handlers are companion functions, so the panel passes itself in as the first
        // argument.
        mInputVf.btnAdd.setOnClickListener { onInputAddClick(this, it) }
        mInputVf.listView.nAdapter?.setOnItemClickListener { adapter, view, position ->
            onInputItemClick(this, adapter, view, position)
        }
        mInputVf.setup()
        vfs.add(mInputVf)

        this.mBtnVf = createListPanel("按钮",false)
        this.mBtnVf.btnAdd.setOnClickListener { showEditDialog("", BtnVfAddCallback()) }
        this.mBtnVf.listView.nAdapter?.setOnItemClickListener { adapter, view, position ->
            onBtnItemClick(this, adapter, view, position)
        }
        this.mBtnVf.setup()
        vfs.add(this.mBtnVf)

        // With null data every section keeps its default contents.
        if(data != null){
            var arr = data.getArrayObj("数据")
            if(arr != null){
                mVar.setData(arr)
            }
            arr = data.getArrayObj("输入框")
            if(arr != null){
                // Only EONObject elements are kept, each as a type-3 row whose name is the
                // object's compact text; other element kinds are skipped silently.
                for(o in arr.datas){
                    if(o is EONObject){
                        mInputVf.addItem(EdListItem(3,o.toString(false)))
                    }
                }
            }
            arr = data.getArrayObj("按钮")
            if(arr != null){
                for(o in arr.datas){
                    if(o is EONObject){
                        mBtnVf.addItem(EdListItem(3,o.toString(false)))
                    }
                }
            }
        }

        return vfs
    }

    override fun saveData(): EONObject {
        val o = EONObject()
        // "数据" is left out when the card has no items, while "输入框" and "按钮" are always written,
        // even as empty arrays.
        if(mVar.dataList.size != 0){
            o.put("数据",mVar.toEONArray())
        }
        var arr = EONArray()
        for(e in mInputVf.listView.list){
            // Each row's name text is written as a string element.
            arr.put(EonStrObj(e.name))
        }
        o.put("输入框",arr)

        arr = EONArray()
        for(e in mBtnVf.listView.list){
            arr.put(EonStrObj(e.name))
        }
        o.put("按钮", arr)

        return o
    }

    private inner class BtnVfAddCallback: (String) -> Unit {
        override fun invoke(text: String){
            // Empty text adds no row.
            if (text.isEmpty()) {
                return
            }
            mBtnVf.addItem(EdListItem(3,text))
        }

    }

    /**
     * Writes the dialog result into row position of lv.
     */
    class LayoutTitleCallback(
        private val lv: EdListView, private val position: Int
    ) : (String) -> Unit {
        override fun invoke(text: String) {
            lv.setItemValue(position,text)
        }
    }

    /**
     * Shows a two-row form, "标题" (type 12) and "视图" (type 0); on confirm it builds an EONObject
     * from the rows and hands its serialized text to callback.
     */
    fun showEditDialog(s: String,callback: (String) -> Unit) {
        val view = View.inflate(ctx, R.layout.qr_xianxingmianban_zi_layout, null)

        view.findViewById<View>(R.id.btnHelp).visibility = View.GONE
        val lv = view.findViewById<EdListView>(R.id.lv)
        // Keeps item values in step with edits, so the confirm handler reads the current text.
        lv.nAdapter?.onValueChange = { s , i ->
            lv.itemList[i].value = s
        }
        lv.nAdapter?.setOnItemClickListener(LayoutItemClickListener(lv,this,0))
        lv.addItem(EdListItem(12,"标题"))
        lv.addItem(EdListItem(0, "视图"))

        DiaUtils.showView(view)  { dialog,activity ->
            view.findViewById<View>(R.id.btn0).setOnClickListener {
                // An empty first row shows a toast and keeps the dialog open.
                if(lv.list[0].value.isEmpty()){
                    DiaUtils.toast(App.getString(R.string.引用模块不可为空))
                    return@setOnClickListener
                }

                val o = EONObject()
                for(e in lv.list){
                    // Type-1 rows go through StringUtils.parseValue; all other rows are stored as
                    // their raw string.
                    if(e.type != 1){
                        o.put(e.name,e.value)
                    }else{
                        o.put(e.name,StringUtils.parseValue(e.value))
                    }
                }

                callback.invoke(o.toString(false, false, true))
                dialog.dismiss()
            }
            view.findViewById<View>(R.id.btn1)
                .setOnClickListener { dialog.dismiss() }
        }

        // The rows are prefilled after the dialog is set up, e.g. s = {"标题":"A","视图":"B"} fills
        // row 0 with A and row 1 with B; an empty s leaves both rows blank.
        if(s.isNotEmpty()){
            val e = EONObject(s)
            lv.setItemValue(0,e.getStr("标题"))
            lv.setItemValue(1,e.getStr("视图"))
        }
    }

    companion object {
        fun onInputAddClick(ban: QrSouSuoMianBan,view: View){
            DiaUtils.showInput(App.getString(R.string.添加),App.getString(R.string.标题),App.getString(R.string.变量名),null,null,null,null,1) { td0, td1 ->
                if (td0.length>0 && td1.length>0){
                    val o = EONObject()
                    o.put("标题", td0)
                    o.put("变量名", td1)
                    ban.mInputVf.addItem(EdListItem(3,o.toString(false)))
                }else{
                    App.toast(App.getString(R.string.值不可为空))
                }
            }
        }

        fun onInputItemClick(ban: QrSouSuoMianBan, adapter: ListAdapter, view: View, i: Int) {
            val item = ban.mInputVf.listView.itemList[i]
            // A missing row at i ends the handler without opening a menu.
            if(item == null) return

            val l = mutableListOf<String>()
            l.addAll(listOf(App.getString(R.string.编辑),App.getString(R.string.删除)))
            // The menu labels are localized strings, and the chosen index is matched back to an
            // action by comparing that text.
            DiaUtils.showListMenu(ban.mInputVf.listView.downX,androidx.activity.b_2.a(view, "getY(view)"),l) {
                i0: Int ->
                val text = l[i0]
                if (text == App.getString(R.string.编辑)) { //编辑
                    // The stored name is parsed again; missing keys prefill as empty, and on
                    // confirm the name is replaced and only row i is redrawn.
                    val o = EONObject(item.name)
                    DiaUtils.showInputConfirm(App.getString(R.string.编辑),App.getString(R.string.标题),App.getString(R.string.变量名),o.getStr("标题")?: "",o.getStr("变量名") ?: "") { td0, td1 ->
                        o.put("标题", td0)
                        o.put("变量名", td1)
                        item.name = o.toString(false)
                        ban.mInputVf.listView.refreshItem(i)
                    }
                } else if (text == App.getString(R.string.删除)) {
                    DiaUtils.showConfirmDialog(App.getString(R.string.删除确认)) { vi ->
                        if (vi == 0) {
                            ban.mInputVf.listView.removeItem(i)
                        }
                    }
                }
            }
        }



        fun onBtnItemClick(ban: QrSouSuoMianBan, adapter: ListAdapter, view: View, i: Int){
            val item = ban.mBtnVf.listView.itemList[i]
            if(item == null) return
            val l = mutableListOf<String>()
            l.addAll(listOf(App.getString(R.string.编辑),App.getString(R.string.删除)))

            DiaUtils.showListMenu(ban.mBtnVf.listView.downX,androidx.activity.b_2.a(view, "getY(view)"),l) { i0: Int ->
                val text = l[i0]
                if (text == App.getString(R.string.编辑)) { //编辑
                    // Editing reuses showEditDialog with the stored text as the prefill, and the
                    // returned text replaces the row's name.
                    ban.showEditDialog(item.name) {
                        item.name = it
                        ban.mBtnVf.listView.refreshItem(i)
                    }
                } else if (text == App.getString(R.string.删除)) {
                    DiaUtils.showConfirmDialog(App.getString(R.string.删除确认)) { vi ->
                        if (vi == 0) {
                            ban.mBtnVf.listView.removeItem(i)
                        }
                    }
                }
            }
        }
    }
}
