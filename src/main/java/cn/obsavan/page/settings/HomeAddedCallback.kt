/*
 * Called with a HomeItemSql, it ignores the item and only echoes the 已添加 string resource.
 */
package cn.obsavan.page.settings

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.HomeItemSql
import com.tugoubutu.liulanqi.R

object HomeAddedCallback: (HomeItemSql) -> Unit {
    override fun invoke(it: HomeItemSql) {
        App.echo(App.getString2(R.string.已添加))
    }
}
