/*
 * Reloads the view's current folder when a bookmark arrives from the create step; a null result
 * only shows an error toast.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.Bookmark
import com.tugoubutu.liulanqi.R

class CreateBookmarkCallback(private val view: FvUserDataBookmarkView):(Bookmark?)->Unit {
    override fun invoke(bookmark: Bookmark?) {
        if(bookmark != null) {
            view.loadFolder(view.curFolderId)
        } else {
            App.toast(App.getString(R.string.错误))
        }
    }
}
