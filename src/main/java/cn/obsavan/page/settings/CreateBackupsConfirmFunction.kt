/*
 * Handles the export dialog's choice by writing the bookmark tree as one HTML page into the
 * download directory. It then shows the written path in a message.
 */
package cn.obsavan.page.settings

import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.AssetUtils

import com.tugoubutu.liulanqi.R

internal
class CreateBackupsConfirmFunction(
    private val name: String,
):(Int) -> Unit {
    override fun invoke(which: Int) {
        // Only choice 0 writes the file; any other choice does nothing.
        if(which==0){
            val path = AppData.downloadPath+name
            // Wraps the entries built from folder id 0, the root, in a title, a heading and a dl
            // element, with a UTF-8 charset meta line so other readers decode the text correctly.
            AssetUtils.writeText(path,"<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n" +
                    "<TITLE>Bookmarks</TITLE>\n" +
                    "<H1>Bookmarks</H1>\n" +
                    "<dl>\n" +
                    DataUtils.buildBookmarkHtml(0)+
                    "\n</dl>\n")
            DiaUtils.showMessage(App.getString2(R.string.写出文件完毕)+"\n\n"+path)
        }
    }
}
