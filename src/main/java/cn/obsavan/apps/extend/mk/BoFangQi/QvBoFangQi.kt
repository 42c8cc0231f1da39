/*
 * Shows a module's episode lists in a video player view and turns episode addresses into playable
 * sources. onLoad fills blank list selectors in the 数据 config, runs load, and builds OItems groups
 * from the 源项 and 表项 entries for setPlayData. onInitView reads the sniffing and 接口 settings from
 * the module config. When playback needs an address, onStartParserVideoUrl runs the 接口 through
 * startParser and turns the reply into VideoSource entries cached under the play item's sign. The
 * reply may be a URL, a JSON array or object, or a web marker. Playback position lives in
 * recordObj, which ininRecord may replace and onPlayItemChange and onProgressChange update.
 */
package cn.obsavan.apps.extend.mk.BoFangQi

import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import cn.wellalix.frame.vue.videoplayer.VideoPlayerConfig
import cn.wellalix.frame.vue.videoplayer.VideoPlayerView
import cn.wellalix.frame.vue.videoplayer.VideoSource
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.eon.eonobj.ForVarObj
import cn.obsavan.apps.extend.eon.eonobj.EonJs
import cn.obsavan.apps.extend.eon.eonobj.EonK2V
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.extend.item.NetItem
import cn.nr19.jian.utils.OItem
import cn.obsavan.apps.item.OItems
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.StringUtils
import cn.obsavan.apps.extend.mk.MKDataHolder
import cn.obsavan.apps.extend.widgets.EvConfig

import com.tugoubutu.liulanqi.R

import java.util.ArrayList
import java.util.HashMap

import okhttp3.Headers

import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts both as the player view and as the module for its holder mkv; v() returns this same view.
 */
@SuppressLint("ViewConstructor")
class QvBoFangQi(context: Context, override val mkv: MKDataHolder): VideoPlayerView(context),MKV {


    fun isPlayable(): Boolean
    {
        App.log("qvbofagnqi", dkPlayer == null, dkPlayer?.isPlaying)
        // A missing player or one that is not playing counts as not playable, not as an error.
        return dkPlayer?.isPlaying() ?: false
    }

    /**
     * Returned by getConfigs; onInitView clears notWebParser and sets sniffRule on it when the 嗅探
     * flag is true.
     */
    var playConfigs: VideoPlayerConfig = VideoPlayerConfig()

    /** The 接口 whose 地址 gives an episode's real address; unset when none is usable. */
    var resolvers: EONArray? = null

    override fun getConfigs(): VideoPlayerConfig = playConfigs


    override var ev: EvConfig = EvConfig()

    /**
     * Backing object for record, holding the keys source, pos and progress; ininRecord can swap in
     * a saved object, and later reads through record see that replacement.
     */
    var recordObj = EONObject()

    override val record: EONObject
        get() = recordObj


