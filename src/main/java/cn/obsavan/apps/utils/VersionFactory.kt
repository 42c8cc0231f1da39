/*
 * Runs one-time data migrations at start-up and then does work that repeats on every start. The
 * stored version code "banben" is compared with the installed app's version code. A stored 0 seeds
 * home items, the function catalogue, a user agent, web-script support and bundled extensions. A
 * higher stored value runs the upgrade steps whose threshold exceeds it, chosen by package name.
 * After that, every start rebuilds the function table, may schedule checkUpdate, and writes a
 * decrypted asset once. checkUpdate fetches remote JSON that feeds the search-engine URLs (through
 * getSearchUrl and getNonEmptyString), a stored user id and the update dialog.
 */
package cn.obsavan.apps.utils

import android.content.Context
import android.content.SharedPreferences
import android.os.Build

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.apps.conf.WebScriptConfig
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.eon.eonobj.EonK2V
import cn.obsavan.apps.extend.utils.ExtendUtils2
import cn.obsavan.extend.item.NetItem
import cn.nr19.jian.utils.OItem
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.sql.E3FunSql
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.toolutils.getLeft
import cn.obsavan.utils.AssetUtils
import cn.obsavan.utils.DimenUtils

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils

import com.tugoubutu.liulanqi.R

import java.io.File


import org.json.JSONObject
import org.litepal.LitePal

/**
 * Holds no fields; all persisted state lives in SetupPreferences, the "config" SharedPreferences,
 * LitePal tables and files under AppData paths.
 */
