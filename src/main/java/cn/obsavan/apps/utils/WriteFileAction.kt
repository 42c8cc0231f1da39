/*
 * Exports a packed extension file. Given a name and a target folder, it copies file to
 * folder/name.mkz and reports the outcome in a message dialog.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.toolutils.isEmpty
import com.blankj.utilcode.util.FileUtils
import com.tugoubutu.liulanqi.R
import java.io.File

internal class WriteFileAction(
    private val file: File
) : Function2<String, String, Unit> {
    override fun invoke(
        td0: String,
        td1: String
    ) {
        // Both values are required. For example, name "a" and folder "/sdcard/x" give
        // /sdcard/x/a.mkz.
        if (isEmpty(td0) || isEmpty(td1)) {
            App.echo(App.getString(R.string.值不可为空))
            return
        }

        val msg: String
        if (!file.exists()) {
            msg = App.getString(R.string.打包失败)
        } else {
            val output = File("$td1${File.separator}$td0.mkz")
            val filePathFile = File(td1)
            // A missing folder is created. A path that exists but is not a directory gets no
            // special handling, so the copy result decides the message.
            if (!filePathFile.exists()) {
                filePathFile.mkdirs()
            } else if (!filePathFile.isDirectory()) {
            }
            msg = if (FileUtils.copy(file, output)) {
                App.getString(R.string.已打包到文件) + " $output"
            } else App.getString(R.string.写出文件失败)
        }
        DiaUtils.showMessage(msg)
    }
}
