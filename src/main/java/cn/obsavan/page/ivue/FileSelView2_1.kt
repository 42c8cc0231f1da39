/*
 * Callback for a chosen index. Only index 0 acts: it saves the item's folder under "fileSelector"
 * (or the full url as a fallback) and passes the url, or "", to the view's listener.
 */
package cn.obsavan.page.ivue

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.toolutils.substringBeforeLast

internal class FileSelView2_1(val item: ListItem, val fileSelView: FileSelView) : (Int) -> Unit {
    override operator fun invoke(it: Int) {
        if (it == 0) {
            SetupPreferences.putString(
                "fileSelector", item.url.substringBeforeLast("/")
                    ?: item.url
            )
            fileSelView.listener?.invoke(item.url ?: "")
        }
    }

}
