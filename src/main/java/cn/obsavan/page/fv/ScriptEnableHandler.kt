/*
 * Handles a switch toggle for row i: it sets the row's selected state to z, writes enable as 1 or
 * 0 to the WebScriptSql record with the same id, and then passes that id to PluginUtils.a.
 */
package cn.obsavan.page.fv

import android.content.ContentValues
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.PluginUtils
import org.litepal.LitePal

class ScriptEnableHandler(
    private val page: ScriptListPage
) : (Boolean, Int) -> Unit {
    override fun invoke(z: Boolean, i: Int) {
        // The !! throws if the list returns no entry for index i.
        val run = page.listView.g(i)!!
        run.isSelected = z
        val values = ContentValues()
        values.put("enable",z.let { if (it) 1 else 0 })
        LitePal.update(
            WebScriptSql::class.java,
            values,
            run.id,
        )
        PluginUtils.a(run.id)
    }
}
