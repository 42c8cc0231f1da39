/*
 * Wires up a dialog that edits key-value constants held in an object, whether the dialog arrives
 * as a platform Dialog or as a SheetDialog. The exit button dismisses it, the add button puts a
 * new name and value into both the list view and the object, and row clicks go to
 * KrCardClickListener. When the dialog closes, the object is serialized back into the card entry's
 * value and that row is redrawn. The companion holds the edit and delete menu that row clicks can
 * open.
 */
package cn.obsavan.apps.extend.kr

import cn.obsavan.toolutils.listview.ListAdapter
import android.app.Dialog
import android.view.View
import cn.obsavan.utils.ViewUtils
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.kr.mk_card.ListCard
import cn.obsavan.apps.extend.pages.KrCardClickListener
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.listview.ListView
import cn.nr19.u.view.list.list_ed.EdListItem
import com.tugoubutu.liulanqi.R
import app.dialog.SheetDialog

class ConstantsDialogBinder(
        private val layout: View,
        private val lv: ListView,
        private val obj: EONObject,
        private val item: EdListItem,
        private val card: ListCard,
        private val position: Int
): Function1<Any, Unit> {
    override fun invoke(dialog: Any) {
        // The dialog comes in as Any, so it is type-checked before dismissing; a value of neither
        // type leaves this button doing nothing.
        layout.findViewById<View>(R.id.btnExit).setOnClickListener {
            if (dialog is SheetDialog) dialog.dismiss()
            else if (dialog is Dialog) dialog.dismiss()
        }

        layout.findViewById<View>(R.id.btnAdd).setOnClickListener {
            DiaUtils.showInputDefault(App.getString2(R.string.添加),
                    App.getString2(R.string.名称),
                    App.getString2(R.string.值),
                    "","",
                    App.getString2(R.string.添加),
                    App.getString2(R.string.取消)
            ){
                    name, value ->
                lv.addItem(ListItem(name, value))
                obj.put(name, value)
                // The entry value is rewritten on every add, so it is already current before the
                // dialog closes.
                item.value = obj.toString(false, false, false)
            }
        }

        // The click listener is set only when the list already has an adapter; with none, row
        // clicks are not handled here.
        lv.nAdapter?.onItemClickListener = KrCardClickListener(lv, obj, 0)
        // A Dialog gets its dismiss work inline, while a SheetDialog gets the same work through
        // ConstantsSheetDismissCallback.
        if (dialog is Dialog) {
            dialog.setOnDismissListener {
                item.value = obj.toString(false, false, false)
                card.listView.refreshItem(position)
            }
        }else if (dialog is SheetDialog) {
            dialog.dismissListener = ConstantsSheetDismissCallback(item, obj, card, position)
        }
    }

    companion object {
        // Shows the edit / delete menu for the key-value entry at position i
        fun showEditMenu(
                view: ListView,
                obj: EONObject,
                d: ListAdapter,
                itemView: View,
                i: Int
        ) {
            // Returns without showing a menu when no item exists at i.
            val oo = view.getItem(i)?:return
            // Menu index 0 edits and 1 deletes, in the same order as the two labels passed last.
            DiaUtils.showMenu(
                view.downX, ViewUtils.getY(itemView),
                { sx ->
                    if (sx == 0) {

                        DiaUtils.showInputDefault(App.getString2(R.string.编辑),
                                App.getString2(R.string.名称),
                                App.getString2(R.string.值),
                                oo.name, oo.msg,
                                App.getString2(R.string.编辑),
                                App.getString2(R.string.取消)
                        ) { name, value ->
                            if (name != oo.name) {
                                // Nulling the old key on a rename stops the object from holding
                                // the entry under both names.
                                obj.put(oo.name, null)
                            }
                            obj.put(name, value)
                            oo.name = name
                            oo.msg = value
                            view.re(i)
                        }


                    } else if (sx == 1) {
                        // Only answer 0 removes the row and nulls its key; any other answer
                        // cancels.
                        DiaUtils.showConfirmDialog(App.getString2(R.string.删除确认)){ cx ->
                            if(cx == 0){
                                view.removeItem(i)
                                obj.put(oo.name, null)
                            }
                        }
                    }
                },
                App.getString2(R.string.编辑),
                App.getString2(R.string.删除)
            )
        }
    }
}
