/*
 * Exposes a JavaScript bridge that user scripts in the WebView call for per-script key-value
 * storage, bundled resources, dialogs, navigation, the clipboard and HTTP requests. Stored values
 * live in one JSON file per script sign under the web-script config directory, and every storage
 * call reaches that file through resolveConfigFile. The input and notification calls block the
 * calling bridge thread on a CountDownLatch until the user answers or a timeout passes.
 * xmlhttpRequest returns at once, runs the request on a background executor, parks the serialized
 * response through Mg.saveTmp and calls back into the page, which pulls the JSON back through
 * getTmp. The file-level suppression lets the code use internal OkHttp members, the FormBody
 * constructor and HttpUrl canonicalize.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package cn.obsavan.page.web.script

import android.app.AlertDialog
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import cn.wellalix.page.web.WebKt
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.utils.CacheStore
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.toolutils.isEmpty
import cn.obsavan.toolutils.joinArgs
import cn.obsavan.toolutils.substringAfter
import cn.obsavan.toolutils.substringBefore
import cn.obsavan.utils.UrlUtils
import cn.obsavan.utils.copyToClipboard
import cn.obsavan.utils.hashKey
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.CacheMemoryStaticUtils
import cn.obsavan.ativitity.ActivityContext
import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.SocketTimeoutException
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Holds the WebKt whose webData and pageSign the bridge reads and whose evaluateJavascript it uses
 * to deliver request callbacks.
 */
class WebYyScriptApi(val webkt :WebKt) {

    /**
     * Response snapshot serialized with Gson and handed to the page; readyState stays 4 because it
     * is only sent once the request has finished or failed.
     */
    class xmlHttpResponse{
        var status = 0
        var finalUrl = ""
        var readyState = 4
        var statusText = ""
        var response = ""

        var responseHeaders: Headers? = null
    }

