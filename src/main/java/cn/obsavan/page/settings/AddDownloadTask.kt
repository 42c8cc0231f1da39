/*
 * Callable that acts only on 0: it asks for an address in a text dialog and passes it to
 * WebUtils.download with the name from extractFileName.
 */
package cn.obsavan.page.settings

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.toolutils.extractFileName
import cn.obsavan.toolutils.isBlank
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import com.tugoubutu.liulanqi.R

internal object AddDownloadTask:(Int) -> Unit{
    override fun invoke(i: Int) {
        if( i ==0 ){
            DiaUtils.showInputWithText(App.getString2(R.string.添加下载任务), App.getString2(R.string.地址), "") { text ->
                if (text.isBlank() || !text.contains(".")) {
                    App.echo(App.getString2(R.string.地址无效))
                    return@showInputWithText
                }
                WebUtils.download(text.extractFileName(), text)
            }

        }
    }

}
