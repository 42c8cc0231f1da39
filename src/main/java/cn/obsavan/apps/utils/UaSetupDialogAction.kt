/*
 * Builds and shows the UA chooser dialog for an activity. It inflates a list layout, fills it with
 * ls, and opens it at (x, y) with UaSetupDialogInit wiring the buttons. The click listener set
 * here selects a row on click. UaSetupDialogInit assigns list.i again when invoked, which replaces
 * it.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R
import java.util.ArrayList
import kotlin.jvm.internal.Ref

class UaSetupDialogAction(
    private val ls: ArrayList<ListItem>,
    private val x: Float,
    private val y: Float,
    private val callback: (String) -> Unit
) : (androidx.appcompat.app.AppCompatActivity) -> Unit {
    override fun invoke(it: androidx.appcompat.app.AppCompatActivity) {
        // Height grows with the row count, and fewer than 3 rows count as 3. For example, 2 rows
        // give 80 + 165 = 245 dp and 5 rows give 355 dp; 6 or more rows are capped at 410 dp.
        val h = if (ls.size < 6) {
            val siz = if (ls.size >= 3) ls.size else 3
            DimenUtils.dp2px(80 + (55 * siz))
        } else {
            DimenUtils.dp2px(410)
        }
        val v = View.inflate(it, R.layout.widget_dialog_list2, null)
        val lv = v.findViewById<ListView>(R.id.listView)
        lv.initLayout(R.layout.widget_dialog_redio_mini_sel_item)
        v.findViewById<TextView>(R.id.ttName).setText(App.getResString(R.string.标识UA))

        lv.nAdapter?.let { list ->
            list.i = ItemClickListener { _, _, position ->
                val item = lv.getItem(position) ?: return@ItemClickListener
                item.isSelected = true
                lv.re(position)
                lv.getItem(position)?.also {
                    it.isSelected = true
                    val tmp = Ref.IntRef()
                    for (i in 0 until lv.list.size) {
                        if (i != position && lv.list[i].isSelected) {
                            lv.list[i].isSelected = false
                            tmp.element = i
                            break
                        }
                    }
                    lv.post(ScrollToPositionTask(lv, tmp))
                }
            }
            // Checking a row's radio button runs the same single-selection steps as the click
            // listener above.
            list.onCheckedChange = UaSetupCheckListener(lv)
        }
        lv.set(ls)
        Widget.showUDialog(v, x, y, 0, h, UaSetupDialogInit(v, lv, ls, callback))
    }
}
