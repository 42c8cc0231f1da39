/*
 * Creates a folder record (type 15) inside the view's current folder from the typed name, then
 * reloads that folder.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.Bookmark
import com.tugoubutu.liulanqi.R

class CreateFolderCallback(private val view: FvUserDataBookmarkView) : (String) -> Unit {
    override fun invoke(name: String) {
        // Names made only of whitespace, such as "   ", count as empty and are rejected.
        if(name.isEmpty() || name.replace(Regex("\\s"), "").replace(" ", "").isEmpty()) {
            App.toast(App.getString(R.string.名称不可为空))
        } else {
            val bm = Bookmark()
            bm.type = 15
            bm.catalog = view.curFolderId
            bm.name = name
            bm.save()

            view.loadFolder(view.curFolderId)
        }
    }
}
