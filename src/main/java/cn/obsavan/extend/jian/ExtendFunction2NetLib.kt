/*
 * Sends HTTP requests for a script runtime and shapes the results for it. The static request
 * method takes a bare http URL or a JSON description of an HttpClass, sends it through the client
 * from NetUtils.getHttpClient, and returns an HttpCallback serialized with Gson; it follows
 * redirects reported by NetUtils.getRedirectUrl by calling itself, tracking visited URLs per
 * thread. loadNetResource fills a NetItem from one script argument, fills in variables with
 * upValue, passes it to NetUtils.load and blocks until a callback fills an EON or 20 seconds pass.
 * describeRequest formats a NetItem for the log listener.
 */
package cn.obsavan.extend.jian

import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.extend.JianRunLei
import cn.obsavan.extend.item.NetItem
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianLeiChild
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.Node
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson
import okhttp3.a0_2
import okhttp3.internal.connection.e_2
import okhttp3.r_2
import okhttp3.v_2
import okhttp3.x_2
import org.json.JSONObject
import template.TemplateUtils
import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class ExtendFunction2NetLib {

    /**
     * Request description read from JSON; encode, when set, names the charset passed to URLEncoder
     * for header and form values, and decode names the charset used to read the response text.
     */
    class HttpClass: Serializable{
        var url:String? =null
        var post:MutableMap<String,String>?=null
        var postJson:String?=null
        var head:MutableMap<String,String>?=null
        /**
         * Defaults to true, and request forces it back to true when the JSON has no redirect key,
         * so redirects are followed unless the caller sends false.
         */
        var redirect:Boolean=true
        var encode:String? = null
        var decode:String? = null
    }

    /**
     * Result returned as JSON; state becomes -1 on any exception, with msg holding the exception
     * text.
     */
    class HttpCallback:Serializable{
        var state:Int=0
        var msg:String=""
        var code:String=""
        var head:MutableMap<String,String> = mutableMapOf()
        /**
         * Keeps every header as "name:value" in arrival order, while head keeps only the last
         * value per name.
         */
        var headers:ArrayList<String> = arrayListOf()
    }
    companion object{
        /**
         * Holds the URLs seen in one redirect chain on this thread; the outermost request call
         * creates it and removes it when it ends.
         */
        private val redirectChain = ThreadLocal<MutableSet<String>>()

        @JvmStatic
        @Throws(UnsupportedEncodingException::class)
        fun request(data:String):String?{
            val rs = HttpCallback()

            var pjson: HttpClass? = null

            try {
                val j = JSONObject(data)
                // Only a JSON object with a non-null url takes this path; a parse failure is
                // swallowed, so the text falls through to the plain-URL case below.
                if(!j.isNull("url")) {
                    pjson = Gson().b(HttpClass::class.java, data)
                    try {
                        if(j.isNull("redirect"))
                            pjson.redirect=true
                    }catch (e:Exception){

                    }
                }
            }catch (e:Exception){
            }

            if(pjson == null){
                // Text that is neither such JSON nor starts with http yields null rather than a
                // result JSON.
                if(!data.startsWith("http"))
                    return null
                pjson = HttpClass()
                pjson.url=data
            }

            val req = x_2.a_2()
            req.f(pjson.url!!)

            // The default User-Agent is added only when no head map is given; a caller's own head
            // map replaces it entirely.
            if(pjson.head == null){
                pjson.head = mutableMapOf()
                pjson.head!!["User-Agent"] = AppData.webViewCoreUa
            }
            if(pjson.encode.isNullOrEmpty()){
                pjson.head!!.forEach {
                    req.a(it.key, it.value)
                }
            }else{
                pjson.head!!.forEach {
                    req.a(it.key, it.value.run {
                        URLEncoder.encode(this,pjson.encode)
                    })
                }
            }

            if(pjson.post != null){
                // A post map whose only entry is a non-empty "@" is sent as a JSON body labelled
                // utf-8; any other map is sent as form fields.
                if(pjson.post!!.size==1 && !pjson.post!!["@"].isNullOrEmpty()){
                    req.d("POST", a0_2.a_2.a(v_2.a_2.b("application/json;charset=utf-8"),pjson.post!!["@"]!!))
                }else{
                    val fb = r_2.a_2()
                    if(pjson.encode.isNullOrEmpty())
                        pjson.post!!.forEach{ k,v ->
                            fb.a(k,v)
                        }
                    else
                        pjson.post!!.forEach{ k,v ->
                            fb.a(k, URLEncoder.encode(v, pjson.encode!!))
                        }
                    req.d("POST",r_2(fb.a, fb.b))
                }
            }
            else if(pjson.postJson != null){
                val jc = if(!pjson.encode.isNullOrEmpty()) pjson.encode else "utf-8"
                req.d("POST", a0_2.a_2.a(v_2.a_2.b("application/json;charset=${jc}"),pjson.postJson!!))
            }

            try {

                val og = NetUtils.getHttpClient(pjson.redirect)
                val x = req.b()
                val call = e_2(og,x,false)

                val r1 = call.d()
                r1.f.forEach {
                    rs.headers.add("${it.first}:${it.second}")
                    rs.head[it.first] = it.second
                }

                rs.state = r1.d
                // With decode set, the text is built with Charset.forName(decode), so an unknown
                // charset name throws and the result gets state -1.
                rs.code = if(pjson.decode.isNullOrEmpty()) r1.g!!.h() else String(r1.g!!.b(),charset = Charset.forName(pjson.decode!!))

                run {
                    // Redirect example: A points to B and B back to A; the call for A records {A,
                    // B} and recurses, the call for B adds A again, that add fails, and B's own
                    // result is returned.
                    if (pjson.redirect && NetUtils.getRedirectUrl(pjson.url!!, rs.code) != null) {
                        val owner = redirectChain.get() == null
                        val chain = redirectChain.get() ?: mutableSetOf<String>().also { redirectChain.set(it) }
                        chain.add(pjson.url!!)
                        val next = NetUtils.getRedirectUrl(pjson.url!!, rs.code)!!
                        // A URL already in the chain ends the following; the current result is
                        // returned below.
                        if (!chain.add(next)) {
                            if (owner) redirectChain.remove()
                            return@run
                        }
                        // The page that led here is sent as Referer, and the updated pjson is
                        // serialized and fed back into request.
                        pjson.head!!["Referer"] = pjson.url!!
                        pjson.url = next

                        try {
                            return request(GsonUtils.toJson(pjson))
                        } finally {
                            // Only the call that created the set clears it, so nested calls share
                            // one set.
                            if (owner) redirectChain.remove()
                        }
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
                rs.state=-1
                rs.msg = e.toString()
                e.printStackTrace()
            }
            return Gson().toJson(rs)
        }



        @JvmStatic
        fun describeRequest(rss: NetItem, msg:String):String{
            val sb  = StringBuilder()
            sb.append("提交信息 ---")
            sb.append("\n")
            sb.append("地址:${rss.url}")
            sb.append("\n")
            if(!rss.post.isNullOrEmpty()) {
                sb.append("提交:${rss.post}")
                sb.append("\n")
            }
            if(!rss.code.isNullOrEmpty()) {
                sb.append("POST:${rss.code}")
                sb.append("\n")
            }
            if(!rss.cookie.isNullOrEmpty()) {
                sb.append("COOKIE:${rss.cookie}")
                sb.append("\n")
            }
            if(!rss.ua.isNullOrEmpty()) {
                sb.append("标识头:${rss.ua}")
                sb.append("\n")
            }
            if(!rss.header.isNullOrEmpty()) {
                sb.append("协议头:${rss.header}")
                sb.append("\n")
            }
            if(msg.isNotEmpty()){
                sb.append("\n")
                sb.append("失败信息 ---")
                sb.append("\n")
                sb.append(msg)
            }
            return sb.toString()
        }

        @JvmStatic
        fun upValue(str: String, lei: JianLeiApi): String?{
            val rs = TemplateUtils.replaceVars(str) {
                val v = when (it) {
                    "url"-> {
                        lei.getVar("url") ?: lei.getVar("地址")
                    }
                    "name"-> {
                        lei.getVar("name") ?: lei.getVar("地址")
                    }
                    else-> {
                        lei.getVar(it)
                    }
                }
                when (v) {
                    is String -> v
                    is Number -> v.toString()
                    is E3Node -> v.value
                    is JsNode -> v.value
                    is E2Node -> v.value
                    is Node -> v.toString()
                    else -> ""
                }
            }
            return rs
        }
    }


    @Throws(ParserException::class)
    fun loadNetResource(pars: MutableList<Any>, lei: JianLeiApi): EON?{
        val rss = NetItem().apply {
            this.mode = 1
        }
        if(pars.size==1){
            when(val t=pars[0]){
                is EON ->{
                    // The EON is kept in the script config under lei_tag_net_eon before it fills
                    // the NetItem.
                    lei.setConf("lei_tag_net_eon",t)
                    rss.inin(t)
                }
                is String ->{
                    rss.url = t
                }
                else -> return null
            }

            val po = lei.curLeiVars()["PN"]

            var prev = -1

            // While templates are filled, PN holds qishi + dizheng*(page-1) with the page raised
            // to at least 1; with qishi 0, dizheng 20 and PN 3 it reads 40, and PN is set back to
            // 3 afterwards.
            if(po is Int){
                prev = if(po <1) 1 else po
                lei.setVar("PN",rss.qishi + rss.dizheng*(prev-1))
            }

            // A pending target address overrides the URL once and is removed so it applies to this
            // load only.
            if(lei.curLeiVars()["MMM目标加载地址"] is String){
                rss.url = lei.curLeiVars()["MMM目标加载地址"] as String
                lei.curLeiVars().remove("MMM目标加载地址")
            }
            // Every field is filled in, with an unset field becoming the result of filling an
            // empty string; only the URL also passes through getBaseUrl.
            rss.url = lei.getBaseUrl(upValue(rss.url?:"",lei))
            rss.post = upValue(rss.post?:"",lei)
            rss.code = upValue(rss.code?:"",lei)
            rss.cookie = upValue(rss.cookie?:"",lei)
            rss.header = upValue(rss.header?:"",lei)
            rss.ua = upValue(rss.ua?:"",lei)
            if(prev != -1){
                lei.setVar("PN",prev)
            }

            val latch = CountDownLatch(1)
            val n = System.currentTimeMillis()
            val api = EON()
            var done = false
            var msg = ""
            val k = "取网络资源 ：${rss.url} "
            lei.parserListener?.run {
                // msg is still empty here, so the log gets only the request description.
                msg += describeRequest(rss,msg)
                日志("开始$k", 0, msg)
            }
            NetUtils.load(rss.mode,NetUtils.buildRequest(rss),object : HttpHandlerCallback {
                override fun failure(exception: Exception?) {
                    var err = ""
                    if(exception!=null)
                    {
                        err = exception.toString()
                    }

                    // After the wait has ended, done is true, so a late failure leaves the map
                    // untouched.
                    synchronized(api) {
                        if (!done) {
                            api.put("状态",0)
                            api["地址"] = rss.url as Any
                        }
                    }

                    lei.parserListener?.日志("失败$k", 0, describeRequest(rss,err))
                    latch.countDown()
                }

                override fun success(
                    data: String?,
                    code: Int,
                    heads: MutableMap<String, String>?,
                    url: String?
                ) {
                    // Locks the result map while it is filled, unless the wait has already ended.
                    synchronized(api){
                        if (!done) try{
                            api.put("状态",1)
                            api["地址"] = url as Any
                            api["头"] = heads as Any
                            api["数据"] = data as Any
                            api["type"] = "网络"
                        }catch (e: Exception){
                            lei.parserListener?.日志("解析数据异常$k", 0, e.toString())
                            api["异常"] = "数据解析异常$e"
                        }
                    }
                    latch.countDown()
                }
            })
            try {
                // 等待加载完成
                latch.await(20, TimeUnit.SECONDS)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // Setting done under the same lock as the callbacks keeps a late callback from
            // changing the map after the caller gets it.
            synchronized(api) { done = true }

            // Elapsed milliseconds since the request was built, including any time spent waiting.
            api["用时"] = System.currentTimeMillis() - n

            // 沿父级查找所属的 JianRunLei
            var rl: JianRunLei? = null
            var cur: JianLeiApi? = lei
            // Climbs parent links of JianLei2 and JianLeiChild until a JianRunLei is found; any
            // other type, or a null parent, ends the search with none found.
            while (true) {
                when (cur) {
                    is JianRunLei -> {
                        rl = cur
                        break
                    }
                    is JianLei2 -> cur = cur.parent
                    is JianLeiChild -> cur = cur.parent
                    else -> break
                }
            }

            if(rl!=null) {
                val vals = rl.extend()
                if (vals != null) {
                    // Only the first NetItem loaded for this runtime is stored; later loads leave
                    // it as it is.
                    if (vals.net == null) {
                        vals.net = rss
                    }
                }
            }

            return api
        }
        return null
    }
}
