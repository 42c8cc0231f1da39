/*
 * Installs a bundled package under a name the user enters. Blank names and names already held by a
 * row are refused with a message. Otherwise an asset is copied to a file and installed under that
 * name, and RenameDone later refreshes the pages and deletes the file.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.utils.AssetUtils
import com.tugoubutu.liulanqi.R
import kotlin.jvm.internal.Ref
import org.litepal.LitePal

class RenameExtend(val nameRef: Ref.ObjectRef<String>,
                   val extend: FvExtend):(String) -> Unit {

    override fun invoke(it: String) {
        if (it.trim().isEmpty()) {
            DiaUtils.showMessage(App.getString2(R.string.名称不可为空))
            return
        }
        // Any existing row with the entered name stops the install.
        if (LitePal.where("name=?",
                it)
                .count(KuoZhanSql::class.java) != 0
        ) {
            DiaUtils.showMessage("名称冲突")
            return
        }

        // Exceptions from the copy or the install are caught here, printed and logged; this block
        // shows no dialog.
        try {
            val file = AssetUtils.copyAssetToFile(extend.getContext(), "google/tz")
            ExtendUtils.installMkzWithName(file,
                it,
                false,
                RenameDone(extend, file)
            )
        } catch (e: Exception) {
            e.printStackTrace()
            App.logArgs("error")
        }
    }
}