    /**
     * Reports 50 before loading and 100 once load's result has been handled, whether or not a list
     * was found.
     */
    override fun onLoad(callback: ((Int)->Unit)?)
    {
        callback?.invoke(50)

        // Before loading, any 源项 selector whose value prints as empty is set to EonE3(".all()"),
        // and the same is done for each 表项 selector inside it.
        mkv.config.getArrayObj("数据")?.let {
            for(item in it.datas)
            {
                if(item is EonK2V && item.name == "源项")
                {
                    val obj = item.value
                    if(obj is ForVarObj)
                    {
                        var sre = obj.v ?: ""
                        if(EONObject.valueToString(sre).isEmpty())
                        {
                            obj.v = EonE3(".all()")
                        }
                        val childs = obj.chile
                        childs?.datas?.forEach {
                            if(it is EonK2V && it.name == "表项")
                            {
                                if(it.value is ForVarObj)
                                {
                                    sre = (it.value as ForVarObj).v ?: ""
                                    if(EONObject.valueToString(sre).isEmpty())
                                    {
                                        (it.value as ForVarObj).v = EonE3(".all()")
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        load(object : MKV.ParseCallback {
            override fun onResult(result: EONObject, httpData: Headers?, net: NetItem?) {
                // When the 源项 array is missing, a failure message is shown and setPlayData is not
                // called.
                val res = result.getArrayObj("源项")
                if(res == null)
                {
                    DiaUtils.showMessage(App.string(R.string.读取播放列表失败))
                }
                else
                {
                    val lists = ArrayList<OItems>()
                    var i = 0
                    // i counts every 源项 entry, including entries that are not objects, so default
                    // names follow position. For example, [object with items but no 标题, string,
                    // same kind of object] gives P0, no group, then P2.
                    res.datas.forEach {
                        if(it is EONObject)
                        {
                            val items = OItems()
                            items.title = it.getStr("标题", false) ?: ""
                            it.getArrayObj("表项")?.let {
                                for(item in it.datas)
                                {
                                    if(item is EONObject)
                                    {
                                        // 标题 is read with true and 地址 with false as getStr's
                                        // second argument; an item missing either one is dropped.
                                        val title = item.getStr("标题", true) ?: ""
                                        val url = item.getStr("地址", false) ?: ""
                                        if(title.isNotEmpty() && url.isNotEmpty())
                                        {
                                            items.list.add(OItem(title, url))
                                        }
                                    }
                                }
                            }

                            // A group with neither a title nor any item is left out.
                            if(items.title.isNotEmpty() || items.list.size != 0)
                            {
                                if(items.title.isEmpty())
                                {
                                    items.title = "P" + i
                                }

                                lists += items
                            }
                        }
                        i += 1
                    }
                    // The list and the description are set on the activity thread; the 100
                    // progress below runs on the callback's thread, even when the list failed to
                    // load.
                    App.runOnActivity {
                        setPlayData(lists)
                    }

                }
                // 简介 is shown even when 源项 is missing; a missing 简介 clears the text.
                App.runOnUi { ttInfo.text = result.getStr("简介", false) ?: "" }

                callback?.invoke(100)
            }
        })
    }

    /**
     * Returns the task data's baseUrl as the source's base address.
     */
    override fun getSourceAbsUrl(): String
    {
        return mkv.data.taskData.baseUrl
    }


    /**
     * Hides the title, then applies the sniffing and 接口 settings from the module config; the obj
     * argument is not read.
     */
    override fun onInitView(obj: EONObject?)
    {
        ttTitle.visibility = View.GONE

        mkv.config.getEONObj("嗅探")?.let {
            // The editor saves the 嗅探 switch only when it is on; a missing flag skips these
            // settings.
            if(it.getBoolear("嗅探") == true)
            {
                playConfigs.notWebParser = false
                playConfigs.sniffRule = it.getStr("匹配规则") ?: ""
            }
        }

        // the last "地址" entry decides whether the parse interfaces are used
        var r = false
        val resolvil = mkv.config.getArrayObj("接口")
        if(resolvil != null)
        {
            for(item in resolvil.datas)
            {
                if(item is EonK2V && item.name == "地址")
                {
                    val value = item.value
                    r = when(value)
                    {
                        is String -> value.trim().length > 10
                        is EonE3 -> value.value.trim().length > 3
                        is EonJs -> value.value.trim().length > 3
                        else -> false
                    }
                }
            }

            if(r)
            {
                // resolvers stays unset when no usable address exists; onStartParserVideoUrl then
                // leaves the address to the player.
                resolvers = resolvil
            }
        }
    }

    /**
     * Returns false when no 接口 is set, so the player keeps the address; otherwise the parse starts
     * asynchronously and true is returned. sign is captured first, so the result is filed under
     * the item that asked even if the play item changes meanwhile.
     */
    override fun onStartParserVideoUrl(_url: String): Boolean {
        val sign = playItemSign
        val bind = LocalScope(mkv.data)
        bind.putVariable("地址", _url)
        val apis = resolvers ?: return false

        startParser(bind, apis, object :MKV.ParseCallback{
            override fun onResult(result: EONObject, httpData: Headers?, net: NetItem?) {
                val vurl = result.getStr("地址", false)
                if(vurl == null)
                {
                    DiaUtils.showMessage(App.string(R.string.读取地址失败))
                    return
                }

                if(vurl.equals("web", true) || vurl.startsWith("web=", true))
                {
                    var res = if(vurl.startsWith("web=", true)) { vurl.substring(4) } else _url
                    App.runOnUi { parseByWeb(sign, res) }
                    return
                }

                val arles = ArrayList<VideoSource>()
                // A reply beginning with http becomes one source. Its name is the text
                // StringUtils.left returns before ':', used only when that text has no /, ?, = or
                // . in it.
                if(vurl.startsWith("http"))
                {
                    var name = ""
                    if(!StringUtils.isEmpty(vurl))
                    {
                        val m = StringUtils.left(vurl, ":")
                        if(m != null && !m.contains("/") && !m.contains("?") && !m.contains("=") && !m.contains("."))
                            name = m
                    }
                    arles += VideoSource(name, vurl, null)
                }
                else
                {
                    // Any other reply is first read as a JSON array of objects with url and
                    // optional name and head/headers; unnamed entries become v0, v1 and so on.
                    try {
                        val res = JSONArray(vurl)
                        val len = res.length()
                        if(len > 0)
                        {
                            // The len > 0 guard plus do-while visits indices 0 through len-1
                            // exactly once each.
                            var i = -1
                            do{
                                i += 1
                                val obj = res.getJSONObject(i)
                                var name = "v$i"
                                if(!obj.isNull("name")) name = obj.getString("name")
                                val li = VideoSource(name, obj.getString("url"), null)

                                // Header lookup: {"head":{"headers":{"A":"1"}}} and
                                // {"head":{"A":"1"}} both give A=1, and a top-level headers object
                                // is used directly. Every value is read with getString.
                                if(!obj.isNull("head") || !obj.isNull("headers"))
                                {
                                    var head = if(!obj.isNull("head")) obj.getJSONObject("head") else obj
                                    head = if(!head.isNull("headers")) head.getJSONObject("headers") else head

                                    val hds = HashMap<String, String>()
                                    val heads = head.keys()
                                    while(heads.hasNext())
                                    {
                                        var k = heads.next()
                                        hds[k] = head.getString(k)
                                    }
                                    li.headers = hds
                                }
                                arles.add(li)
                            }while (i+1 < len)
                        }
                    }catch (e:Exception)
                    {
                        // If the array read fails, the reply is tried as a single JSON object.
                        e.printStackTrace()
                        try
                        {
                            val obj = JSONObject(vurl)
                            val url = obj.getString("url")
                            var name = ""
                            // An address that StringUtils.isUrl rejects may take its name from the
                            // text before ':' as above; an explicit name field overrides it.
                            if(!StringUtils.isUrl(url))
                            {
                                val m = StringUtils.left(url, ":")
                                if(m != null && !m.contains("/") && !m.contains("?") && !m.contains("=") && !m.contains("."))
                                    name = m
                            }
                            if(!obj.isNull("name")) name = obj.getString("name")
                            var ls = VideoSource(name, url, null)

                            if(!obj.isNull("head") || !obj.isNull("headers"))
                            {
                                var head = if(!obj.isNull("head")) obj.getJSONObject("head") else obj
                                head = if(!head.isNull("headers")) head.getJSONObject("headers") else head

                                val hds = HashMap<String, String>()
                                val heads = head.keys()
                                while(heads.hasNext())
                                {
                                    var k = heads.next()
                                    hds[k] = head.getString(k)
                                }
                                ls.headers = hds
                            }

                            arles += ls
                        }catch (e1: Exception)
                        {
                            // When neither JSON form parses, the exception text is shown and arles
                            // keeps whatever it already holds, possibly nothing.
                            DiaUtils.showMessage(e1.toString())
                        }

                    }
                }

                // The result is cached under sign even when it is empty or the user has moved to
                // another item.
                parserResultList[sign] = arles

                App.runOnUi {
                    // Playback starts only if the same item is still selected. sign holds two
                    // integers joined by '-', which are passed to startPlay in that order.
                    if(playItemSign == sign)
                    {
                        startPlay(StringUtils.left(sign, "-")!!.toInt(), StringUtils.right(sign, "-")!!.toInt())
                    }
                }

            }
        })
        return true
    }

    /**
     * Stored progress is kept when the item and source index are unchanged. For example, with
     * source=2 and pos=1 stored, a call (2,1) returns early, while (2,0) resets progress to 0 and
     * stores pos=0. playItem is stored under source and soureIndex under pos.
     */
    override fun onPlayItemChange(playItem: Int, soureIndex: Int)
    {
        App.log("onplayItemChagne", playItem, soureIndex)
        record.getInt("source", false)?.apply {
            if(this.toInt() == playItem)
            {
                record.getInt("pos", false)?.apply {
                    if(this.toInt() == soureIndex)
                    {
                        return
                    }
                }
            }
        }
        record.put("progress", 0)
        record.put("source", playItem)
        record.put("pos", soureIndex)
    }

    override fun onProgressChange(progress: Int)
    {
        // Each report overwrites the stored progress.
        record.put("progress", progress)
    }

    override fun ininRecord(data: EONObject?)
    {
        App.log("ininRecord", data == null, data?.toString())

        // A null data keeps the current record.
        if(data != null) recordObj = data
    }

    override fun getRecordProgress(): Int
    {
        App.log("getRecordProgress", record.getInt("progress", false))
        // Gives 0 when no progress is stored.
        return record.getInt("progress", false)?.toInt() ?: 0
    }

    fun playRecord()
    {
        App.log("playRecord", record.getInt("source", false)?.toInt() ?: 0, record.getInt("pos", false)?.toInt() ?: 0)
        // Resumes at the stored source and pos, each defaulting to 0.
        startPlay(record.getInt("source", false)?.toInt() ?: 0, record.getInt("pos", false)?.toInt() ?: 0)
    }

    override fun onKill()
    {
        // The MKV default runs before the player's own kill; pause and resume keep the same order.
        super<MKV>.onKill()
        kill()
    }

    override fun onPause()
    {
        super<MKV>.onPause()
        pause()
    }

    override fun onResume()
    {
        super<MKV>.onResume()
        resume()
    }

    /**
     * Views are not added to the player; the call does nothing.
     */
    override fun onAddView(v: View) {
    }

    override val typeName: String
        get() = "播放器"

    override fun v(): View = this

}
