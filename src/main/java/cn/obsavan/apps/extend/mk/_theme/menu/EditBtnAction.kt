/*
 * Builds the content of a dialog that edits one menu item: invoking it with a Dialog and an
 * Activity fills the EdListView in root with five rows (icon, title, selected, click and
 * long-press). The rows are seeded from text parsed as an EONObject. Clicking a row opens a picker
 * from menu.listener, and the result is written back into that row. Typed text goes into the row
 * through onValueChange. Confirming rebuilds an EONObject from the rows and passes it to callback.
 */
package cn.obsavan.apps.extend.mk._theme.menu

import android.app.Activity
import android.app.Dialog
import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.kr.editor.CodeEditResult
import cn.obsavan.apps.extend.utils.ExtendUtils2
import cn.obsavan.utils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.tugoubutu.liulanqi.R
import cn.obsavan.toolutils.listview.ListAdapter

class EditBtnAction(
    private val root: View, // 对话框根View
    private val text: String,
    private val menu: QrMenuData,
    private val callback: (item:EONObject) -> Unit
):(Dialog, Activity) -> Unit{
    override fun invoke(dia: Dialog, ctx: Activity) {
        val listView = root.findViewById<EdListView>(R.id.listView)
        // Each row's sign is the key that the click handler switches on and that fillValues and
        // toEonObj use to match EON fields.
        listView.addItem(EdListItem("图标",App.string2(R.string.图标),0))
        listView.addItem(EdListItem("标题",App.string2(R.string.标题),12))
        listView.addItem(EdListItem("选中","选中",0))
        listView.addItem(EdListItem("点击","点击操作",0))
        listView.addItem(EdListItem("长按","长按操作",0))

        listView.nAdapter?.let { ada ->
            ada.onItemClickListener = ListAdapter.ItemClickListener { _, view, position ->
                val itm = listView.itemList.get(position) ?: return@ItemClickListener
                when (itm.sign) {
                    "图标" -> {
                        // The picker opens at the touch X recorded by the list and the Y of the
                        // clicked row, and it is seeded with the current icon value.
                        menu.listener.showSelectMenu(listView.downX, ViewUtils.getY(view).toFloat(), false, itm.value) {
                            itm.value = it
                            listView.re(position)
                        }
                    }
                    "点击", "选中", "长按" ->{
                        // The editor is seeded with the row's valueType and value. The returned
                        // code becomes the value and its index becomes the valueType.
                        menu.listener.showEditorMenu(listView.downX, ViewUtils.getY(view).toFloat(), CodeEditResult(itm.valueType, itm.value)) {
                            itm.value = it.code
                            itm.valueType = it.index
                            listView.re(position)
                        }
                    }
                    else -> {}
                }
            }
        }
        // Typed text replaces only the value and leaves valueType unchanged.
        listView.nAdapter?.onValueChange={ t:String, p:Int ->
            (listView.list[p] as EdListItem).value = t
        }


        // If text fails to parse, the trace is printed and the rows keep their default values, so
        // the dialog stays usable.
        try{
            val eon= EONObject(text)
            ExtendUtils2.INSTANCE.fillValues(listView.list, eon)
            listView.re()
        }catch (e: Exception){
            e.printStackTrace()
        }


        val btn0= root.findViewById<View>(R.id.btn0)
        btn0.setOnClickListener {
            // callback receives a new EONObject built from the list; cancelling with btn1 never calls
            // it.
            dia.dismiss()
            callback(ExtendUtils2.toEonObj(ExtendUtils2.INSTANCE, listView.list, false, 2))
        }

        root.findViewById<View>(R.id.btn1).setOnClickListener {
            dia.dismiss()
        }

    }
}
