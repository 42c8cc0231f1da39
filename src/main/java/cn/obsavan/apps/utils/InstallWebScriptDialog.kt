/*
 * Builds and shows the confirmation dialog for installing a web script on the activity. It
 * inflates the install layout, sets the title, and lists name, author and version, adding the
 * local version when an installed copy exists. It then hands the view to InstallWebScriptConfirm,
 * which binds the buttons.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.WebScriptSql
import com.tugoubutu.liulanqi.R
import cn.obsavan.ativitity.ActivityContext

internal class InstallWebScriptDialog(
    private val ql: WebScriptSql,
    private val old: WebScriptSql?,
    private val code: kotlin.jvm.internal.Ref.ObjectRef<String>
) : Function1<ActivityContext, Unit> {
    override fun invoke(
        it: ActivityContext
    ) {
        val v = View.inflate(it, R.layout.extend_dialog_install, null)
        v.findViewById<TextView>(R.id.ttName).text = App.getString(R.string.安装扩展) + "·网页脚本"

        var text = App.getString(R.string.名称) + "：${ql.name}\n\n" +
                "${App.getString(R.string.作者)}：${ql.author}\n\n" +
                "${App.getString(R.string.版本)}：${ql.version}\n\n"
        if (old != null) {
            text += "${App.getString(R.string.已安装相同扩展)}\n\n" +
                    "${App.getString(R.string.本地版本)}：${old.version}\n\n"
            // This choice is overridden just below, so btn2 ends up hidden in both cases.
            v.findViewById<View>(R.id.btn2).visibility = View.VISIBLE
        } else v.findViewById<View>(R.id.btn2).visibility = View.GONE

        // The add-to-home checkbox and btn2 are always hidden for web scripts.
        v.findViewById<AppCompatCheckBox>(R.id.checkAdd2Home).visibility = View.GONE
        v.findViewById<View>(R.id.btn2).visibility = View.GONE

        v.findViewById<TextView>(R.id.ttText).text = text

        // code is a shared reference cell, so the install step writes whatever string it holds
        // when btn0 is clicked.
        DiaUtils.showView(
            v,
            InstallWebScriptConfirm(
                v,
                old,
                ql,
                code
            )
        )
    }
}
