/*
 * Runs a script-driven module page on top of the shared video player view. onInit copies the sniff
 * settings and the parser interface list from the module node into the player config. onLoad fills
 * in default loop expressions, loads the module and turns its 源项 groups into the playlist.
 * onE3PaserVideoUrl runs that interface list on one item URL and caches the resulting play sources
 * under the item's sign. recordObj holds the current playback record (source, pos, progress): the
 * player's item and progress callbacks update it, and ininPlayRecord replays it, so ininRecord
 * must run first or playback starts at source 0, position 0.
 */
package cn.obsavan.extend.studio.mk._function._bofangqi

import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import cn.wellalix.frame.vue.videoplayer.PlaySource
import cn.wellalix.frame.vue.videoplayer.VideoPlayerConfig
import cn.wellalix.frame.vue.videoplayer.VideoPlayerView
import cn.obsavan.apps.App
import cn.obsavan.apps.data.PageState
import cn.nr19.jian.utils.OItem
import cn.obsavan.apps.item.OItems
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.extend.item.NetItem
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.MkContext
import cn.obsavan.extend.studio.mk.factory.MkParser
import cn.obsavan.utils.StringUtils
import cn.nr19.jian.Jian
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.EONJNode
import cn.nr19.jian.token.FORX
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.StrNode

import com.tugoubutu.liulanqi.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.s_2

import org.json.JSONArray
import org.json.JSONObject

/**
 * The view takes an MkContext besides the Context and has no (Context, AttributeSet) constructor,
 * so it is created in code and not inflated from XML.
 */
@SuppressLint("ViewConstructor")
class QvBoFangQi(context: Context, override val mkv: MkContext): VideoPlayerView(context),MKV {
    /**
     * Returns the same playConfigs instance, so every write through configs in onInit and
     * onE3PaserVideoUrl changes playConfigs.
     */
    override val configs: VideoPlayerConfig
        get() = playConfigs

    /**
     * startParser2 reads ev.iskill to drop results that arrive after the page has been killed.
     */
    override var ev: JianViewObjectData = JianViewObjectData()
    /**
     * Reset to the current time at the start of each onLoad; nothing in this class reads it.
     */
    var time = System.currentTimeMillis()

    /**
     * Falls back to 0 when the record has no progress key, for example on a fresh EON before any
     * playback.
     */
    override val recordProgress: Int
        get() = recordObj.getInt("progress") ?: 0

    override val record: EON
        get() = recordObj

    /** 当前播放记录 **/
    var recordObj: EON = EON()

    var playConfigs = VideoPlayerConfig()

    override val typeName: String
        get() = "播放器模块"

    /**
     * Resolved through the module's extend() object on every access, so it reflects that object's
     * current baseURL.
     */
    override val sourceAbsUrl: String
        get() = mkv.lei.extend().baseURL

    /**
     * Calls MKV's default explicitly; VideoPlayerView's onStart is not called from here.
     */
    override fun onStart() {
        super<MKV>.onStart()
    }

    override fun onInitView(eon: EON?) {
    }

    override fun 添加视图(obj: JianViewObject) {
        super<MKV>.添加视图(obj)
    }

