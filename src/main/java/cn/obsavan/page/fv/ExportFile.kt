/*
 * Writes an extension package to a file the user chose. It packs the extension, creates the target
 * directory when needed, copies the package to name.mkz there, and shows one message for empty
 * input, a failed pack, a failed write or success.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.toolutils.isEmpty
import com.blankj.utilcode.util.FileUtils
import com.tugoubutu.liulanqi.R
import java.io.File

class ExportFile(val sql: KuoZhanSql): (String, String, Boolean) -> Unit {

    override fun invoke(fileName: String, path: String,delOth: Boolean) {
        if (isEmpty(fileName) || isEmpty(path)) {
            App.echo(App.getString2(R.string.值不可为空))
            return
        }

        // The Boolean from the dialog is passed unchanged as the fourth packing argument.
        val pack = ExtendUtils.packExtension(sql, null, null, delOth)
        var msg = ""
        if (!pack.exists()) {
            msg=App.getString2(R.string.打包失败)
        } else {
            // The path "/sdcard/Download" with the file name "a" gives /sdcard/Download/a.mkz;
            // ".mkz" is always appended.
            val out = File(path + File.separator + fileName + ".mkz")
            val dir = File(path)
            // Missing directories are created before the copy, so the write has a target folder.
            if(!dir.exists()){
                dir.mkdirs()
            } else if(dir.isDirectory){

            }
            msg =if (FileUtils.copy(pack, out))
                App.getString2(R.string.已打包到文件) + " " + out
            else
                App.getString2(R.string.写出文件失败)
        }
        DiaUtils.showMessage(msg)
    }
}
