/*
 * Carries out one entry of a script row's menu, chosen by index. 0 injects the stored script into
 * the current page when that page is a WebPage. 1 writes it as a user script to a new temp file
 * and shares it. 2 opens the edit page. 3 asks for confirmation, then deletes the file, the record
 * and the list row. Each action reads the record again by the item's id, and the constructor's
 * position is used only to remove the row.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.wellalix.page.web.WebPage
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.utils.DimenUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.tugoubutu.liulanqi.R
import org.litepal.LitePal
import java.io.File

class ScriptItemMenu(
    private val item: ListItem,
    private val frame: WebScriptFrame,
    private val position: Int
) : (Int) -> Unit {

    override fun invoke(which: Int) {
        when (which) {
            0 -> {
                // 注入
                App.withMainHost { host ->
                    val page = host.getCurrentPage()
                    if (page is WebPage) {
                        // LitePal.find returns null for a missing id, so a script deleted in the
                        // meantime is simply not injected.
                        val sql = LitePal.find(WebScriptSql::class.java, item.id.toLong())
                        if (sql != null) {
                            page.putScript(ExtendUtils.toWebScriptItem(sql))
                        }
                    }
                }
            }
            1 -> {
                // 分享
                val sql = LitePal.find(WebScriptSql::class.java, item.id.toLong())
                val data = ExtendUtils.buildUserScript(sql)
                // 生成不重复的临时文件路径
                var tmp: String
                // The name joins nanoTime with a random number. The loop draws a fresh name until
                // no file exists at that path, so an earlier share file is never overwritten.
                do {
                    tmp = AppData.tmpPath + DimenUtils.normalizePath("user.js" + System.nanoTime() + DimenUtils.randomInt(5, 56555)) + "." + "user.js"
                } while (File(tmp).exists())
                var path: String? = null
                if (FileIOUtils.writeFileFromString(tmp, data)) {
                    path = tmp
                }
                // A failed write leaves path null, so the user sees a message and nothing is
                // shared.
                if (path == null) {
                    DiaUtils.showMessage("创建分享文件失败")
                    return
                }
                DimenUtils.shareFile(App.getActivity(), File(path), "")
            }
            2 -> {
                // 编辑
                frame.openUrl("m:webscript-edit?id=${item.id}")
            }
            3 -> {
                // 删除
                DiaUtils.showConfirmDialog(App.getString(R.string.删除确认)) { res ->
                    if (res == 0) {
                        val ss = LitePal.find(WebScriptSql::class.java, item.id.toLong())
                        FileUtils.delete(ss.filePath)
                        ss.delete()
                        frame.listView.removeItem(position)
                    }
                }
            }
        }
    }
}
