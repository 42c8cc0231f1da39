/*
 * Handles a bookmark download result: code 0 imports the downloaded file and reports success, and
 * any other code shows err. The loading indicator wraps the work.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.WebDAVFactory
import com.blankj.utilcode.util.FileUtils
import java.io.File

internal class LoadBookmarkResult(
    private val factory: WebDAVFactory,
    private val path: String
) : (Int, String) -> Unit {
    override fun invoke(code: Int, err: String) {
        PageMg.showLoading()
        if (code == 0) {
            factory.importFromFile(File(path))
            DiaUtils.showResult("更新书签完毕", true)
        } else {
            DiaUtils.showResult(err, false)
        }

        // The temp file is deleted whether or not the import ran.
        if (File(path).exists()) {
            FileUtils.delete(path)
        }
        PageMg.hideLoading()
    }
}
