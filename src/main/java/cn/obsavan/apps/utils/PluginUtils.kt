/*
 * Loads each enabled extension's background script into its own script scope, keeps an in-memory
 * list of enabled web scripts in step with the database, and passes named events to functions
 * defined in the loaded scopes. init reads the enabled type-4 extension rows, skips two built-in
 * signs, and evaluates each plugin's declared script. It then disables any plugin that failed,
 * reports all failures in one message, and rebuilds webScripts in a timed task. reloadPlugin and
 * restartPlugins call taskData.onPageKill on a scope before dropping it, then load again through
 * loadPlugin or init. fireEvent binds the event arguments into a child scope for every matching
 * function and returns the last BooleanValue it assigned, or false.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.apps.conf.WebScriptConfig
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.extend.e3.run.ERunManager
import cn.obsavan.apps.extend.script.app.EvalVisitor
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.utils.ExtendUtils2
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.page.web.script.WebScriptItem
import cn.obsavan.utils.DimenUtils

import com.blankj.utilcode.util.FileIOUtils
import com.tugoubutu.liulanqi.R

import app.eex.value.BooleanValue
import app.eex.value.NullValue

import java.util.concurrent.CopyOnWriteArrayList

import org.litepal.LitePal

object PluginUtils {

    /**
     * Holds one scope per loaded background script; reloadPlugin matches entries to an extension
     * by comparing runTime with the extension id.
     */
    val plugins = ArrayList<LocalScope>()
    /**
     * A copy-on-write list, so refreshWebScript can remove an element while iterating it with
     * forEach.
     */
    var webScripts = CopyOnWriteArrayList<WebScriptItem>()

    /**
     * Mirrors the flag last passed to webScriptFun, set from WebScriptConfig in init or by
     * setEnabled.
     */
    internal var enabled = false

    /**
     * Returns quietly when the plugin declares no "后台常驻脚本" entry. Errors while loading reach
     * the caller.
     */
    private fun loadPlugin(id: Long)
    {
        val path = AppData.getExtendPath2(id)
        val s = FileIOUtils.readFile2String("${path}main.eon")
        // A missing "插件" section also yields null, so the function returns quietly on the next
        // line as well.
        val eonObj = EONObject(s).getEONObj("插件")
        val d = eonObj?.getStr("后台常驻脚本")?:return
        // The script path is resolved against main.eon, so the declared entry may be relative to
        // the extension folder.
        val scriptPath = ExtendUtils2.INSTANCE.resolvePath(d, "${path}main.eon")

        val run: ERunManager.ETaskData
        try
        {
            run = ERunManager.getTaskData(id)
            // Cuts the root prefix by length only, e.g. rootPath "/x/ext/" and scriptPath
            // "/x/ext/bg.e3" give "bg.e3".
            val relativePath = scriptPath.substring(run.dirPath.length, scriptPath.length)
            val local = run.createScope(relativePath, SilentErrorHandler())
            val visitor = EvalVisitor(local, direct = false)
            val str = FileIOUtils.readFile2String(scriptPath)
            // The scope is added only after evaluation finishes, so a script that throws leaves
            // plugins unchanged.
            visitor.evalScript(str)
            plugins.add(local)

        }catch (e: Exception) {
            throw e
        }
    }

    fun init ()
    {
        if (AppConfigUtils.pluginExtendEnabled)
        {
            val find = LitePal.where("type=4 and enable=1").find(KuoZhanSql::class.java)
            // Collects every failure so that the user sees a single dialog after the loop.
            var err = ""
            find.forEach { p ->
                //过滤内置
                try
                {
                    if (p.sign == "ADBLOCKZZIIOOADBLOCK" || p.sign == "WEBJAVASCRIPTSCRIPT")
                        return@forEach
                    loadPlugin(p.id)
                }catch (e: Exception){
                    e.printStackTrace()
                    err += "扩展名：${p.name} \n $e \n\n"
                    // Saving enable=false makes the next init's query skip this row.
                    p.enable = false
                    p.save()

                }
            }
            if (err.isNotEmpty())
                DiaUtils.showMessage("以下插件运行失败，为避免重复出错，已对以下插件停止自启：\n\n $err")
        }

        enabled = WebScriptConfig().enabled
        // Copying the field into a local means the timed task uses the value read here, even if
        // setEnabled changes the field before it runs.
        val enable = enabled
        App.runWithTimeout(30000){
            webScriptFun(enable)
        }
    }

    fun setEnabled(b: Boolean)
    {
        enabled = b
        App.runWithTimeout(30000){
            webScriptFun(b)
        }
    }

    private fun webScriptFun(enable: Boolean)
    {
        // Clearing first means a false flag leaves the list empty.
        webScripts.clear()
        if (enable)
            LitePal.where("enable=1").find(WebScriptSql::class.java).forEach {
                webScripts.add(ExtendUtils.toWebScriptItem(it))
            }
    }

    fun reloadPlugin(p: KuoZhanSql)
    {
        if (!AppConfigUtils.pluginExtendEnabled)
        {
            // Button index 0 turns the feature on, saves the preference and calls restartPlugins,
            // which loads every enabled extension, p included. The return below therefore skips
            // loading p here.
            val d = {it: Int ->
                if (it == 0)
                {
                    // Checking again means a feature already switched on elsewhere is not
                    // restarted twice.
                    if (!AppConfigUtils.pluginExtendEnabled)
                    {
                        AppConfigUtils.pluginExtendEnabled = true
                        SetupPreferences.putBoolean("enable_plugin_extend",true)
                        restartPlugins()
                    }
                }
            }

            App.runOnActivity(
                TextAlertDialog(
                    null, "未启用插件功能（扩展管理页右上角更多按钮中开关），是否打开该功能", App.getString2(R.string.确定),
                    App.getString2(R.string.取消),
                    d))
            return
        }

        App.runWithTheme {
            (it.contentFragment?.getFloatLayout())?.let {
                // The index moves on only when nothing is removed, because removeViewAt shifts
                // later children down. With children [A(p), B(p), C], c stays 0 while A and then B
                // are removed, then C is passed.
                var c = 0
                while (c < it.childCount)
                {
                    if (it.getChildAt(c)?.getTag(R.id.EID) == p.id)
                        it.removeViewAt(c)
                    else c++
                }
            }
        }
        var s = 0
        // Same index pattern: each scope of this extension is stopped and removed before any
        // reload.
        while (s < plugins.size)
        {
            val t = plugins[s]
            if (t.runTime == p.id)
            {
                t.taskData.onPageKill()
                plugins.removeAt(s)
            }else s++
        }

        // A disabled p is only torn down here; it is not loaded again.
        if (p.enable && p.sign != "ADBLOCKZZIIOOADBLOCK" && p.sign != "WEBJAVASCRIPTSCRIPT")
        {
            //过滤内置
            try {
                loadPlugin(p.id)
            }catch (e: Exception)
            {
                // Unlike init, a failure here is only shown, and the row's enable flag is left
                // unchanged.
                DiaUtils.showMessage("启用插件[${p.name}]失败：$e")
            }
        }
    }

    fun fireEvent(key: String,vararg args: Any?): Boolean
    {
        var result = false
        plugins.forEach { p ->
            p.functionMap.forEach { f ->
                if (f.key == key )
                {
                    // The three load events run under a 10-second App.runWithTimeout; every other
                    // event runs directly on the calling thread.
                    val r = when(key){
                        "加载到内容","加载到资源","加载完毕" -> true
                        else -> false
                    }
                    val ec = LocalScope(p)
                    // Binding rules: with an equal count, arguments are bound by parameter name. A
                    // function with no parameters receives "it" for a single argument, or "it0",
                    // "it1" and so on for several. "加载到资源" with two parameters takes the first two
                    // arguments. Any other case throws E3Exception out of fireEvent.
                    if (args.size == f.value.params.size){
                        args.forEachIndexed { i, a ->
                            ec.putVariable(f.value.params[i],a ?: NullValue())
                        }
                    }else{
                        if (f.value.params.size == 0){
                            if (args.size == 1)
                            {
                                // Null arguments are stored as NullValue, because a scope variable
                                // receives that object instead of null.
                                ec.putVariable("it",args[0] ?: NullValue())
                            }else{
                                args.forEachIndexed { index, a ->
                                    ec.putVariable("it$index",a ?: NullValue())
                                }
                            }
                        }else if (key == "加载到资源" && f.value.params.size == 2)
                        {
                            f.value.params.forEachIndexed { i, name ->
                                ec.putVariable(name,args[i] ?: NullValue())
                            }
                        }else
                            throw E3Exception(-1,"事件回调变量数量与设定接受数量不匹配")
                    }
                    if (r)
                        App.runWithTimeout(10000) {
                            val s = EvalVisitor(ec, direct = false)
                            s.runContext(f.value.block!!).also {
                                if (it is BooleanValue) {
                                    result = it.flag
                                }
                            }
                        }
                    else{
                        // Events raised off the main thread are logged with their key before they
                        // run.
                        if (!DimenUtils.isMainThread())
                            App.log("children Thread",key)
                        EvalVisitor(ec, direct = false).also {
                            it.runContext(f.value.block!!).also { r ->
                                if (r is BooleanValue) {
                                    result = r.flag
                                }
                            }
                        }
                    }
                }
            }
        }
        // Stays false when no function matches the key or no matching function returns a
        // BooleanValue.
        return result
    }

    fun refreshWebScript(id: Long)
    {
        // A known id is refreshed in place from its row, keeping the same item object, or removed
        // when the row is missing or disabled. An unknown id is added only if its row is enabled.
        webScripts.forEach { s ->
            if (s.ID == id)
            {
                //刷新
                val find = LitePal.find(WebScriptSql::class.java, id)
                if (find != null && find.enable == 1){
                    val item = ExtendUtils.toWebScriptItem(find)
                    //更新
                    s.require.clear()
                    s.require.addAll(item.require)
                    s.match.clear()
                    s.match.addAll(item.match)
                    s.runat = item.runat
                    s.filePath = item.filePath
                }else{
                    webScripts.remove(s)
                }
                return
            }
        }
        val find = LitePal.find(WebScriptSql::class.java, id)
        if (find != null && find.enable == 1)
            webScripts.add(ExtendUtils.toWebScriptItem(find))
    }

    fun restartPlugins()
    {
        // Every scope is stopped before the list is cleared. init then reloads the plugins and
        // also rebuilds webScripts from the current config.
        plugins.forEach { p ->
            p.taskData.onPageKill()
        }
        plugins.clear()
        init()
    }
}
