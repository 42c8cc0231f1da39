/*
 * Creates a folder record in the owner's current folder from a typed name. It then reloads that
 * folder so the folder appears.
 */
package cn.obsavan.page.settings

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.Bookmark

import com.tugoubutu.liulanqi.R

class CreateFolderFunction(
    private val owner: FvBookmark
) : (String) -> Unit{
    override fun invoke(name: String) {
        // A name made only of whitespace, such as three spaces, is rejected just like an empty
        // one.
        if(name.isEmpty() || name.replace(Regex("\\s"),"").isEmpty()){
            App.echo(App.getString2(R.string.名称不可为空))
        }else{
            val b=Bookmark()
            // Type 15 is the type that toListItem labels and draws as a folder.
            b.type=15
            b.catalog=owner.curFolderId
            b.name=name
            b.save()

            owner.loadFolder(owner.curFolderId)
        }
    }
}
