/*
 * Handles a file-permission result. When it is granted, it writes every bookmark from folder id 0
 * downward as an HTML page under the download path, with today's date in the file name. It then
 * shows a dialog with either the denial text or the saved path.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.FileUtils
import com.tugoubutu.liulanqi.R
import java.text.SimpleDateFormat
import java.util.Date

object BackupsBookmarkCallback : (Boolean)->Unit {
    override fun invoke(granted: Boolean) {
        val msg = if(!granted) {
            App.getString(R.string.无文件读写权限)
        } else {
            // Because the name only holds a yyyyMMdd stamp, two backups on the same day target the
            // same path.
            val path = AppData.downloadPath+"bookmark_"+SimpleDateFormat("yyyyMMdd").format(Date(System.currentTimeMillis()))+".html"
            FileUtils.write(path, "" +
                    "<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n" +
                    "<TITLE>Bookmarks</TITLE>\n" +
                    "<H1>Bookmarks</H1>\n" +
                    "<dl>\n"+DataUtils.buildBookmarkHtml(0)+"\n</dl>\n")
            App.getString(R.string.写出文件完毕)+"\n\n"+path
        }
        DiaUtils.showMessage(msg)
    }
}
