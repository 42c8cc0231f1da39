/*
 * Builds a dialog for managing extension groups. A ListView shows them through
 * FvExtend.GroupAdapter. The first delete tap marks a row and a second delete tap removes it from
 * the list and from ExtendGroupSql. Tapping a row renames it unless delete mode is on, in which
 * case the tap only clears the marks. Touch sorting saves order through SaveGroupOrderAction, and
 * the groups are loaded by position and handed to GroupManagerSetup.
 */
package cn.obsavan.page.settings

import cn.obsavan.page.fv.GroupManagerSetup
import cn.obsavan.page.fv.SaveGroupOrderAction
import android.content.ContentValues
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.ExtendGroupSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R
import cn.obsavan.ativitity.ActivityContext
import org.litepal.LitePal

class GroupManagerDialog(
    private val x: Float,
    private val y: Float,
    private val owner: FvExtend) : (ActivityContext) -> Unit {

    override fun invoke(it: ActivityContext) {

        val listView = ListView(it, null)

        listView.setupLayout(FvExtend.GroupAdapter( listView.list ))
        // Shared by both click listeners: true while one row shows its delete mark in t3.
        var isDelMode = false
        listView.nAdapter?.setOnItemChildClickListener { _, view, i ->
            val item = listView.getItem(i)!!
            when (view.id) {
                // In delete mode, any row's first button clears every mark. Otherwise it marks
                // only this row and redraws just that position.
                R.id.btnDel1 -> {
                    if(isDelMode) {
                        for (li in listView.list) {
                            li.t3 = false
                        }
                        listView.re()
                        isDelMode = false
                    } else {
                        isDelMode = true
                        item.t3 = true
                        listView.re(i)
                    }
                }
                R.id.btnDel2 -> {
                    // Removes the row from the list before deleting the database row by the same
                    // id.
                    listView.list.removeAt(i)
                    listView.re()
                    isDelMode = false
                    LitePal.delete(ExtendGroupSql::class.java, item.id.toLong())
                }
            }
        }

        listView.nAdapter?.setOnItemClickListener {  _, _, i ->
            val item = listView.getItem(i)!!
            // A row tap while a delete mark is showing only cancels delete mode.
            if(isDelMode) {
                for (li in listView.list) {
                    li.t3 = false
                }
                listView.re()
                isDelMode = false
                return@setOnItemClickListener
            }

            DiaUtils.showInputWithText(App.getString(R.string.重命名), "", item.name) { outVal ->
                if ( outVal.isNotEmpty() ) {

                    item.name = outVal
                    listView.re(i)
                    val values = ContentValues()
                    values.put("name", outVal)
                    LitePal.update(ExtendGroupSql::class.java, values, item.id.toLong())
                }
            }
        }
        listView.enableTouchButtonSort( SaveGroupOrderAction( listView ) )


        val ls = LitePal.order("position asc").find(ExtendGroupSql::class.java)

        // at least five rows high
        val h: Int = (if (ls.size >= 5) ls.size else 5) * 50 + 100

        // The dialog is 280 dp wide. With 3 groups the height is 5*50+100 = 350 dp, and with 8
        // groups it is 8*50+100 = 500 dp.
        Widget.showCustomDialog(
            App.getString(R.string.分组管理), listView,
            x, y, DimenUtils.dp2px(280), DimenUtils.dp2px(h),
            GroupManagerSetup(ls, listView, owner)
        )
    }
}
