/*
 * Callback for a file dialog choice. Only index 0 acts: it saves the item's folder under
 * "fileSelector", passes the url (or "") to the listener, and only then dismisses the selector's
 * dialog.
 */
package cn.obsavan.page.ivue

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.toolutils.substringBeforeLast

internal class FileSelecter2_1(val item: ListItem, val listener: (String) -> Unit, val selector: FileSelecter) : (Int) -> Unit {
    override operator fun invoke(it: Int) {
        if(it == 0) {
            SetupPreferences.putString("fileSelector",
                item.url.substringBeforeLast("/") ?: item.url)
            listener.invoke(item.url ?: "")
            selector.dialog.dismiss()
        }
    }

}
