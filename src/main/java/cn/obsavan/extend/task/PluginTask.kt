/*
 * Keeps the background scripts of enabled plugins running and passes events on to them. reload
 * stops every running plugin and, when plugins are enabled in config, starts each stored record
 * with type 4 and enable set. startPlugin reads the plugin's main.eon and launches its background
 * script as a JianRunLei on a posted task. runningPlugins is used from several threads, so this
 * code locks it for each access and loops over a copy.
 */
package cn.obsavan.extend.task

import android.app.AlertDialog
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.extend.JianRunLei
import cn.obsavan.extend.item.ExtendInfo
import cn.obsavan.extend.studio.utils.EdListJsonUtils
import cn.nr19.jian.Jian
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.token.EONNode
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.ThreadUtils
import org.litepal.LitePal

/**
 * （后台常驻）插件任务管理
 */
class PluginTask {

    val runningPlugins:HashMap<Long,JianRunLei> = HashMap()

    var dialogBuilder:AlertDialog.Builder? = null

    var errorText:String = ""

    fun startPlugin(sql: KuoZhanSql){
        try {
            // Plugins with these two signs never get a background script here.
            if(sql.sign == "ADBLOCKZZIIOOADBLOCK") return
            if(sql.sign == "WEBJAVASCRIPTSCRIPT") return
            val path = AppData.getExtendPath2(sql.id)
            val main = FileIOUtils.readFile2String(path + "main.eon")
            val e = EONNode(main)
            val eon = e.getEONObj("插件")
            // Only a 插件 object that names a 后台常驻脚本 path starts anything; otherwise the method
            // returns quietly.
            val cute = eon?.getStr("后台常驻脚本")

            if(cute!=null){
                val absPath = EdListJsonUtils.getAbsPath(cute,path + "main.eon")
                App.postTask({
                    val lei = JianRunLei(sql.id,absPath,null)
                    val exInfo = ExtendInfo()
                    exInfo.setQmInfo(sql, e)
                    lei.extend = exInfo
                    lei.start(PluginLogger(this, sql))
                    // The runner is registered only after start returns, so a stopPlugin call made
                    // before then finds nothing to kill.
                    synchronized(runningPlugins){
                        runningPlugins[sql.id] = lei
                    }
                })
            }
        }catch (e:Exception){
            // A failure while reading or parsing main.eon disables the record and saves it, so the
            // next reload's enable=1 query skips it.
            e.printStackTrace()
            sql.enable = false
            sql.save()
            DiaUtils.showText("运行插"+sql.name+"失败。 \n "+e+" \n\n")
        }
    }

    fun stopPlugin(id:Long){
        val lei = synchronized(runningPlugins){
            runningPlugins.remove(id)
        }
        lei?.onKill()
    }

    fun reload(){
        // On the main thread, reload re-posts itself to a worker thread, because the plugin stops
        // and the LitePal query below run synchronously.
        if(ThreadUtils.isMainThread()){
            App.runOnThread {
                reload()
            }
        }else{
            // 遍历副本，stopPlugin 会从 runningPlugins 中移除
            synchronized(runningPlugins){ HashMap(runningPlugins) }.map {
                stopPlugin(it.key)
            }
            if(AppConfigUtils.pluginEnable){
                val kzs = LitePal.where("type=4 and enable=1").find(KuoZhanSql::class.java)
                if(kzs.isNotEmpty()){
                    kzs.map {
                        startPlugin(it)
                    }
                }
            }
        }
    }

    fun dispatchEvent(event:String,vararg args:Any){
        val list = ArrayList<Any>()
        args.map {
            list.add(it)
        }
        synchronized(runningPlugins){ HashMap(runningPlugins) }.map {
            // A plugin gets the event only if getEvent finds a handler for this name and argument
            // count; an exception in one handler is printed and the loop moves on.
            val eon = it.value.getEvent(event,list.size)
            if(eon!=null){
                try {
                    Jian.runNode(eon,JianLei2(it.value,eon,*args))
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }
    }

}
