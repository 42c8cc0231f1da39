/*
 * Builds the in-memory web-script list from enabled extensions and finds entries by signature.
 * loadScripts turns each extension's main.eon script section into a WebScriptItem and keeps those
 * with at least one script. refreshScripts runs that load asynchronously, and findBySign searches
 * the result.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigImpl
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.utils.EObjUtils
import cn.obsavan.apps.item.WebScriptItem
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.utils.DpUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.h_2
import java.util.concurrent.CopyOnWriteArrayList
import org.litepal.LitePal

object WebScriptUtils {
    /**
     * Copy-on-write lets findBySign iterate during a reload, though it may then see a cleared or
     * partly filled list.
     */
    val items = CopyOnWriteArrayList<WebScriptItem>()

    @Synchronized
    fun loadScripts(){
        items.clear()

        if(!AppConfigImpl.enableExtend)
        {
            // 未启用扩展
            return
        }

        val list = LitePal.where("type=3 and enable=1").find(KuoZhanSql::class.java)
        list.forEach {
            val p = EObjUtils.getDir(it.id)
            try {
                val j = FileIOUtils.readFile2String("${p}main.eon")
                val eson = EONObject(j)
                var obj = eson.getEONObj("网页脚本")
                // If neither section exists, require stays empty and the item is dropped below.
                if(obj == null) obj=eson.getEONObj("脚本")

                val m = WebScriptItem()
                m.name = it.name
                m.runat = obj?.getStr("注入时机")?:""
                (obj?.getStr("作用地址")?:"").let { url->
                    "$url\n".split("\n").forEach { ln->
                        if(ln.length>0) m.match.add(ln)
                    }
                }
                (obj?.getStr("注入脚本")?:"").let { urls->
                    "$urls\n".split("\n").forEach {
                        var ln = it
                        // 非网络地址按扩展目录下的本地文件处理
                        if(!ln.startsWith("http://") && !ln.startsWith("https://")){
                            if(ln.length <= 0) return@forEach
                            ln = "${p}${ln}"
                            if(!h_2.k(ln)) return@forEach
                            ln = "file://${ln}"
                        }
                        m.require.add(ln)
                    }
                }
                // MD5 of the name plus the require list as JSON, so the signature changes when
                // either of them changes.
                m.runSign = DpUtils.getMD5(m.name + GsonUtils.toJson(m.require))

                if(m.require.size != 0) items.add(m)
            } catch (e : Exception){
                // A failing extension is logged and skipped, and the others still load.
                App.log("script error",it.name)
                e.printStackTrace()
            }
        }
    }

    fun findBySign(sign: String) : WebScriptItem?{
        for(s in items){
            if(s.runSign == sign) return s
        }
        return null
    }

    fun refreshScripts(){
        App.runAsync {
            loadScripts()
        }
    }
}
