/*
 * Finishes installing a search-engine extension once its database row is known. It saves the row,
 * clears the extension's folder except a "data" subfolder, writes the EON object there as
 * main.eon, and then hands the saved row to the caller's callback. The Boolean argument is
 * ignored, and a null row does nothing.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.sql.KuoZhanSql
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import java.io.File

internal class InstallSearchEngineCallback(
    private val eon: EONObject,
    private val callback: (KuoZhanSql) -> Unit
) : (KuoZhanSql?, Boolean) -> Unit {
    override fun invoke(ql: KuoZhanSql?, b: Boolean) {
        ql?.apply {
            save()
            // A zero id after save() means no row was stored, so it throws before any file is
            // touched.
            if (id != 0L) {}
            else throw Exception("保存数据库时失效")
            val tmpPath = AppData.getExtendPath2(id)
            if (id != 0L) {
                var fi = File(tmpPath)
                if (fi.exists() && fi.isDirectory) {
                    val children = fi.listFiles()
                    for (item in children) {
                        // Only a directory named data survives the cleanup; every other child is
                        // deleted.
                        if (item.isDirectory && item.name == "data") {
                        } else FileUtils.delete(item)
                    }
                }
            }
            FileIOUtils.writeFileFromString(tmpPath + "main.eon", eon.toString())
            callback(this)
        }
    }
}
