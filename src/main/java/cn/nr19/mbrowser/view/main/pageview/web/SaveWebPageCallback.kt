package cn.nr19.mbrowser.view.main.pageview.web

import android.webkit.WebView
import cn.wellalix.page.web.WebKt
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.utils.DimenUtils
import com.blankj.utilcode.util.FileUtils

class SaveWebPageCallback(
    val web: WebKt
): (String, String, Boolean) -> Unit {
    /**
     * td0 is the page name, used for both the .mht file and the home entry. When z is true, a home
     * item pointing at the saved file is also stored.
     */
    override fun invoke(td0: String, td1: String, z: Boolean) {
        if (td0.length > 0) {
            PageMg.showLoading()

            // The archive is written to filesDirPath + "webpage/" + trimmed name + ".mht".
            var filePath =AppData.filesDirPath+"webpage/"
            FileUtils.createOrExistsDir(filePath)
            (web as WebView).saveWebArchive(filePath+td0.trim()+".mht")
            App.toast("已存储页面")
            PageMg.hideLoading()
            if(z){
                val xurl = "file:///"+filePath+td0.trim()+".mht"
                    // The icon is "t:" plus the first character of the untrimmed name plus
                    // DimenUtils.randomIcon(). For example, the name "News" gives "t:N" followed
                    // by that value.
                    val icon = "t:"+td0.substring(0, 1) + DimenUtils.randomIcon()
                    val sql = HomeItemSql(
                        td0,
                        xurl,
                        icon
                    )
                    if(td0.isEmpty())
                        sql.name = "未命名"
                    if(icon.isEmpty())
                        sql.img = "t:"+td0.substring(0, 1) + DimenUtils.randomIcon()
                    sql.save()
            }
        }
    }
}
