/*
 * Reads a chosen file fully as UTF-8 and imports it as bookmarks. It then reloads the owner at the
 * root, because imported entries may land outside the folder on screen. A missing or unreadable
 * file leaves html null, which shows an empty-content message instead.
 */
package cn.obsavan.page.settings

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.DiaUtils

import com.tugoubutu.liulanqi.R

import java.io.File
import java.io.FileInputStream

class ImportBookmarkPathFunction(
    private val owner: FvBookmark
) : (String) -> Unit{
    override fun invoke(path: String) {

        var html: String? = null
        var exists = false
        try {
            // An exception from the existence check counts as a missing file.
            exists = File(path).exists()
        } catch (e: Exception) {
        }

        if (exists) {
            try {
                val f = File(path)
                val fis = FileInputStream(f)
                html = fis.use {
                    // The buffer is sized from available() and decoded as UTF-8, the charset the
                    // export writes.
                    val buffer = ByteArray(fis.available())
                    fis.read(buffer)
                    String(buffer, Charsets.UTF_8)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        if (html != null) {
            DataUtils.importHtml(html)
            owner.loadFolder(FvBookmark.ROOT_ID)
        } else {
            DiaUtils.showMessage(App.getString2(R.string.内容为空))
        }
    }
}