class VersionFactory {
    fun migrateVersion(){
        val ver = SetupPreferences.getInt("banben",0)
        val currentVersion = AppUtils.getAppVersionCode()
        // The new version is stored before any step runs, so each block below runs at most once
        // per version change, even if a step inside it fails.
        if(ver != currentVersion){
            SetupPreferences.putInt("banben",currentVersion)
            // 0 is the default of getInt, so this branch means no version was ever stored.
            if(ver == 0){

                AppConfigUtils.setHomePage("m:home")
                // Existing rows are cleared first so that re-running this setup does not duplicate
                // the five home entries.
                LitePal.deleteAll(HomeItemSql::class.java)
                HomeItemSql("扩展","m:extend-list", "t:扩#00A4FF"
                ).save()
                HomeItemSql("书签",":bookmark","t:书#7e0aa6"
                ).save()
                HomeItemSql("历史",":history","t:历#fb9881c7"
                ).save()
                HomeItemSql("帮助","http://help.example","t:help#FE3366"
                ).save()
                HomeItemSql("坏猫","http://site.example","t:喵#C5561E"
                ).save()
                // installFuns runs again unconditionally at the end of migrateVersion; it starts
                // with deleteAll each time, so the second run replaces rather than duplicates
                // rows.
                installFuns()
                UaSql("PC(win)",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36"
                ).save()

                ExtendUtils.installWebScriptApp(false)

                val code = "W3thOiJtYWluLmVvbiIsdjp757G75Z6LOiLmkJzntKLlvJXmk44iLOWQjeensDoi57u85ZCIIizmoIfor4Y6IjkzYjhjNWViZGNlOGNkOTRmYzQ3ZjJiOWI4NGM1NjIwIizlm77moIc6InQ657u8IzFBQkQ4NCIs54mI5pysOjIs5pCc57Si5byV5pOOOlt757G75Z6LOiLnvZHpobUiLOWQjeensDoi57u85ZCIIizlnLDlnYA6InVybDpzbyJ9LHvnsbvlnos6Iue9kemhtSIs5ZCN56ewOiLlv4XlupQiLOWcsOWdgDoiaHR0cHM6Ly9jbi5iaW5nLmNvbS9zZWFyY2g/cT0jS0VZIyJ9LHvnsbvlnos6Iue9kemhtSIs5ZCN56ewOiLnmb7luqYiLOWcsOWdgDoiaHR0cHM6Ly9tLmJhaWR1LmNvbS9zP3dvcmQ9I0tFWSMifSx757G75Z6LOiLnvZHpobUiLOWQjeensDoi5aS05p2hIizlnLDlnYA6Imh0dHBzOi8vbS50b3V0aWFvLmNvbS9zZWFyY2gvP2tleXdvcmQ9I0tFWSMifSx757G75Z6LOiLnvZHpobUiLOWQjeensDoi5Lit5pCcIizlnLDlnYA6Imh0dHA6Ly9tLmNoaW5hc28uY29tL25ld3NzZWFyY2gvbmV3cy9yZXN1bHRzP3E9I0tFWSMifSx757G75Z6LOiLnvZHpobUiLOWQjeensDoi5aS45YWLIizlnLDlnYA6Imh0dHBzOi8vcXVhcmsuc20uY24vcz9xPSNLRVkjIn0se+exu+Weizoi572R6aG1IizlkI3np7A6IjM2MCIs5Zyw5Z2AOiJodHRwczovL20uc28uY29tL3M/cT0jS0VZIyJ9LHvnsbvlnos6Iue9kemhtSIs5ZCN56ewOiLmkJzni5ciLOWcsOWdgDoiaHR0cHM6Ly93YXAuc29nb3UuY29tL3dlYi9zbD9iaWQ9c29nb3UtbW9iYi04NmQmYW1wO2tleXdvcmQ9I0tFWSMifSx757G75Z6LOiLnvZHpobUiLOWQjeensDoi6LC35q2MIizlnLDlnYA6Imh0dHBzOi8vd3d3Lmdvb2dsZS5jb20vc2VhcmNoP3E9I0tFWSMifV0s5YaF5qC4OjZ9fSxyZXM6W10sdmlldzpbXV0="
                // The decoded bytes become a String in the platform default charset and are
                // installed as type 0; the exception is swallowed so the remaining setup still
                // runs.
                val codeStr = String(EncodeUtils.base64Decode(code))
                try {
                    ExtendUtils.installByType(0, codeStr, false){}
                } catch (e: Exception) {
                }

                // installExtension swallows its own errors, so a missing asset does not stop
                // first-launch setup.
                installExtension("ext/xt.mkz")
                val dengs = AssetUtils.readAssetText(App.context, "text/dengs")
                // The asset holds one base64 entry per line; empty lines are skipped, such as the
                // final element after a trailing newline. Each line is decoded and installed in
                // its own try, so a bad line skips only itself.
                dengs?.split("\n")?.forEach { davs ->
                    if(davs.isNotEmpty()){
                        try {
                            val ds = EncodeUtils.base64Decode(davs)
                            val dss = String(ds)
                            ExtendUtils.installByType(0, dss, false){}
                        } catch (e: Exception) {
                        }
                    }
                }

                for(t in listOf("t1.mkz","t2.mkz","t3.mkz"))
                    installExtension("ext/$t")
                run {
                    // Relies on one of the installs above having created a type=2 row; the first
                    // such row becomes the default, with its Long id narrowed by toInt.
                    val kz = LitePal.where("type=2").findFirst(KuoZhanSql::class.java)
                    AppConfigUtils.setDefaultExtendId(kz.id.toInt())
                }
            } else {
                // Upgrade blocks are independent and cumulative. For example, ver=25 runs the <53,
                // <27, <38, <60 and <61 blocks in source order and skips <17 and <23.
                if (AppUtils.getAppPackageName().startsWith("com.tugoubutu.liulanqi")) {

                    if (ver < 53) {
                        installFuns()
                    }

                    if (ver < 17) {
                        PageMg.showLoading("更新配置ing..")
                        // For each extension, a missing or empty 标识 in main.eon is computed and
                        // written back to both the file and the row; otherwise the file's value is
                        // copied to the row. The try is per row, so one unreadable file skips only
                        // that row.
                        for (kz in LitePal.findAll(KuoZhanSql::class.java)) {
                            try {
                                val eon = EONObject(FileIOUtils.readFile2String("${AppData.getExtendPath2(kz.id)}main.eon"))
                                val sign = eon.getStr("标识")
                                if (sign.isNullOrEmpty()) {
                                    kz.sign = ExtendUtils2.INSTANCE.getKuoZhanSign(kz)
                                    eon.put("标识", kz.sign)
                                    FileIOUtils.writeFileFromString("${AppData.getExtendPath2(kz.id)}main.eon", eon.toString())
                                } else kz.sign = sign

                                kz.save()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        PageMg.hideLoading()
                    }

                    if (ver < 23) {
                        PageMg.showLoading()
                        // Conversion runs on a worker thread, so the later blocks can run while
                        // files are still being rewritten; hideLoading is called from that worker
                        // thread.
                        App.runOnWorkThread {
                            convertSourceFiles(AppData.extendPath)
                            PageMg.hideLoading()
                        }
                    }

                    if (ver < 27) {
                        installFuns()
                    }
                    if (ver < 38) {
                        // Finds the built-in web-script row by type 4, author and sign, or builds
                        // a new one; either way it is enabled and saved.
                        val kz = LitePal.where("type=4 and author=? and sign=?", "admin", "WEBJAVASCRIPTSCRIPT").findFirst(KuoZhanSql::class.java)
                            ?: KuoZhanSql().also {
                                it.name = App.getString2(R.string.网页脚本)
                                it.sign = "WEBJAVASCRIPTSCRIPT"
                                it.author = "admin"
                                it.azTime = System.currentTimeMillis()
                                it.type = 4
                                it.img = "img:jiaoben"
                            }
                        kz.enable = true
                        kz.save()
                        WebScriptConfig().setEnabled(true)
                        WebScriptConfig().preferences().putBoolean("install",true)
                        PageMg.showLoading()
                        ExtendUtils.installWebScriptApp(true)
                        PageMg.showLoading("正在更新脚本控制端...")
                        // Each type=3 extension is converted into a WebScriptSql row. Metadata
                        // comes from 名称, 作者 and 描述 with "" defaults, and from 版本 with "1" as the
                        // default.
                        for (extendSql in LitePal.where("type=3").find(KuoZhanSql::class.java)) {
                            try {
                                val path = AppData.getExtendPath2(extendSql.id)
                                val eon = EONObject(FileIOUtils.readFile2String("${path}main.eon"))
                                val wss = WebScriptSql()
                                wss.name = eon.getStr("名称")?:""
                                wss.author = eon.getStr("作者")?:""
                                wss.description = eon.getStr("描述")?:""
                                wss.version = eon.getFloat("版本")?.toString()?:"1"
                                // Extensions that carry a 脚本 object, or lack 网页脚本, are skipped by
                                // continue, so they are neither converted nor deleted.
                                if(null != eon.getEONObj("脚本")) continue

                                val web = eon.getEONObj("网页脚本") ?: continue
                                wss.runat = web.getStr("注入时机")?:""
                                wss.match = web.getStr("作用地址")?:""

                                var code = ""
                                web.getStr("注入脚本")?.split("\n")?.forEach{ line ->
                                    val coded = line.trim()
                                    if(coded.isNotEmpty()){
                                        if(coded.startsWith("http://")||coded.startsWith("https://")){
                                            wss.require += "$coded\n"
                                        }else{
                                            App.logArgs("abc")
                                            val scriptPath = ExtendUtils2.INSTANCE.resolvePath(coded,path)
                                            if(code.isNotEmpty()){
                                                code += "\n\n"
                                            }
                                            code += FileIOUtils.readFile2String(scriptPath)
                                        }
                                    }
                                }

                                // The row is saved only when local code exists and the write to
                                // wss.filePath succeeds. A script made only of remote requires
                                // leaves no row, yet its extension is still deleted below.
                                if(code.isNotEmpty()){
                                    if(FileIOUtils.writeFileFromString(wss.filePath,code)){
                                        wss.save()
                                    }

                                }

                                // The extension is re-read by id, then its folder and row are
                                // removed after conversion.
                                LitePal.find(KuoZhanSql::class.java, extendSql.id)?.let { item ->
                                    AssetUtils.deleteDir(AppData.getExtendPath2(extendSql.id))
                                    item.delete()
                                    if (item.type == 4) {
                                        if (item.sign == "ADBLOCKZZIIOOADBLOCK") {
                                            AppConfigUtils.setAdblock(false)
                                            AppConfigUtils.adblockEnabled = false
                                        } else {
                                            item.enable = false
                                            PluginUtils.reloadPlugin(item)
                                        }
                                    }
                                }

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        PageMg.hideLoading()
                    }

                    if (ver < 60) {
                        // Backfills null text fields with "" on every WebScriptSql row; the second
                        // package branch repeats this under its own version numbering.
                        for (dav in LitePal.findAll(WebScriptSql::class.java)) {
                            dav.antifeature = dav.antifeature ?: ""
                            dav.connect = dav.connect ?: ""
                            dav.yyapi = dav.yyapi ?: ""
                            dav.save()
                        }
                    }

                    if (ver < 61) {
                        initWebScriptConfig()
                    }
                }else if(AppUtils.getAppPackageName().equals("cn.obsavan.jusou",true)){

                    // This package keeps its own version numbers, so its threshold is 2 rather
                    // than 60 or 61.
                    if(ver < 2){
                        for (dav in LitePal.findAll(WebScriptSql::class.java)) {
                            dav.antifeature = dav.antifeature ?: ""
                            dav.connect = dav.connect ?: ""
                            dav.yyapi = dav.yyapi ?: ""
                            dav.save()
                        }

                        initWebScriptConfig()
                    }
                }
            }



        }
        installFuns()
        // firstOpen defaults to true, so no automatic update check is scheduled until the flag has
        // been stored as false.
        if(!SetupPreferences.getBoolean("firstOpen",true)){
            checkUpdate(false)
        }

        // decrypt the bundled script into tmp/w_yy.txt once; where the asset is absent the step is left out
        val vtmp = "${AppData.filesDirPath}tmp/"
        FileUtils.createOrExistsDir(vtmp)
        val f = File("${vtmp}w_yy.txt")
        if(!f.exists()){
            // The return leaves migrateVersion, but this is the last step, so nothing else is
            // skipped.
            val code = AssetUtils.readAssetText(App.context, "js/hz") ?: return
            val cks = "YOUR_KEY".toByteArray()
            val iv = "".toByteArray()
            // The asset text is hex; it is converted to bytes, decrypted, and written as a
            // platform-charset String. A later start sees the file and skips this step.
            EncryptUtils.decryptAES(ConvertUtils.hexString2Bytes(code), cks, "DES", iv).let {
                FileIOUtils.writeFileFromString(f, String(it))
            }
        }
    }

    /**
     * Collects .mk files one level deep: whatever AssetUtils.listFiles returns for each
     * subdirectory with "mk", plus .mk files directly in dir. Listing errors are swallowed,
     * leaving a partial or empty list. Each file then has its top-level 源 moved to the front of
     * 数据.
     */
    fun convertSourceFiles(dir: String) {
        val fs = ArrayList<File>()

        try {
            val ds = File(dir).listFiles()
            ds?.forEach { f ->
                if (f.isDirectory) {
                    fs.addAll(AssetUtils.listFiles(f.path, "mk"))
                } else if (f.isFile && f.path.endsWith(".mk")) {
                    fs.add(f)
                }
            }
        } catch (e: Exception) {
        }

        fs.forEach { f ->
            try {
                val eon = EONObject(FileIOUtils.readFile2String(f))
                // Files without 源 are skipped, and the per-file try means one unparsable file only
                // logs.
                val yuan = eon.get("源") ?: return@forEach
                if (eon.get("类型") == "列表" && eon.getEONObj("属性")?.getStr("筛选") != null) {
                    val kuos = ArrayList<String>()
                    // Each 筛选 line contributes what getLeft returns for "+"; null becomes "" and
                    // blank results are dropped.
                    eon.getEONObj("属性")?.getStr("筛选")?.split("\n")?.forEach { u ->
                        val kuo = getLeft(u, "+") ?: ""
                        if (kuo.trim().isNotEmpty()) {
                            kuos.add(kuo)
                        }
                    }
                        if (kuos.size > 0 && yuan is EonE3) {
                            yuan.value = yuan.value.trim()
                            if (yuan.value.startsWith("读源码(") && yuan.value.endsWith(")")) {
                                // "读源码(" is four characters, so this strips it and the closing
                                // parenthesis. For example, "读源码(abc)" has length 8, and
                                // substring(4, 7) gives "abc".
                                val ys = yuan.value.substring(4, yuan.value.length - 1)
                                val neti = NetItem(ys)
                                for( kuo in kuos) {
                                    // Every occurrence of each collected name in url and post is
                                    // wrapped, so p=page becomes p=#page# when "page" was
                                    // collected.
                                    neti.url = neti.url?.replace(kuo, "#$kuo#")
                                    neti.post = neti.post?.replace(kuo, "#$kuo#")
                                }
                                yuan.value = neti.toString(true)
                            }
                        }
                }
                var datas = eon.getArrayObj("数据")
                if(null==datas){
                    datas = EONArray()
                }
                // 数据 is created when absent; inserting at index 0 places the source pair ahead of
                // existing entries.
                datas.datas.add(0, EonK2V("源", yuan))
                eon.put("数据", datas)
                eon.put("源", null)
                FileIOUtils.writeFileFromString(f, eon.toString())
            } catch (e: Exception) {
                App.logArgs("解析失败" + e)
            }

        }
    }

    /**
     * The table is cleared first, then rebuilt from the funs.eon asset; a null asset read is
     * parsed as "".
     */
    fun installFuns() {
        LitePal.deleteAll(E3FunSql::class.java)
        try {
            EONObject(AssetUtils.readAssetText(App.context, "text/funs.eon") ?: "").getDatas().forEach { (k, v) ->
                val f = E3FunSql(0L, k, 0)
                f.save()

                // Keys whose value is not an EONArray yield only the group row, and entries that
                // are not EONObjects are skipped.
                val j = v as? EONArray ?: return@forEach
                j.datas.forEach { entry ->
                    val funObj = entry as? EONObject ?: return@forEach
                    val m = funObj.get("名称")
                    // A String name gives one row; an EONArray of names gives one row per name,
                    // all sharing the same info, parameters and return.
                    when (m) {
                        is String -> {
                            saveFun(f.id, m, funObj)
                        }
                        is EONArray -> {
                            m.datas.forEach {
                                saveFun(f.id, it.toString(), funObj)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // An exception stops the remaining keys, but rows already saved stay in the table.
            App.logArgs("cuowu" + e)
            e.printStackTrace()
        }
    }

    fun saveFun(id:Long, m: String, obj: EONObject) {
        val fn = E3FunSql(id, m, 1)
        fn.info = obj.getStr("简介") ?: ""
        // Only EONArray elements with at least two items become parameters, using the first two;
        // the list is stored as a JSON array of OItem.
        obj.getArrayObj("参数")?.let {
            val its = ArrayList<OItem>()
            it.datas.forEach { p ->
                if (p is EONArray && p.datas.size > 1) {
                    its.add(OItem(p.datas[0].toString(), p.datas[1].toString()))
                }
            }
            fn.pars = GsonUtils.toJson(its)
        }
        obj.getArrayObj("返回")?.let {
            // The return type is stored only when 返回 has exactly two elements; otherwise rt keeps
            // its default.
            if (it.size() != 2) return@let
            fn.rt = GsonUtils.toJson(OItem(it.datas[0].toString(), it.datas[1].toString()))
        }
        fn.save()
    }

    fun installExtension(path: String) {
        try {
            // The asset is materialised as a file; the callback given to installMkzFile deletes
            // it. Any exception is swallowed.
            val file = AssetUtils.getFile(App.context, path)
            ExtendUtils.installMkzFile(file,false){
                file.delete()
            }
        } catch (e: Exception) {
        }
    }

    fun initWebScriptConfig(){
        // Copies the older keys "web_script" and "isInstallWebScript", each defaulting to true,
        // into the enabled and install settings, and turns 检测更新 off.
        WebScriptConfig().apply {
            setEnabled(preferences().getBoolean("web_script",true))
            preferences().putBoolean("install",preferences().getBoolean("isInstallWebScript",true))
            preferences().putBoolean("检测更新",false)
        }
    }

    fun checkUpdate(showToast:Boolean){
        // On the main thread the call is handed to App.runWithTimeout with 30000 ms and this
        // invocation returns; the body below runs only off the main thread.
        if(DimenUtils.isMainThread()){
            App.runWithTimeout(30000L){
                checkUpdate(showToast)
            }
            return
        }
        if(!showToast)
            // Automatic checks wait 3 s, then are throttled to one per 2*3600*1000 = 7,200,000 ms.
            // A check one hour after updateTime returns without refreshing it. Manual checks skip
            // both.
            Thread.sleep(3000)

        if(!showToast){
            val nowTime = System.currentTimeMillis()
            val time = SetupPreferences.getString("updateTime","0")
            if(nowTime-time.toLong() < 2*3600*1000){
                return
            }
        }

        try {
            val mDo = String(EncodeUtils.base64Decode("aHR0cHM6Ly93d3cubXVqaWFua2VqaS5jbi9hcGkvdXAucGhwP2FwcD0lcyZzaWduPSVzJnZlcnNpb249JXMmbW9kZWw9JXM="))
            // The decoded format string is filled, in order, with the app_model resource, the
            // generated user id, the version code and the device model.
            val mStr = String.format(
                mDo,
                App.getString2(R.string.app_model),
                AppData.generateUserId(),
                AppUtils.getAppVersionCode().toString(),
                Build.MODEL
            )
            val s = NetUtils.request(mStr)
            // An empty or null response returns before updateTime is written, so the next
            // automatic check is not throttled.
            if (s.isNullOrEmpty()) return

            val mJson = JSONObject(s)

            // A returned unid is stored as userunid in the "config" preferences.
            if (mJson.has("unid")) {
                val unid = mJson.getString("unid")
                try {
                    val sharedPref: SharedPreferences = App.context.getSharedPreferences(
                        "config",
                        Context.MODE_PRIVATE
                    )
                    val editor: SharedPreferences.Editor = sharedPref.edit()
                    editor.putString("userunid", unid)
                    editor.apply()
                } catch (e: Exception) {
                    App.context.getSharedPreferences(
                        "config",
                        Context.MODE_PRIVATE
                    ).edit().remove("userunid")
                }
            }

            if (mJson.has("code")) {
                val code = mJson.getInt("code")
                when (code) {
                    -5 -> {
                        try {
                            val sharedPref: SharedPreferences =
                                App.context.getSharedPreferences(
                                    "config",
                                    Context.MODE_PRIVATE
                                )
                            val editor: SharedPreferences.Editor = sharedPref.edit()
                            editor.putString("userunid", "oooooo")
                            editor.apply()
                        } catch (e: Exception) {
                            App.context.getSharedPreferences(
                                "config",
                                Context.MODE_PRIVATE
                            ).edit().remove("userunid")
                        }
                    }
                }
            }

            // Each engine URL comes from getSearchUrl; the default engine changes only when df is
            // non-blank.
            AppData.setBaiduEngine(getSearchUrl(mJson, "bd"))
            AppData.setSogouEngine(getSearchUrl(mJson, "sg"))
            AppData.setToutiaoEngine(getSearchUrl(mJson, "tt"))
            AppData.setDefaultEngine(getNonEmptyString(mJson, "df") ?: AppData.defaultEngine)
            val ver = AppUtils.getAppVersionCode()
            // Nothing is compared when version_min is absent. When version_min exceeds the
            // installed code, the dialog shows even for automatic checks. For example, with
            // installed 60, version_min 58 and version 62, only a manual check shows the dialog,
            // with cal=false.
            if (mJson.has("version_min")) {
                val verMin: Int = AttrUtils.getInt(mJson, "version_min")
                if (verMin > ver) {
                    showUpdateDialog(mJson, !showToast)
                } else if (showToast) {
                    val version: Int = AttrUtils.getInt(mJson, "version")
                    when {
                        version <= AppUtils.getAppVersionCode() -> App.echo("已经是最新版本啦")
                        else -> showUpdateDialog(mJson, !showToast)
                    }
                }
            }
        } catch (e: Exception) {
        }
        // Reached after any exception inside the try, so a failed parse still starts the two-hour
        // throttle.
        SetupPreferences.putString("updateTime",System.currentTimeMillis().toString())
    }

    fun getSearchUrl (
        obj: JSONObject?,
        key: String
    ):String{
        // Keys other than the four listed fall back to the same template as "sg".
        val k2 = when (key) {
            "bd" -> "aHR0cDovL20uYmFpZHUuY29tL3M/ZnJvbT0lcyZ3b3JkPSNLRVkj"
            "sg" -> "aHR0cHM6Ly93YXAuc29nb3UuY29tL3dlYi9zbD9iaWQ9c29nb3UtbW9iYi0lcyZrZXl3b3JkPSNLRVkj"
            "360" -> "aHR0cHM6Ly9tLnNvLmNvbS9zP3E9I0tFWSM="
            "tt" -> "aHR0cHM6Ly9zby50b3V0aWFvLmNvbS9zZWFyY2g/a2V5d29yZD0jS0VZIyZwZD1zeW50aGVzaXMmdHJhZmZpY19zb3VyY2U9JXMmb3JpZ2luYWxfc291cmNlPTEmc291cmNlPWNsaWVudA=="
            else -> "aHR0cHM6Ly93YXAuc29nb3UuY29tL3dlYi9zbD9iaWQ9c29nb3UtbW9iYi0lcyZrZXl3b3JkPSNLRVkj"
        }
        // A non-blank "a"+key value (e.g. "abd") is returned verbatim. Otherwise the decoded
        // template is formatted with the response's value for key, or a fixed fallback per key. A
        // null obj always takes the template path.
        return getNonEmptyString(obj, "a$key")?:String.format(
            String(EncodeUtils.base64Decode(k2)),
            getNonEmptyString(obj,key) ?:
            when (key) {
                "sg" -> String(EncodeUtils.base64Decode("NWJlNDA0MzdiNjk1YjgzZQ=="))
                else -> "9565s"
            }
        )
    }

    fun showUpdateDialog(obj: JSONObject, cal: Boolean){
        val version: Int = AttrUtils.getInt(obj, "version")

        // Only when cal is true is the prompt suppressed for a version at or below 跳过更新. For
        // example, with 62 stored, 62 is silent and 63 shows.
        if(cal){
            if(version <= SetupPreferences.getInt("跳过更新",0)) {
                return
            }
        }
        val text = AttrUtils.getStr(obj, "text")
        DiaUtils.showTextDialog(
            "有更新",
            text.replace("</br>","\n"),
            "去更新",
            "取消",
            "跳过提示"
        ) { i: Int ->
            when(i) {
                // Button 0 opens infoUrl, falling back to the app_url resource; button 1 does
                // nothing.
                0 -> {
                    Mg.postLoad(AttrUtils.getStr(obj, "infoUrl", App.getString2(R.string.app_url)))
                }
                2 -> {
                    // Button 2 stores this version as the skip threshold used by later automatic
                    // checks.
                    SetupPreferences.putInt("跳过更新",obj.getInt("version"))
                }
            }
        }
    }

    /**
     * Returns null for a null object, a missing or JSON-null key, blank text, or an exception from
     * AttrUtils.getStr; otherwise it returns the text untrimmed.
     */
    fun getNonEmptyString(obj: JSONObject?, key: String): String? {
        var value: String? = null
        if (obj != null) {
            try {
                if (!obj.isNull(key)) {
                    val s = AttrUtils.getStr(obj, key)
                    if (s.isNotBlank()) value = s
                }
            } catch (e: Exception) {
            }
        }
        return value
    }
}
