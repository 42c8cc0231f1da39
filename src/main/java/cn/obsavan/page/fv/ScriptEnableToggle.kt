/*
 * Handles a script row's switch: marks the list item selected, stores enable as 1 or 0 on the
 * WebScriptSql row with the item's id, then refreshes that script.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import android.content.ContentValues
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.PluginUtils
import org.litepal.LitePal

class ScriptEnableToggle(private val frame: WebScriptFrame) : (Boolean, Int) -> Unit {

    override fun invoke(checked: Boolean, position: Int) {
        // The !! throws if the adapter has no item at this position.
        val item = frame.listView.getItem(position)!!
        item.isSelected = checked
        val cv = ContentValues()
        cv.put("enable", if (checked) 1 else 0)
        LitePal.update(WebScriptSql::class.java, cv, item.id.toLong())
        PluginUtils.refreshWebScript(item.id.toLong())
    }
}
