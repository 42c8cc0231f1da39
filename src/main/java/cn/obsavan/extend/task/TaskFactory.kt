/*
 * Turns page-loading callbacks into named plugin events and runs the bookmark sync pass. Each load
 * callback hops onto the UI thread through App.runOnUi and hands the page, plus any extra values,
 * to the shared PluginTask under a fixed event name. checkBookmarkSync reloads that same
 * PluginTask, reads the bookmark rule file on a background thread and syncs each enabled rule
 * through WebDAVFactory.
 */
package cn.obsavan.extend.task

import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfig
import cn.obsavan.apps.conf.BookmarkRule
import cn.obsavan.apps.data.AppData
import cn.obsavan.extend.jian.ExtendFunctionLibrary
import cn.obsavan.extend.jian.MAppFunction
import cn.obsavan.theme.app.Page
import cn.obsavan.utils.UrlUtils
import cn.obsavan.utils.WebDAVFactory
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import java.io.File

class TaskFactory() {

    val functionLibrary = ExtendFunctionLibrary()
    val appFunctions = MAppFunction()
    val pluginTask = PluginTask()

    /**
     * Besides the event, a finished page whose URL file name ends in "js" (case-insensitive, so
     * "main.JS" counts) shows the script install prompt, but only for a WebPage.
     */
    fun onFinished(p: Page){
        App.runOnUi {
            pluginTask.dispatchEvent("加载完毕",p)

            // a finished script url offers to install the script
            if(UrlUtils.getFileName(p.PAGE_URL).endsWith("js",true)){
                if(p is WebPage){
                    p.showScriptInstallTips()
                }
            }
        }
    }

    fun onLoadBodyEnd(p: WebPage){
        App.runOnUi {
            pluginTask.dispatchEvent("加载到内容",p)
        }
    }

    /**
     * The loaded resource URL and its file type are passed to plugins after the page.
     */
    fun onLoadPageContent(page: WebPage,url:String,urlFileType:String){
        App.runOnUi {
            pluginTask.dispatchEvent("加载到资源",page,url,urlFileType)
        }
    }

    fun onLoadStart(p: WebPage){
        App.runOnUi {
            pluginTask.dispatchEvent("加载开始",p)
        }
    }

    fun onProgressChange(page: WebPage,progress:Int){
        App.runOnUi {
            pluginTask.dispatchEvent("加载进度改变",page,progress)
        }
    }

    fun checkBookmarkSync(){
        // The reload runs on the caller's thread, before the background sync is queued.
        pluginTask.reload()
        App.runInBackground {
            val file = File(AppData.bookmarkRulePath)
            if(file.exists()){
                val str = FileIOUtils.readFile2String(file,null)
                try {
                    // sync every enabled rule over WebDAV
                    GsonUtils.fromJson<List<BookmarkRule>>(str, GsonUtils.getListType(BookmarkRule::class.java))
                        .forEach {
                        if(!it.enable) return@forEach
                        WebDAVFactory(it).syncBookmarks()
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                    App.log("书签同步，读取映射规则失败",e.toString())
                }
            }
        }
        // The timestamp is stored straight away, without waiting for the background sync or
        // checking its result.
        AppConfig.put("checkBookmarkSync",System.currentTimeMillis().toString())
    }
}