    override fun onAddView(view: View) {
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    override suspend fun onInit(superIsScroll: Boolean) {
        // View changes run on the main thread; the title tries the 标题 variable first, then title,
        // and the text is null when neither exists.
        withContext(Dispatchers.Main) {
            hideHeadView()
            ttName.text = mkv.lei.gVar2Str("标题") ?: mkv.lei.gVar2Str("title")
        }
        withContext(Dispatchers.IO) {
            mkv.node.getEONObj("嗅探")?.let {
                // The sniff settings are touched only when the 嗅探 block exists and its 启用嗅探 switch
                // is on (false by default). Otherwise the player config keeps its defaults.
                if(it.boolean_("启用嗅探", false)){
                    configs.enableSniff = true
                    configs.sniffRule = it.getStr("匹配规则") ?: ""
                    configs.sniffHeaders = it.getStr("协议头") ?: ""

                    configs.injectScript = it.getStr("注入脚本") ?: ""
                }
            }
            // Each 地址 entry overwrites isParser, so only the last one decides. A StrNode needs
            // more than 10 trimmed characters (an 11-character URL passes, a 10-character one does
            // not), E3Node or JsNode values need more than 3, and any other value type resets it
            // to false. With no 地址 entry, parserApi is left as it was.
            mkv.node.getArrayObj("接口")?.also { ar->
                var isParser = false
                for (node in ar.datas) {
                    if(node is EONJNode){
                        if(node.name == "地址") {
                            val nv = node.value
                            if (nv is StrNode && nv.value.trim().length > 10) isParser = true
                            else if (nv is E3Node && nv.value.trim().length > 3) isParser = true
                            else if (nv is JsNode && nv.value.trim().length > 3) isParser = true
                            else isParser = false
                        }
                    }
                }
                if(isParser) {
                    configs.parserApi = ar
                }
            }
        }
    }

    @Suppress("NAME_SHADOWING")
    override fun onLoad(onProgress: ((Int) -> Unit)?) {
        time = System.currentTimeMillis()
        onProgress?.invoke(50)
        // Before loading, each 源项 whose value is a FORX loop with an empty left side gets .all()
        // as its default, and so does each 表项 loop nested in its right side; entries of any other
        // shape are left unchanged.
        mkv.node.getArrayObj("数据")?.let { ar->

            for (node in ar.datas) {
                if (node !is EONJNode) continue
                if(node.name != "源项") continue
                val v = node.value
                if (v !is FORX) {
                    continue
                }
                if(Jian.toDisplayText(v.left ?: "").isEmpty()){
                    v.left = E2Node(".all()")
                }
                for (node in v.right.datas) {
                    if (node !is EONJNode) continue
                    if(node.name != "表项") continue
                    if(node.value !is FORX) continue
                    if(Jian.toDisplayText((node.value as FORX).left ?: "").isEmpty()){
                        (node.value as FORX).left = E2Node(".all()")
                    }
                }
            }
        }
        load(
            object : MKV.LoadCallback {
                override fun complete(
                    result: EON,
                    s: s_2?,
                    par: NetItem?
                ) {
                    // A missing 源项 array shows the failure tip, but the 简介 info and the progress
                    // of 100 are still set below.
                    val list = result.getArr("源项")
                    if (list == null){
                        showParserTips(PageState.fail, App.text(R.string.读取播放列表失败))
                    }else {
                        val nlist = arrayListOf<OItems>();
                        list.forEachIndexed { index, s ->
                            if (s is EON) {
                                val k = OItems()
                                k.name = s.getStr("标题") ?: ""

                                s.getArr("表项")?.let { tlist->
                                    for (v in tlist) {
                                        if (v is EON) {
                                            val name = v.getStr("标题", true) ?: ""
                                            // The URL is read from 地址 first and from Url when 地址
                                            // is absent; items without both a name and a URL are
                                            // dropped.
                                            val url = v.getStr("地址") ?: (v.getStr("Url") ?: "")
                                            if(name.isNotEmpty() && url.isNotEmpty()) {
                                                k.list.add(OItem(name, url))
                                            }
                                        }
                                    }
                                }

                                // A group is dropped only when it has neither a title nor any
                                // item. An untitled group with items is named from its index in
                                // the raw list, which counts non-EON entries too, so the third
                                // element becomes P2.
                                if(k.name.isNotEmpty() || k.list.size != 0){
                                    if(k.name.isEmpty()) k.name = "P$index"
                                    nlist.add(k)
                                }
                            }
                        }
                        // setPlayData is run through App.withActivity rather than called directly
                        // from this callback.
                        App.withActivity { setPlayData(nlist) }
                    }
                    setVideoInfo(result.getStr("简介") ?: "")

                    onProgress?.invoke(100)
                }
            })
    }

    /**
     * Each lifecycle hook runs MKV's default first and then the matching player call.
     */
    override fun onResume() {
        super<MKV>.onResume()
        resume()
    }

    override fun onPause() {
        super<MKV>.onPause()
        pause()
    }

    override fun onKill() {
        super<MKV>.onKill()
        kill()
    }



    /**
     * Returns true only when dkPlayer is non-null and both of its checks return true; a null
     * dkPlayer gives false.
     */
    override fun onBack(): Boolean {
        return (dkPlayer?.p == true && dkPlayer?.w() == true)
    }

    /**
     * Progress is kept only when both source and pos match the record. Example: with source=1,
     * pos=3, progress=120 recorded, a call with (1,3) leaves progress at 120, while (1,4) stores
     * pos 4 and resets progress to 0.
     */
    override fun onPlayItemChange(type: Int, pos: Int) {
        val nType = recordObj.getInt("source")
        if(nType != null && type == nType){
            val npos = recordObj.getInt("pos")
            if(npos != null && npos == pos){ // 只有在传入的pos和source和记录里面不一致时才会刷新记录
                return
            }
        }
        recordObj.put("progress", 0)
        recordObj.put("source", type)
        recordObj.put("pos", pos)
    }

    override fun onProgressChange(progress: Int) {
        recordObj.put("progress", progress)
    }

    /**
     * A null argument keeps the current record instead of clearing it.
     */
    override fun ininRecord(eon: EON?) {
        if(eon != null) recordObj = eon
    }

    /**
     * Missing keys default to 0, so an empty record starts source 0, item 0.
     */
    override fun ininPlayRecord() {
        val type = recordObj.getInt("source") ?: 0
        val pos = recordObj.getInt("pos") ?: 0
        startPlay(type, pos)
    }

    /**
     * Always returns false, for every URL.
     */
    override fun onStartParserVideoUrl(url: String): Boolean {
        return false
    }

    /**
     * With no vars, the callback completes at once with the API's own vars and no net item.
     * Otherwise MkParser runs on the calling thread, and its result is delivered through
     * App.execute only while the page is alive. On an exception the callback is never called; the
     * user gets a toast and parserListener gets the message, or error qbq when the message is
     * null.
     */
    override fun startParser2(data: JianLeiApi, vars: ARRNode, callback: MKV.LoadCallback) {
        if (vars.datas.size == 0) {
            callback.complete(EON(data.vars()), null, null)
            return
        }
        try {
            val p = MkParser(data, this, vars, eonPaserStopListener())
            val eon = p.parse()
            App.execute {
                if (!ev.iskill) {
                    callback.complete(eon, null, p.netItem)
                } else {
                    App.log("页面已经结束")
                }
            }
        } catch (e: Exception) {
            App.toast(R.string.发生错误2)
            e.printStackTrace()
            data.parserListener?.onError(e.message ?: "error qbq")
        }
    }

    /**
     * The parser runs on a copy of the module's lei with 地址 set to the item URL. configs.parserApi
     * is dereferenced with !!, so onInit must have stored an interface list first.
     */
    override fun onE3PaserVideoUrl(sign: String, _url: String) {
        val pars = JianLei2(mkv.lei)
        pars.createVar("地址", _url)

        GlobalScope.launch {
            startParser(
                pars,
                configs.parserApi!!,
                object : MKV.LoadCallback {
                    override fun complete(
                        result: EON,
                        s: s_2?,
                        par: NetItem?
                    ) {
                        // A returned 地址 of web (any case) opens the web parser on the original
                        // item URL; web=X opens it on X, using the text after the first four
                        // characters; anything else becomes play sources.
                        val url = result.getStr("地址")

                        url?.let {
                            var url = it
                            if (url.equals("web", true)) {

                                onParserWebView(sign, _url)
                            } else if (url.startsWith("web=", true)) {

                                onParserWebView(sign, url.substring(4))
                            } else {
                                //初始化播放器
                                var sj = arrayListOf<PlaySource>()
                                var json = false
                                // Text not starting with http is read as JSON: first as an array
                                // of sources, where element i defaults to the name v$i, and then,
                                // if that fails, as a single object with a url field.
                                if (!it.startsWith("http")) {
                                    try {
                                        val ja = JSONArray(it)
                                        for (i in 0 until ja.length()) {
                                            val jo = ja.getJSONObject(i)
                                            var name = "v$i";
                                            if (!jo.isNull("name")) name = jo.getString("name")
                                            var url = jo.getString("url")
                                            val nsj = PlaySource(name, url, null)

                                            // nj switches to the head object when one exists, and
                                            // headers is then looked up on that object. An element
                                            // with only headers uses its headers object; one with
                                            // head containing headers uses the nested headers
                                            // object.
                                            if(!jo.isNull("head") || !jo.isNull("headers")){
                                                var nj = jo

                                                if(!nj.isNull("head")) nj = nj.getJSONObject("head")
                                                if(!nj.isNull("headers")) nj = nj.getJSONObject("headers")

                                                nsj.headers = hashMapOf<String?, String?>().apply {
                                                    nj.keys().forEach { key ->
                                                        put(key, nj.getString(key))
                                                    }
                                                }
                                            }

                                            sj.add(nsj);
                                        }
                                        json = true
                                    } catch (e: Exception) {
                                        // not a complete JSON array, try a single JSON object
                                    }
                                    if(!json) {
                                        try {
                                            var jo = JSONObject(it)
                                            var url = jo.getString("url")

                                            var name = ""
                                            // When url is not recognised by StringUtils.isUrl, the
                                            // text StringUtils.left gives for ':' becomes the
                                            // name, unless it is null or contains /, ?, = or a
                                            // dot.
                                            if (!StringUtils.isUrl(url)) {
                                                val a = StringUtils.left(url, ":")
                                                if (a == null || a.contains("/") ||
                                                    a.contains("?") || a.contains("=") ||
                                                    a.contains(".")
                                                ) {
                                                } else {
                                                    name = a
                                                }
                                            }

                                            // An explicit name field overrides the name derived
                                            // from the url.
                                            if (!jo.isNull("name")) name = jo.getString("name")
                                            val nsj = PlaySource(name, url, null)

                                            if(!jo.isNull("head") || !jo.isNull("headers")){
                                                var nj = jo

                                                if(!nj.isNull("head")) nj = nj.getJSONObject("head")
                                                if(!nj.isNull("headers")) nj = nj.getJSONObject("headers")

                                                nsj.headers = hashMapOf<String?, String?>().apply {
                                                    nj.keys().forEach { key ->
                                                        put(key, nj.getString(key))
                                                    }
                                                }
                                            }
                                            sj.add(nsj);
                                        } catch (e: Exception) {
                                            // The failure is shown as a toast; sj stays empty, but
                                            // it is still stored under the sign below.
                                            DiaUtils.toast(e.toString())
                                        }
                                    }
                                } else {
                                    // An http-prefixed result becomes a single source, named by
                                    // the same prefix rule used for JSON objects.
                                    var name = "";
                                    if (!StringUtils.isUrl(it)) {
                                        val a = StringUtils.left(it, ":")
                                        if (a == null || a.contains("/") ||
                                            a.contains("?") || a.contains("=") ||
                                            a.contains(".")
                                        ) {
                                        } else {
                                            name = a
                                        }
                                    }
                                    sj.add(PlaySource(
                                        name,
                                        it,
                                        null))
                                }
                                // Results are cached per item sign, so the player can find the
                                // sources that belong to the item being played.
                                parserResultList.put(sign, sj)

                            // Playback starts only if the player still shows the item that was
                            // parsed. The sign is split around -, so a sign of 2-5 would start
                            // source 2, item 5.
                            App.post{
                                if (playItemSign == sign) {
                                    startPlay(StringUtils.left(sign, "-")!!.toInt(),
                                        StringUtils.right(sign, "-")!!.toInt()
                                    )
                                }
                            }
                            }
                        } ?: kotlin.run {
                            // A result without 地址 only shows a toast; no sources are stored for
                            // the sign.
                            DiaUtils.toast(App.text(R.string.读取地址失败))
                        }
                    }
                })
        }
    }

}