    /**
     * Maps a script sign to "<sign>.json" inside the config directory, or null when the resolved
     * file would land outside it.
     */
    private fun resolveConfigFile(sign: String?): File? {
        val dir = File(AppData.webScriptPath + "config")
        val file = File(dir, "$sign.json")
        return try {
            // Comparing canonical paths with a trailing separator rejects signs such as "../x"
            // that resolve to a parent, and also rejects a file that is the directory itself.
            if (file.canonicalPath.startsWith(dir.canonicalPath + File.separator)) file else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns the stored keys joined by newlines, for example keys a and b give "a\nb\n".
     */
    @JavascriptInterface
    fun listValues(sign: String):String{
        var keys = ""
        val configFile = resolveConfigFile(sign)
        if(configFile != null && configFile.exists()){
            try {
                val json = JSONObject(FileIOUtils.readFile2String(configFile))
                for(k in json.keys()){
                    keys+=k+"\n"
                }
            }catch (e:Exception){
                App.log("delValue getValue error $e")
            }
        }
        // A missing file, unreadable JSON or an empty object all yield " \n" instead of an empty
        // string.
        if(keys.isEmpty()) keys=" \n"
        return keys
    }

    /**
     * Removes one key from the sign's JSON file; it rewrites the file only when the key was
     * present, so deleting an absent key leaves the file untouched.
     */
    @JavascriptInterface
    fun delValue(sign:String,key:String){
        val configFile = resolveConfigFile(sign) ?: return
        if(configFile.exists()){
            try {
                val json = JSONObject(FileIOUtils.readFile2String(configFile))
                if(json.has(key)) {
                    json.remove(key)
                    FileIOUtils.writeFileFromString(configFile, json.toString())
                }
            }catch (e:Exception){
                App.log("delValue getValue error $e")
            }
        }
    }

    /**
     * Stores one string value under key in the sign's JSON file, creating the config directory
     * first so the write can succeed on first use.
     */
    @JavascriptInterface
    fun setValue(sign:String?,key:String?,value:String?){
        val configDir = AppData.webScriptPath + "config"
        FileUtils.createOrExistsDir(configDir)
        // A null sign goes through the string template as "null.json".
        val configFile = resolveConfigFile(sign) ?: return
        val text = if(configFile.exists()) FileIOUtils.readFile2String(configFile) else ""
        try {
            // fall back to an empty object when the stored file is not valid JSON
            val json = try {
                JSONObject(text)
            }catch (e:Exception){
                JSONObject()
            }
            // org.json removes the mapping when value is null and throws on a null key; the outer
            // catch logs the throw and the file is not written.
            json.put(key,value)
            FileIOUtils.writeFileFromString(configFile, json.toString())
        }catch (e:Exception){
            e.printStackTrace()
            App.log("yyapi setValue error $e")
        }
    }

    @JavascriptInterface
    fun download(url:String){
    }

    @JavascriptInterface
    fun download(url: String,name:String){
        WebUtils.download(name,url)
    }

    @JavascriptInterface
    fun fetch():String{
        return ""
    }

    /**
     * Finds the first script whose sign and resource key both match and returns the fetched text
     * of that resource URL, or null when nothing matches.
     */
    @JavascriptInterface
    fun getResourceText(sign:String,key:String):String?{
        for(w in PluginUtils.webScripts){
            if(w.sign==sign){
                val url2 = w.resource[key]
                if(url2!=null){
                    return NetUtils.readText(url2,null,-1)
                }
            }
        }
        return null
    }

    /**
     * Returns the resource URL itself Base64-encoded, not its content; null when no script with
     * that sign has the key.
     */
    @JavascriptInterface
    fun getResourceUrl(sign:String,key:String):String?{
        for(w in PluginUtils.webScripts){
            if(w.sign==sign){
                val url2 = w.resource[key]
                if(url2!=null){
                    return EncodeUtils.base64Encode2String(url2.toByteArray())
                }
            }
        }
        return null
    }

    /**
     * Returns the stored value for key, or null for a rejected sign, a missing file, bad JSON or a
     * missing key.
     */
    @JavascriptInterface
    fun getValue(sign:String,key:String):String?{
        val configFile = resolveConfigFile(sign) ?: return null
        if(configFile.exists()){
            try {
                // getString throws for a missing key, and the empty catch turns that into the null
                // result.
                return JSONObject(FileIOUtils.readFile2String(configFile)).getString(key)
            }catch (e:Exception){
            }
        }
        return null
    }

    /**
     * Resolves data saved earlier through Mg.saveTmp; when Mg.tmpCache marks the sign true, the
     * memory-cache entry under that sign is removed after it is read.
     */
    @JavascriptInterface
    fun getTmp(sign: String):String{
        val data = Mg.resolveTmpSign(sign)
        if(Mg.tmpCache.containsKey(sign))
            if( Mg.tmpCache[sign]== true ){
                CacheMemoryStaticUtils.remove(sign)
            }
        return data
    }

    /**
     * Builds a JSON description of the script handler, the configured download mode and an empty
     * script author.
     */
    @JavascriptInterface
    fun info(sign:String):String{
        val json = JSONObject()
        json.put("scriptHandler","Tampermonkey")
        // Only modes 0, 1 and 2 are mapped; any other value leaves downloadMode out of the JSON.
        when(AppConfigUtils.downloadMode()){
            0->{json.put("downloadMode","native")}
            1->{json.put("downloadMode","IDM")}
            2->{json.put("downloadMode","ADM")}
        }
        val scr = JSONObject()
        scr.put("author","")
        json.put("script",scr)
        return json.toString()
    }

    /**
     * Marks the page's web data as ready once the injected script has finished initializing.
     */
    @JavascriptInterface
    fun initend(){
        webkt.webData.ready = true
    }

    /**
     * Shows an input dialog and blocks until the user submits or 10 seconds pass, returning the
     * entered text or "" on timeout.
     */
    @JavascriptInterface
    fun input(name: String):String{
        var r = ""
        val l = CountDownLatch(1)
        DiaUtils.inputDialog(name,{ it->
            r=it
            l.countDown()
        })
        try {
            // The await result is ignored, so a timeout and an answered dialog are handled alike
            // and r holds whatever was set by then.
            l.await(10,TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        return r
    }

    @JavascriptInterface
    fun log(str:String){
        App.log(joinArgs("油猴  回调",str))
    }

    /**
     * Shows the text in an alert and waits for the confirm button; returns 0 when confirmed and -1
     * on timeout or interruption.
     */
    @JavascriptInterface
    fun notification(title:String,text:String,image:String,highlight:Boolean,silent:Boolean,timeout:Int):Int{
        var r=false
        val dl = CountDownLatch(1)
        App.withActivity { activity: ActivityContext ->
            AlertDialog.Builder(activity).let {
                if(title.length>0) {
                    it.setTitle(title)
                }
                it.setMessage(text)
                it.setPositiveButton("确定"){ d, i ->
                    r=true
                    dl.countDown()
                }
                it.show()
            }
        }

        try {
            // A timeout of 0 means 5*60*1000 = 300000 ms; any other value is taken as
            // milliseconds.
            dl.await(if(timeout==0) 5*60*1000L else timeout.toLong(),TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        return if(r) 0 else -1
    }

    /**
     * Loads the URL on the UI thread and drops any exception from the load.
     */
    @JavascriptInterface
    fun openInTab(url: String){
        ThreadUtils.runOnUiThread {
            try {
                Mg.postLoad(url)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * A null url returns without loading anything.
     */
    @JavascriptInterface
    fun openUrl(sign:String,url:String?){
        Mg.postLoad(url ?: return)
    }

    @JavascriptInterface
    fun setClipboard(str:String){
        copyToClipboard(str)
    }

    /**
     * Starts an asynchronous HTTP request and returns "{}" at once; the result reaches the page
     * only through one of the three named callbacks.
     */
    @JavascriptInterface
    fun xmlhttpRequest(
        method:String,url_:String,headers:String,data:String,redirect:Boolean,cookie:String,
        binary:Boolean,nocache:Boolean,revalidate: Boolean,timeout:Int,context:String,responseType:String,overrideMimeType:String,anonymous:Boolean,
        user:String,password:String,onloadFunName:String,onerrorFunName:String,onTimeoutFunName:String):String{
        val rid = UrlUtils.resolveUrl(url_,webkt.webData.baseUrl)
        val responseData = xmlHttpResponse().apply { finalUrl=rid }

        // tmpName is this page's bridge object and qname the page object that owns
        // xmlHttpcallback; both are spliced into the callback script.
        val tmpName = "window.a${webkt.pageSign}"
        val qname = "window[\"mborwser_tm2\"]"
        App.execute{
            try {
                // The cache id hashes URL, body, method, cookie and redirect flag together, so
                // requests that differ in any of these get separate cache entries.
                var cid = "$rid$data$method$cookie$redirect"
                cid = hashKey(cid)
                var sets = Request.Builder()
                sets.url(rid)

                if(context.isNotEmpty()){
                    try {
                        val allhd = JSONObject(headers)
                        for(a in allhd.keys()){
                            sets.addHeader(a,allhd[a].toString())
                        }
                    }catch (e:Exception) {
                        e.printStackTrace()
                    }
                }

                // User-Agent is added first so a User-Agent in the headers JSON replaces it,
                // because header() below overwrites every existing value of that name.
                sets.addHeader("User-Agent", AppData.webViewCoreUa)
                // 设置header
                var contentType = ""
                if(headers.isNotEmpty()){
                    try {
                        val head = JSONObject(headers)
                        for(a in head.keys()){
                            // Content-Type is matched case-insensitively and remembered to choose
                            // how the POST body is encoded.
                            sets.header(a,head[a].toString())
                            if(a.equals("Content-Type",true)){
                                contentType=head[a].toString()
                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        App.log("xmlhttpRequest headers error "+e+"\n "+headers)
                    }
                }
                if(method.equals("POST",true)){
                    val value = data.trim()
                    // With an explicit Content-Type the body is encoded in its declared charset;
                    // if the type could not be parsed, the media type is null and UTF-8 is used.
                    if(contentType.isNotEmpty()){
                        var mediaType = contentType.toMediaTypeOrNull()
                        var charset = Charsets.UTF_8
                        if(mediaType!=null){
                            var s = mediaType.charset()
                            // A type without charset gets "; charset=utf-8" appended, for example
                            // "text/plain" becomes "text/plain; charset=utf-8", matching the UTF-8
                            // bytes.
                            if(s==null){
                                mediaType = (mediaType.toString()+"; charset=utf-8").toMediaTypeOrNull()
                            }else{
                                charset = s
                            }
                        }
                        val dataByte = value.toByteArray(charset)
                        sets.post(dataByte.toRequestBody(mediaType,0,dataByte.size))
                    }else if((value.startsWith("{") && value.endsWith("}")) || contentType == "application/json"){
                        val model="application/json; charset=utf-8".toMediaTypeOrNull()
                        val dataByte = value.toByteArray()
                        sets.post(dataByte.toRequestBody(model,0,dataByte.size))
                    }else{
                        //urlencoded原始格式
                        var names = ArrayList<String>()
                        val values=ArrayList<String>()
                        // A backslash-escaped "\&" is swapped for a placeholder before splitting
                        // on "&" and restored inside the value, so "a=1&b=x\&y" yields a=1 and
                        // b=x&y.
                        val pais = data.replace("\\&","##dg45EvAx8w#").split("&")
                        for(dt in pais){
                            val name=substringBefore(dt,"=") ?:continue
                            val value=(substringAfter(dt,"=") ?:continue)
                            if(isEmpty(name))continue
                            var vv = value.replace("##dg45EvAx8w#","&")

                            if(!isEmpty(vv)){
                                try {
                                    vv = URLDecoder.decode(vv,"utf-8")
                                } catch (e: UnsupportedEncodingException) {
                                    e.printStackTrace()
                                }
                            }
                            // Each name and value is percent-encoded with the given character set
                            // because the FormBody constructor takes already-encoded pairs.
                            names.add(with(HttpUrl){ name.canonicalize(0,name.length," \"':;<=>@[]^`{}|/\\?#&!\$(),~",false,false,true,false,null) })
                            values.add(with(HttpUrl){ vv.canonicalize(0,vv.length," \"':;<=>@[]^`{}|/\\?#&!\$(),~",false,false,true,false,null) })
                        }
                        sets.post(FormBody(names,values))
                    }
                }



                // An explicit cookie string wins; otherwise a non-anonymous request borrows the
                // WebView's cookies for the resolved URL.
                if(cookie.isNotEmpty()){
                    sets.header("Cookie",cookie)
                }else if(!anonymous){
                    val cks = CookieManager.getInstance().getCookie(rid)
                    if(!cks.isNullOrEmpty()) sets.header("Cookie",cks)
                }

                if(overrideMimeType.isNotEmpty()){
                    sets.header("Accept",overrideMimeType)
                }
                if(anonymous){
                    sets.header("Origin",rid)
                }
                if(user.trim().isNotEmpty()){
                    // Credentials are sent as HTTP Basic auth encoded in ISO-8859-1, and only when
                    // the user name is not blank.
                    val pw_credential = Credentials.basic(user,password,StandardCharsets.ISO_8859_1)
                    sets.header("Authorization",pw_credential)
                }

                // A timeout of 0 becomes 20000 ms; redirect is passed on to the client factory.
                val doc=NetUtils.client(redirect,if(timeout==0) 20000L else timeout.toLong()).newCall(sets.build()).execute()

                responseData.status=doc.code
                responseData.responseHeaders=doc.headers
                responseData.statusText=doc.message
                responseData.finalUrl=doc.request.url.toString()
                // For a redirect response, finalUrl takes the Location header when there is one,
                // otherwise it keeps the request URL.
                if(doc.isRedirect){
                    responseData.finalUrl=doc.header("Location") ?: responseData.finalUrl
                }
                // Binary or arraybuffer bodies are Base64-encoded for transport as text; only text
                // bodies are written to the disk cache, and only when nocache is false.
                if(binary || responseType == "arraybuffer"){
                    responseData.response=EncodeUtils.base64Encode2String(doc.body!!.bytes())
                }else{
                    val bs = doc.body!!.string()
                    responseData.response=bs
                    if(!nocache) CacheStore("net").writeCacheNoExpiry(cid,bs)
                }
                val json = GsonUtils.toJson(responseData)
                // The JSON is parked through Mg.saveTmp and only its sign is embedded, so the page
                // fetches the payload back by calling getTmp on its bridge object.
                val executeJS = "$tmpName.getTmp('${Mg.saveTmp(json)}')"

                webkt.evaluateJavascript("$qname.xmlHttpcallback(\"$onloadFunName\",'$responseType',$executeJS)")
            }

            catch (t: SocketTimeoutException){
                // Timeouts are caught before the general Exception handler and report status -1
                // through the timeout callback.
                responseData.status=-1
                val json = GsonUtils.toJson(responseData)
                val executeJS = "$tmpName.getTmp('${Mg.saveTmp(json)}')"

                webkt.evaluateJavascript("$qname.xmlHttpcallback(\"$onTimeoutFunName\",'$responseType',$executeJS)")
            }
            catch(e:Exception){
                e.printStackTrace()
                responseData.status=-1
                responseData.statusText=e.toString()
                // Any other failure reports status -1 with the exception text as statusText, and
                // the error callback is evaluated on the UI thread.
                App.runOnUi {
                    val json = GsonUtils.toJson(responseData)
                    val executeJS = "$tmpName.getTmp('${Mg.saveTmp(json)}')"

                    webkt.evaluateJavascript("$qname.xmlHttpcallback(\"$onerrorFunName\",'$responseType',$executeJS)")
                }

            }
        }

        return "{}"
    }


}
