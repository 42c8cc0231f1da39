/*
 * Wires the two buttons of the web-script install dialog: btn0 installs and btn1 cancels.
 * Installing writes the script code to ql.filePath and then saves ql, taking over the old row's
 * sign and id when an installed copy exists.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog
import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.WebScriptSql
import com.blankj.utilcode.util.FileIOUtils
import com.tugoubutu.liulanqi.R

internal class InstallWebScriptConfirm(
    private val v: View,
    private val old: WebScriptSql?,
    private val ql: WebScriptSql,
    private val code: kotlin.jvm.internal.Ref.ObjectRef<String>
) : Function2<Dialog, Activity, Unit> {
    override fun invoke(
        dialog: Dialog,
        ctx: Activity
    ) {
        v.findViewById<View>(R.id.btn0).setOnClickListener {
            dialog.dismiss()
            // Giving ql the old id and base object id makes save() target the existing record
            // instead of adding a second one.
            if (old != null) {
                ql.sign = old!!.sign
                ql.id = old!!.id
                ql.assignBaseObjId(old!!.id.toInt())
            }

            // The file is written before the row is saved, so a failed write leaves the database
            // untouched.
            if (!FileIOUtils.writeFileFromString(
                ql.filePath,  code.element)) {
                App.echo("安装失败")
                return@setOnClickListener
            }
            App.echo("安装成功")
            ql.save()
        }

        v.findViewById<View>(R.id.btn1).setOnClickListener { cancelInstall(dialog, it) }
    }

    companion object {
        /**
         * Cancel path that closes the dialog and shows an install-cancelled toast; view is unused.
         */
        fun cancelInstall(dialog: Dialog, view: View) {
            dialog.dismiss()
            App.echo("安装取消")

        }
    }
}
