/*
 * Handles a file-permission result. When it is granted, it opens a picker for html files and reads
 * the chosen file into a string. It passes that text to DataUtils.importHtml and reloads the view
 * at the root. A denial only shows a toast.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.FileSelector
import com.tugoubutu.liulanqi.R
import java.io.File
import java.io.FileInputStream

class ImportBookmarkPermissionCallback(private val view: FvUserDataBookmarkView): (Boolean)->Unit {
    override fun invoke(granted: Boolean) {
        if(!granted) {
            App.toast(App.getString(R.string.无文件读写权限))
        } else {
            App.withActivity {
                FileSelector.select(it, "html") {
                    var content: String? = null
                    var fl = false
                    // Any exception while checking the path counts as a missing file.
                    try {
                        fl = File(it).exists()
                    } catch (e: Exception) {
                        fl = false
                    }
                    if(fl) {
                        try {
                            val file = File(it)
                            FileInputStream(file).use { `is` ->
                            val length = `is`.available()
                            val buffer = ByteArray(length)
                            `is`.read(buffer)
                            content = String(buffer)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Content stays null when the file is missing or reading threw, and then
                    // nothing is imported.
                    if(content == null) {
                        DiaUtils.showMessage(App.getString(R.string.内容为空))
                        return@select
                    }

                    DataUtils.importHtml(content)
                    // Reloads at the root, whichever folder was showing before.
                    view.loadFolder(0)
                }
            }
        }
    }

}
