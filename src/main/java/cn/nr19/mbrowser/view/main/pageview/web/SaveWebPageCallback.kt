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
     * name is the page name, used for both the .mht file and the home entry. When addToHome is
     * true, a home item pointing at the saved file is also stored.
     */
    override fun invoke(name: String, secondText: String, addToHome: Boolean) {
        if (name.length > 0) {
            PageMg.showLoading()

            // The archive is written to filesDirPath + "webpage/" + trimmed name + ".mht".
            var filePath =AppData.filesDirPath+"webpage/"
            FileUtils.createOrExistsDir(filePath)
            (web as WebView).saveWebArchive(filePath+name.trim()+".mht")
            App.toast("已存储页面")
            PageMg.hideLoading()
            if(addToHome){
                val xurl = "file:///"+filePath+name.trim()+".mht"
                    // The icon is "t:" plus the first character of the untrimmed name plus
                    // DimenUtils.textIconSuffix(). For example, the name "News" gives "t:N" followed
                    // by that value.
                    val icon = "t:"+name.substring(0, 1) + DimenUtils.textIconSuffix()
                    val sql = HomeItemSql(
                        name,
                        xurl,
                        icon
                    )
                    if(name.isEmpty())
                        sql.name = "未命名"
                    if(icon.isEmpty())
                        sql.img = "t:"+name.substring(0, 1) + DimenUtils.textIconSuffix()
                    sql.save()
            }
        }
    }
}
