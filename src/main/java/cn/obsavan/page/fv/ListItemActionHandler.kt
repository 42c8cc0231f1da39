/*
 * Runs one of four actions on the stored WebScriptSql record for a single script row, chosen by
 * the menu index and found by item.id. Index 0 puts the script into the current page if it is a
 * WebPage, 1 builds a user-script file and shares it, 2 opens the edit route with the id, and 3
 * deletes after confirmation. Each case looks the record up again at call time, and indexes
 * outside 0..3 do nothing. The position given at construction is passed to the list after a
 * delete.
 */
package cn.obsavan.page.fv

import cn.wellalix.page.web.WebPage
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.utils.DpUtils
import com.blankj.utilcode.util.j_2
import com.tugoubutu.liulanqi.R
import java.io.File
import org.litepal.LitePal

class ListItemActionHandler(
    private val item: ListItem,
    private val page: ScriptListPage,
    private val position: Int
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        when (i) {
            0 -> {
                App.i.d {
                    val wv = it.n()
                    if (wv is WebPage) {
                        // If find returns null, nothing is put into the page.
                        val sql = LitePal.find(WebScriptSql::class.java, item.id.toLong())
                        if (sql != null) {
                            wv.putScript(ExtendUtils.toWebScriptItem(sql))
                        }
                    }
                }
            }
            1 -> {
                // Unlike case 0, the !! throws if the record has been removed since the row was
                // built.
                LitePal.find(WebScriptSql::class.java, item.id.toLong())!!
                    .let { sql ->
                        val json = ExtendUtils.buildUserScript(sql)
                        val file = Mg.s(json)
                        // When Mg.s gives a null path, a failure toast shows and nothing is
                        // shared.
                        if (file == null) {
                            DiaUtils.toast("创建分享文件失败")
                        } else {
                            DpUtils.shareFile(App.i.g().a, File(file), "")
                        }
                    }
            }
            2 -> {
                page.c("m:webscript-edit?id=" + item.id)
            }
            3 -> {
                val str_del = App.i.h(R.string.删除确认)
                DiaUtils.showConfirmDialog(str_del) {
                    // Only dialog choice 0 deletes. filePath goes to j_2.h first, then the record
                    // is deleted, and the constructor's position is passed to page.listView.e.
                    if (it == 0) {
                        LitePal.find(WebScriptSql::class.java, item.id.toLong())
                            .let {
                                j_2.h(it.filePath)
                                it.delete()
                                page.listView.e(position)
                            }
                    }
                }
            }
        }
    }
}
