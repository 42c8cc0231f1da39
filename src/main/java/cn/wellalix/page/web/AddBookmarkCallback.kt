/*
 * Reports the result of adding a bookmark: a non-null Bookmark echoes a success message, and null
 * echoes a failure message.
 */
package cn.wellalix.page.web

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.Bookmark

class AddBookmarkCallback: Function1<Any?, Unit> {
    override fun invoke(bookmark: Any?) = invoke(bookmark as Bookmark?)
    fun invoke(it: Bookmark?) {
        if(it != null) App.echo("已添加")
        else App.echo("添加失败")
    }
}
