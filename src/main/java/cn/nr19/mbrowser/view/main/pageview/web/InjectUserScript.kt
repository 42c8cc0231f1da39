/*
 * Turns one user script into a single JavaScript program and evaluates it in the web view. Each
 * granted GM_ name becomes a parameter of a function stored on window under the script's sign. A
 * matching expression on window["mborwser_tm2"] becomes the argument passed in the same position.
 * Required sources and then the script file form the function body. The function is called at
 * once, and the listener runs afterwards.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import cn.wellalix.page.web.WebKt
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.utils.CacheStore
import cn.obsavan.page.web.script.WebScriptItem
import cn.obsavan.toolutils.isEmpty
import cn.obsavan.toolutils.log
import com.blankj.utilcode.util.FileIOUtils
import java.io.File

class InjectUserScript(
    val item: WebScriptItem,
    val web: WebKt,
    val listener: () -> Unit
): () -> Unit {
    override fun invoke() {
        // The script is wrapped in a function whose parameters receive the granted GM_* APIs
        val sc = StringBuilder()
        sc.append(" window[\""+item.sign+"\"] = function(")
        val callArgs = StringBuilder()
        item.yyApis.forEach {
            // Each name is appended followed by a comma, so checking for "(name," and ",name,"
            // skips duplicates; for example yyApis [GM_log, GM_log] yields the GM_log parameter
            // only once.
            if(!sc.contains("($it,") && !sc.contains(",$it,")){
                // sc and callArgs must stay in step, so each case adds one parameter name and its
                // argument at the same position. Unknown names are logged and add neither. Entries
                // ending in (item.sign) pass the result of a call made with this script's sign,
                // while the others pass the helper itself.
                when(it){
                    "GM_getResourceText"->{
                        sc.append("GM_getResourceText,")
                        callArgs.append("window[\"mborwser_tm2\"].getResourceText(\""+item.sign+"\"),")
                    }
                    "GM_getResourceURL"->{
                        sc.append("GM_getResourceURL,")
                        callArgs.append("window[\"mborwser_tm2\"].getResourceURL(\""+item.sign+"\"),")
                    }
                    "GM_info"->{
                        sc.append("GM_info,")
                        callArgs.append("window[\"mborwser_tm2\"].info(\""+item.sign+"\"),")
                    }
                    "GM_xmlhttpRequest"->{
                        sc.append("GM_xmlhttpRequest,")
                        // Unlike the entries bound to the sign, this call receives the helper
                        // object itself.
                        callArgs.append("window[\"mborwser_tm2\"].xmlhttpRequest(window[\"mborwser_tm2\"]),")
                    }
                    "GM_addStyle"->{
                        sc.append("GM_addStyle,")
                        callArgs.append("window[\"mborwser_tm2\"].addStyle,")
                    }
                    "GM_addElement"->{
                        sc.append("GM_addElement,")
                        callArgs.append("window[\"mborwser_tm2\"].addElement,")
                    }
                    "GM_deleteValue"->{
                        sc.append("GM_deleteValue,")
                        callArgs.append("window[\"mborwser_tm2\"].deleteValue(\""+item.sign+"\"),")
                    }
                    "GM_listValues"->{
                        sc.append("GM_listValues,")
                        callArgs.append("window[\"mborwser_tm2\"].listValues(\""+item.sign+"\"),")
                    }
                    "GM_openInTab"->{
                        sc.append("GM_openInTab,")
                        callArgs.append("window[\"mborwser_tm2\"].openInTab,")
                    }
                    "GM_getValue"->{
                        sc.append("GM_getValue,")
                        callArgs.append("window[\"mborwser_tm2\"].getValue(\""+item.sign+"\"),")
                    }
                    "GM_setValue"->{
                        sc.append("GM_setValue,")
                        callArgs.append("window[\"mborwser_tm2\"].setValue(\""+item.sign+"\"),")
                    }
                    "GM_log"->{
                        sc.append("GM_log,")
                        callArgs.append("window[\"mborwser_tm2\"].log,")
                    }
                    "GM_setClipboard"->{
                        sc.append("GM_setClipboard,")
                        callArgs.append("window[\"mborwser_tm2\"].setClipboard,")
                    }
                    "GM_download"->{
                        sc.append("GM_download,")
                        callArgs.append("window[\"mborwser_tm2\"].download,")
                    }
                    "GM_notification"->{
                        sc.append("GM_notification,")
                        callArgs.append("window[\"mborwser_tm2\"].notification,")
                    }
                    else->{
                        "未知权限$it".log()
                    }
                }
            }
        }
        // Drops the trailing comma from both lists; for GM_log then GM_info the header ends
        // "function(GM_log,GM_info" and the arguments start with window["mborwser_tm2"].log. With
        // no recognised names nothing is removed and the header stays "function(".
        if(callArgs.endsWith(",")){
            callArgs.deleteCharAt(callArgs.length-1)
        }
        if(sc.endsWith(",")){
            sc.deleteCharAt(sc.length-1)
        }
        sc.append("){\n")
        item.require.forEach {
            when {
                it.startsWith("file://")->{
                    val p = it.substring("file://".length)
                    sc.append(FileIOUtils.readFile2String(p))
                }
                it.startsWith("http")->{
                    val dir = File(AppData.cachePath)
                    if (!dir.exists()) {
                        dir.mkdirs()
                    } else {
                        dir.isDirectory
                    }
                    val cache = CacheStore("net")
                    // The "net" cache is checked first; a fetched body is stored only when it is
                    // longer than 100 characters, so shorter responses are fetched again on each
                    // injection.
                    var content = cache.readCache(it)
                    if (content == null) {
                        content = NetUtils.fetch(it)
                        if (content != null && content.length > 100) {
                            cache.writeCache(it, -1, content)
                        }
                    }
                    // An empty download adds neither content nor separator.
                    if (content.isEmpty()) return@forEach
                    sc.append(content)
                }
                else -> return@forEach
            }
            sc.append("\n\n")
        }
        sc.append("\n\n")
        // Required sources come before the script's own code in the same function body, so what
        // they define at top level is visible to the script when it runs.
        sc.append(FileIOUtils.readFile2String(item.filePath))
        sc.append("\n}")
        // Calls the stored function at once, passing the arguments in the same order as the
        // parameters.
        sc.append("\nwindow[\""+item.sign+"\"]($callArgs)")
        if(sc.isNotEmpty()){
            web.evaluateJavascript(sc.toString())
        }
        // Runs after evaluateJavascript is called, whether or not any GM_ name or require was
        // added.
        listener()
    }
}
