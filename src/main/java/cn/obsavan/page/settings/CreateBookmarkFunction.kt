/*
 * Handles the result of creating a bookmark. A non-null bookmark reloads the owner's current
 * folder so the new entry shows, and null shows an error message.
 */
package cn.obsavan.page.settings

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.Bookmark

import com.tugoubutu.liulanqi.R

class CreateBookmarkFunction(
    private val owner: FvBookmark
):(Bookmark?) -> Unit{
    override fun invoke(bookmark: Bookmark?) {
        if(bookmark!=null){
            owner.loadFolder(owner.curFolderId)
        }else{
            App.echo(App.getString2(R.string.错误))
        }
    }
}
