/*
 * Takes a picked local file path, derives a rule name from it, reads its text, and saves a new
 * AdSql record in the updating state (size -1) before reloading the page. The install runs
 * afterwards on a fixed thread through InstallFileAction, which marks the record failed if
 * AdManager rejects the text.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.AdSql
import com.blankj.utilcode.util.FileIOUtils
import java.util.TimeZone

internal class LocalFileNameInput(private val page: AdFilterPage) : Function1<String, Unit> {
    override fun invoke(path: String) {
        var rName: String? = null
        try {
            // The name is the last path segment before any query; for example,
            // /sdcard/a/easy.txt?x=1 gives easy.txt.
            val name = if (path.contains("?"))
                path.substring(0, path.indexOf("?"))
            else
                path

            val index = name.lastIndexOf("/")
            rName = if (index != -1) {
                name.substring(index + 1)
            } else {
                name
            }
        } catch (ignored: Exception) {
            rName = null
        }

        // Fall back to a name built from the current time of day, e.g. "rule - 05:07:09.txt"
        if (rName == null) {
            rName = "rule - "
            // Epoch milliseconds are shifted by the default zone's offset at that moment to get
            // local time, then cut to whole seconds.
            var thisTime = System.currentTimeMillis().let { it + TimeZone.getDefault().getOffset(it) } / 1000
            val s = thisTime % 60
            thisTime /= 60
            val f = thisTime % 60
            thisTime /= 60
            val h = thisTime % 24
            var time = ""
            // The hour is left out when it is 0, so 5 minutes 7 seconds past midnight is written
            // as 05:07.
            if (h != 0L) {
                time = "$h:"
            }
            time += "$f:$s"
            val t = time.split(":")
            var padded = ""
            // Each part is padded to two digits; for example, 9:5:7 becomes 09:05:07.
            for (i in t.indices) {
                var td = t[i]
                if (td.length == 1) {
                    td = "0$td"
                }
                padded += td
                if (i < t.size - 1) {
                    padded += ":"
                }
            }
            rName += "$padded.txt"
        }


        // If the file cannot be read, the text is empty, and that empty text still goes to the
        // install.
        val code = FileIOUtils.readFile2String(path) ?: ""

        val sql = AdSql()
        sql.upurl = ""
        sql.name = rName
        sql.uptime = System.currentTimeMillis()
        sql.size = -1
        // The record is saved before the install so the new row appears at once in the updating
        // state.
        sql.save()

        page.reloadRules()

        App.runOnFixedThread(InstallFileAction(sql, code, page))
    }
}
