/*
 * Binds a name/value editing dialog to an EON object shared through a Ref.ObjectRef, so list rows
 * and object entries stay in step. Adding or editing writes both a row and the object's key, and
 * deleting removes the row and writes null under its name. On dismiss, the object's string form is
 * stored in the owning EdListItem and the card row at position is redrawn. setup needs the created
 * dialog, because the dismiss hook depends on its concrete type.
 */
package cn.obsavan.extend.studio.kr

import android.app.Dialog
import android.view.View
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.extend.studio.mk.card.ListCard
import cn.obsavan.page.ivue.listview.ListView
import cn.nr19.jian.`object`.EON
import cn.nr19.u.view.list.list_ed.EdListItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tugoubutu.liulanqi.R
import dialog.CustomDialog
import kotlin.jvm.internal.Ref

internal class SetTypeDialog(
    private val viewl: View,
    private val lv: ListView,
    private val obj: Ref.ObjectRef<EON>, private val item: EdListItem,
    private val k: ListCard,
    private val position: Int
) : (Any) -> Unit {
    companion object{
        /**
         * Shows two options at the list's last touch x and the row's y. Option 0 opens the input
         * prefilled with the row, and option 1 asks for confirmation first. Nothing happens if row
         * i is gone.
         */
        fun showItemMenu(view: ListView, obj: Ref.ObjectRef<EON>, adapter: BaseQuickAdapter<*, *>, v: View, i: Int) {
            val item = view.getItem(i) ?: return
            DiaUtils.showMenu(
                view.downX,
                v.y,
                {
                    when (it) {
                        0 -> {
                            val app = App
                            DiaUtils.showInputDefault(
                                app.str(R.string.编辑),
                                app.str(R.string.名称),
                                app.str(R.string.值),
                                item.getName(),
                                item.getMsg(),
                                app.str(R.string.编辑),
                                app.str(R.string.取消)
                            ) { n: String, r: String ->
                                // a renamed entry drops its old key
                                if(n != item.getName()){
                                    obj.element.put(item.getName(), null)
                                }
                                obj.element.put(n, r)
                                item.setName(n)
                                item.setMsg(r)
                                view.re(i)
                            }
                        }
                        1 -> {
                            DiaUtils.confirm(
                                App.str(R.string.删除确认)){ select ->
                                if(select == 0){
                                    view.removeAt(i)
                                    obj.element.put(item.getName(), null)
                                }
                            }
                        }
                    }
                },
                *arrayOf(App.str(R.string.编辑), App.str(R.string.删除)))
        }
    }
    /**
     * Lets this object be passed where a (Any) -> Unit callback is expected; it only forwards to
     * setup.
     */
    override operator fun invoke(dialog: Any) {
        setup(dialog)
    }

    fun setup(dialog: Any) {
        viewl.findViewById<View>(R.id.btnExit).setOnClickListener {
            // The argument is untyped, so both dialog kinds are matched; with any other type the
            // button does nothing.
            when (dialog) {
                is CustomDialog -> dialog.dismiss()
                is Dialog -> dialog.dismiss()
            }
        }
        viewl.findViewById<View>(R.id.btnAdd).setOnClickListener {
            val app = App
            DiaUtils.showInputDefault(
                app.str(R.string.添加),
                app.str(R.string.名称),
                app.str(R.string.值),
                "",
                "",
                app.str(R.string.添加),
                app.str(R.string.取消)) { n: String, r: String ->
                lv.addItem(ListItem(n, r))
                obj.element.put(n, r)
                // The item is refreshed here as well as on dismiss, so its stored text already
                // holds the new entry before the dialog closes.
                item.setValue(obj.element.toString())
            }
        }
        // Without an adapter, no ListLongPress handler is set on the rows.
        lv.nAdapter?.let {
            it.i = ListLongPress(0, lv, obj)
        }
        // write the edited object back once the dialog closes
        when (dialog) {
            is Dialog -> dialog.setOnDismissListener {
                item.setValue(obj.element.toString())
                k.listView.re(position)
            }
            is CustomDialog -> {
                dialog.onDismiss = {
                    item.setValue(obj.element.toString())
                    k.listView.re(position)
                }
            }
        }
    }
}
