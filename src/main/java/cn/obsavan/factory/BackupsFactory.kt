/*
 * Writes the app's user data into a backup archive and restores it from one. Export goes from
 * showCreateBackupDialog to exportBackup, which calls createBackupArchive to stage a bak2
 * directory and pack it into an .mzip file, then copies that file into Downloads. The staged data
 * is database rows written as JSON (bookmarks, UA entries, home items, websites, ad rules,
 * extension groups and subscriptions), scripts as .user.js files, extensions packed into mkz/, and
 * selected shared_prefs files. Import goes through importBackup, which extracts the archive into a
 * cache directory and picks restoreLegacyBak, restoreBak2Data or restoreMzipData from the file
 * extension and the folders it finds. The bookmark tree is written and read recursively, with each
 * node's parent id stored as catalog.
 */
package cn.obsavan.factory

import android.content.ContentValues
import android.os.Build
import android.provider.MediaStore
import android.util.JsonReader
import android.util.JsonWriter
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.nr19.jian.utils.OItem
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.luyou.route
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.ExtendGroupSql
import cn.obsavan.apps.sql.ExtendRss
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.sql.WebsiteSql
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.extend.studio.utils.EdListJsonUtils
import cn.obsavan.utils.DpUtils
import cn.obsavan.utils.FileUtils
import cn.obsavan.utils.UrlUtils
import cn.obsavan.utils.pw.Pw
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.j_2
import com.tugoubutu.liulanqi.R
import concat.ConcatUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.OutputStream
import org.apache.commons.io.IOUtils
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import org.litepal.LitePal
import stringutils.ParamNameUtils

/**
 * Instance methods handle dialogs, threading and copying files in and out of Downloads. The
 * companion object does the file and database work.
 */
class BackupsFactory {

    /**
     * Restore helpers write straight into LitePal tables and app directories. For most data types
     * the bak2 path clears the existing rows first, while the mzip path merges into them.
     */
    companion object {

        /**
         * 恢复 mbak/bak2 数据
         * 覆盖已有的数据
         */
        fun restoreBak2Data(filepath:String){
            // The trailing slash matters, because later lines build paths by plain string
            // concatenation, such as bakPath + "config/" and bakPath + "bookmark.json".
            val bakPath = ParamNameUtils.concat(filepath,"bak2/")
            // 替换数据
            try {
                // 覆盖原始 xml
                val setp = App.context().dataDir.absolutePath + "/shared_prefs/"
                // config/ holds what createBackupArchive copied from shared_prefs, plus
                // webbookmarks.json. Each file goes back to shared_prefs under the same name,
                // except webbookmarks.json, which goes to AppData.webBookmarkPath. Any failure
                // here is only logged, and the restore continues.
                val cp = File(bakPath + "config/")
                cp.listFiles()?.forEach {
                    val e = if (it.name == "webbookmarks.json") File(AppData.webBookmarkPath) else File(setp + it.name)
                    j_2.n(it,e,null)
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
            // 恢复 json 数据
            restoreJsonData(bakPath)

            // 独有数据 覆盖已有数据
            // 书签
            LitePal.deleteAll(Bookmark::class.java)
            // All Bookmark rows are already deleted at this point, so a backup without
            // bookmark.json leaves the user with no bookmarks.
            val bf =  File(ParamNameUtils.concat(bakPath,"bookmark.json"))
            if(bf.exists()){
                try {
                    val re = FileReader(bakPath+"bookmark.json")
                    re.use {
                        val r = JsonReader(re)
                        // Catalog 0 is the root level, matching writeBookmarks(localJson, 0L) in
                        // createBackupArchive.
                        readBookmarks(r,0)
                        r.close()
                    }
                }catch (e:Exception){
                    // A parse error stops the bookmark import partway, and rows already saved by
                    // readBookmarks stay in the table.
                    DiaUtils.showText("解析书签失败")
                }
            }

            // 脚本
            LitePal.deleteAll(WebScriptSql::class.java)
            // Both the WebScriptSql rows and the script directory are wiped before each backed-up
            // file is reinstalled through ExtendUtils.installScript with an empty callback.
            FileUtils.delete(AppData.webScriptPath)
            j_2.e(AppData.webScriptPath)
            if(File(ParamNameUtils.concat(bakPath,"script")).isDirectory){
                try {
                    // The try wraps the whole loop, so one file that fails to install stops the
                    // files that follow it.
                    File(bakPath + "script").listFiles()?.forEach {
                        val s = FileIOUtils.readFile2String(it,null)
                        ExtendUtils.installScript({}, s)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                    DiaUtils.showText("解析文件失败")
                }
            }

            // 功能拓展.分組
            LitePal.deleteAll(ExtendGroupSql::class.java)
            // Each entry looks like {name, position, datas:[{name, sign, author}]}, as built by
            // getExtendJsonByGroup. Saved groups get new ids, so extensions are re-linked by sign
            // rather than by a stored id. This only works because restoreJsonData has already
            // installed the mkz extensions.
            val gf = File(ParamNameUtils.concat(bakPath,"extend-group.json"))
            if(gf.exists()){
                try {
                    val array = JSONArray(FileIOUtils.readFile2String(gf,null))
                    val len = array.length()
                    for (i in 0 until len) {
                        val jo = array.getJSONObject(i)
                        val group = ExtendGroupSql()
                        group.name = jo.getString("name")
                        group.position = jo.getInt("position")
                        group.save()
                        val datas = jo.getJSONArray("datas")
                        val dlen = datas.length()
                        for (k in 0 until dlen) {
                            val item = datas.getJSONObject(k)
                            item.getString("name")
                            // A sign that matches no installed extension is skipped silently. If
                            // several rows share a sign, only the first one is moved into the
                            // group.
                            val mkz = LitePal.where("sign=?", item.getString("sign"))
                                .findFirst(KuoZhanSql::class.java)
                            if (mkz != null) {
                                mkz.groupId = group.id
                                mkz.save()
                            }
                        }
                    }
                }catch (e:Exception){
                    DiaUtils.showText("读取分组失败")
                    e.printStackTrace()
                }
            }

            // 订阅集
            if(File(ParamNameUtils.concat(bakPath,"extend-rss.json")).exists()){
                try {
                    // The file is parsed before deleteAll, so a malformed extend-rss.json leaves
                    // the current subscriptions in place. A missing file clears them through the
                    // else branch.
                    val rss = GsonUtils.fromJson<List<ExtendRss>>(FileIOUtils.readFile2String(bakPath + "extend-rss.json"), GsonUtils.getListType(ExtendRss::class.java))
                    LitePal.deleteAll(ExtendRss::class.java)
                    rss.forEach {
                        it.save()
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                    DiaUtils.showText("读取订阅失败")
                }
            } else LitePal.deleteAll(ExtendRss::class.java)

            // 广告规则
            LitePal.deleteAll(AdSql::class.java)
            // The rule directory is emptied and recreated so that only the backed-up rule files
            // remain.
            FileUtils.delete(AppData.adBlockPath)
            j_2.e(AppData.adBlockPath)
            // qls.json holds the metadata for the AdSql rows, and every other file in adblock/ is
            // a rule file copied under its own name. This includes custom.txt, which
            // createBackupArchive stores without a qls.json entry.
            File(ParamNameUtils.concat(bakPath,"adblock/")).listFiles()?.forEach {
                if (it.name == "qls.json") {
                    try {
                        val array = JSONArray(FileIOUtils.readFile2String(it,null))
                        val len = array.length()
                        for (i in 0 until len) {
                            val jo = array.getJSONObject(i)
                            val sql = AdSql()
                            sql.name = jo.getString("name")
                            sql.sign = jo.getString("sign")
                            sql.stop = jo.getBoolean("stop")
                            sql.upurl = jo.getString("upurl")
                            // uptime is set to the restore time, not a backed-up value, because
                            // qls.json does not carry one.
                            sql.uptime = System.currentTimeMillis()
                            sql.save()
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                        App.toast("导入广告规则失败")
                    }
                } else {
                    // 规则文件
                    j_2.d(it, File(ParamNameUtils.concat(AppData.adBlockPath, it.name)), null, true)
                }
            }
            // This runs after both the AdSql rows and the rule files are in place.
            AdManager.resetAdFiles()
        }

        //恢复旧版 bak 备份
        fun restoreLegacyBak(filepath:String){
            // In the legacy format, bookmarks come from bookmark.html and are added on top of the
            // existing ones, since nothing is deleted first. A failure here is logged, and the
            // JSON restore still runs.
            val bakPath = ParamNameUtils.concat(filepath,"bak/")
            try {
               val html = FileIOUtils.readFile2String(bakPath+"bookmark.html")
               val doc = Jsoup.parse(html);
                val body = doc.body()
                DataUtils.importHtmlBookmarks(body,0)
            }catch (e:Exception){
                e.printStackTrace()
            }

            restoreJsonData(bakPath)
        }

        /**
         * Shared by the legacy and bak2 restores. Each section runs only when its file or folder
         * exists, and path must end with a separator because of path + "ua.json" and similar.
         */
        fun restoreJsonData(path:String){
            // mkz
            if(File(ParamNameUtils.concat(path,"mkz")).isDirectory){
               // Each mkz file is installed on its own with the false flag. A failure shows a
               // toast and moves on to the next file.
               File(ParamNameUtils.concat(path,"mkz")).listFiles()?.forEach {
                   try {
                       ExtendUtils.installMkzFile(it,false){}
                   }catch (e:Exception){
                       e.printStackTrace()
                       App.toast("导入扩展失败")
                   }
               }

            }
            // ua
            if(File(ParamNameUtils.concat(path,"ua.json")).exists()){
                try {
                    // The file is parsed before deleteAll, so bad JSON keeps the current UA rows.
                    // OItem a and v become the UaSql name and value, mirroring OItem(it.name,
                    // it.value) at export.
                    val us = GsonUtils.fromJson<List<OItem>>(FileIOUtils.readFile2String(path + "ua.json"), GsonUtils.getListType(OItem::class.java))
                    LitePal.deleteAll(UaSql::class.java)
                    us.forEach {
                        UaSql(it.a,it.v).save()
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                    DiaUtils.showText("读取UA失败")
                }
            }

            // website
            if(File(ParamNameUtils.concat(path,"website.json")).exists()){
                try {
                    // The table is cleared before parsing, so the host lookup can only find rows
                    // saved earlier in this same loop. If two entries share a host, the second one
                    // takes the first one's id and overwrites it, which leaves one row per host.
                    LitePal.deleteAll(WebsiteSql::class.java)
                    GsonUtils.fromJson<List<WebsiteSql>>(FileIOUtils.readFile2String(path + "website.json"), GsonUtils.getListType(WebsiteSql::class.java)).forEach{
                        val bs = LitePal.where("host=?",it.host).findFirst(WebsiteSql::class.java)
                        if(bs != null){
                            // 主键id相同,等于自动更新
                            it.assignBaseObjId(bs.id.toInt())
                        }
                        it.save()
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }

            }
            // home
            if(File(ParamNameUtils.concat(path,"home.json")).exists()){
                // The delete happens outside the try, so a home.json that fails to parse leaves no
                // home items at all.
                LitePal.deleteAll(HomeItemSql::class.java)
                try {
                    GsonUtils.fromJson<List<HomeItemSql>>(FileIOUtils.readFile2String(path + "home.json"), GsonUtils.getListType(HomeItemSql::class.java)).forEach {
                        it.save()
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }

        //恢复 mzip 备份
        fun restoreMzipData(filepath:String){
            // The mzip format merges rather than replaces: bookmarks are appended, home items are
            // deduplicated, and scripts that match by name are updated.
            val bakPath = ParamNameUtils.concat(filepath,"m/")
            //书籤
            if(FileUtils.exists(bakPath+"bookmark.html")){
                val html = FileUtils.read(bakPath + "bookmark.html")
                if (html != null) {
                    val doc = Jsoup.parse(html)
                    val body = doc.body()
                    //导入书籤
                    DataUtils.importHtmlBookmarks(body, 0)
                } else {
                    DiaUtils.showText("解析书签失败")
                }
            }
            //qm功能托展
            val qp =File(ParamNameUtils.concat(bakPath,"qm/"))
            // Only the qms folder under qm/ is used. Each child directory that passes the length
            // check is installed as an extension.
            qp.listFiles()?.forEach {
                if (it.name == "qms") {
                    it.listFiles()?.forEach {
                        //判断是否为有内容的文件夹
                        if (it.length() > 5 && it.isDirectory) {
                            ExtendUtils.installDir({}, it.absolutePath)
                        }
                    }
                }
            }

            //搜索引擎
            if(FileUtils.exists(bakPath+"engs.json")){
                try {
                    // Each array element is sent to importSearchEngine as a JSON string. The try
                    // wraps the loop, so an element that throws, such as one without a name, stops
                    // the rest.
                    val j = FileUtils.read(bakPath + "engs.json") ?: ""
                    val a = JSONArray(j)
                    val len = a.length()
                    for (i in 0 until len) {
                        val js = a[i].toString()
                        importSearchEngine({}, js)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            //首页自定义项
            if(FileUtils.exists(bakPath+"homes.json")){
                try{
                    val j = FileUtils.read(bakPath + "homes.json") ?: ""
                    val a = JSONArray(j)
                    val len = a.length()
                    for (i in 0 until len) {
                        try {
                            val json = a[i].toString()
                            // The try around each item means one bad item is skipped without
                            // stopping the others. An item is saved only when no row has the same
                            // name and url.
                            val homeitem = com.google.gson.i_2().b(HomeItemSql::class.java, json) as HomeItemSql
                            //去重
                            val gj = "name=? and url=?"
                            if (LitePal.where(gj, homeitem.name, homeitem.url)
                                    .count(HomeItemSql::class.java) == 0) {
                                homeitem.save()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }catch (e:java.lang.Exception){
                    e.printStackTrace()
                }
            }

            //导入脚本
            val scriptPath = ParamNameUtils.concat(bakPath,"script")
            try {
                if (File(scriptPath).exists()) {
                    // Each file is installed through route.installJs, then its header is parsed
                    // again. When a WebScriptSql row already has the parsed name, the parsed
                    // object takes that row's sign and id, and the script text is written to its
                    // filePath. A blank name skips the lookup.
                    File(ParamNameUtils.concat(bakPath,"script")).listFiles()?.forEach {
                        val s = FileIOUtils.readFile2String(it,null)
                        route.installJs(s,null)
                        try {
                            val text = FileIOUtils.readFile2String(it,null)
                            ExtendUtils.parseUserScriptHeader(text
                            ) { ss: String, ql ->
                                var sh: WebScriptSql? = null
                                if (ql.name.trim().isNotEmpty()) {
                                    sh = LitePal.where("name=?", ql.name).findFirst(WebScriptSql::class.java)
                                }
                                if (sh != null) {
                                    ql.sign = sh.sign
                                    ql.assignBaseObjId(sh.id.toInt())
                                    ql.id = sh.id
                                    FileIOUtils.writeFileFromString(ql.filePath, ss)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            App.toast("导入脚本失败")
                        }
                    }
                }
            }catch (e:java.lang.Exception){
                e.printStackTrace()
                DiaUtils.showText("导入脚本失败")
            }
        }

        /**
         * Returns the path of the packed archive, or null on failure. bakPath is cache/<md5 of
         * "1"+time>/bak2/, so each call stages into its own directory.
         */
        fun createBackupArchive():String?{
            val bakPath = AppData.cachePath + DpUtils.md5("1" + System.currentTimeMillis()) + "/bak2/"
            val localDir = File(bakPath)
            if (!localDir.exists()) {
                localDir.mkdirs()
            } else if (localDir.isDirectory) {
                //如果已经存在的是文件夹就什么都不干
            }
            try {
                // Each KuoZhanSql row is packed into mkz/. An extension that fails to pack is
                // logged and left out of the backup.
                val z0Path = "${bakPath}mkz/"
                val z0Dir = File(z0Path)
                if (!z0Dir.exists()) {
                    z0Dir.mkdirs()
                } else if (z0Dir.isDirectory) {
                    //如果已经存在的是文件夹就什么都不干
                }
                // 功能拓展
                LitePal.findAll(KuoZhanSql::class.java).forEach {
                    try {
                        ExtendUtils.packExtension(it, null, z0Path, true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // 书签
                val localwriter = FileWriter("${bakPath}bookmark.json")
                val localJson = JsonWriter(localwriter)
                writeBookmarks(localJson, 0L)
                localJson.flush()
                localJson.close()
                localwriter.close()
                // UA设置
                val uas = ArrayList<OItem>()
                // UA entries are stored in position order as OItem(name, value), the shape
                // restoreJsonData reads back.
                LitePal.order("position asc").find(UaSql::class.java).forEach {
                    uas.add(OItem(it.name, it.value))
                }
                FileIOUtils.writeFileFromString("${bakPath}ua.json", GsonUtils.toJson(uas))
                // HomeItem设置
                val homes = JSONArray()
                LitePal.order("position asc").find(HomeItemSql::class.java).forEach {
                    val e = JSONObject(kotlin.reflect.full.a_2.s0(it))
                    homes.put(e)
                }
                FileIOUtils.writeFileFromString("${bakPath}home.json", homes.toString())
                // 网站设置
                val webs = JSONArray()
                LitePal.findAll(WebsiteSql::class.java).forEach {
                    val e = JSONObject(kotlin.reflect.full.a_2.s0(it))
                    webs.put(e)
                }
                FileIOUtils.writeFileFromString("${bakPath}website.json", webs.toString())

                // 过滤规则
                val adP = "${bakPath}adblock/"
                j_2.e(adP)

                // custom.txt is copied without a qls.json entry, so on restore it lands in the
                // plain rule-file branch.
                val adc = File(AppData.adBlockPath + "custom.txt")
                if (adc.exists()) {
                    j_2.b(adc, File(adP + "custom.txt"))
                }

                // 过滤规则 -- qls
                val j = JSONArray()
                // Only AdSql rows whose rule file exists are exported. The file copy and the JSON
                // name both use the trimmed name, so restore looks for the same file.
                LitePal.findAll(AdSql::class.java).forEach {
                    val fi = File(AppData.adBlockPath + it.name)
                    if (fi.exists()) {
                        j_2.b(fi, File(adP + it.name.trim()))
                        val _ji = JSONObject()
                        _ji.put("name", it.name.trim())
                        _ji.put("sign", it.sign.trim())
                        _ji.put("stop", it.stop)
                        _ji.put("upurl", it.upurl.trim())
                        j.put(_ji)
                    }
                }
                FileIOUtils.writeFileFromString("${adP}qls.json", j.toString())

                // 脚本
                val scriptP = "${bakPath}script/"
                LitePal.findAll(WebScriptSql::class.java).forEach {
                    // Files are named after the script. If two scripts share a name, for example
                    // two called "a", the second one does not get a.user.js but an md5 of its name
                    // plus System.nanoTime(), retried until the name is free.
                    var fn = scriptP + it.name + ".user.js"
                    var filet = File(fn)
                    while (filet.exists()) {
                        fn = scriptP + DpUtils.md5(it.name + System.nanoTime()) + ".user.js"
                        filet = File(fn)
                    }
                    FileIOUtils.writeFileFromString(fn, ExtendUtils.buildUserScript(it))
                }

                // 分组的插件
                val mku = JSONArray()
                // Each group records its extensions by sign, through getExtendJsonByGroup.
                // restoreBak2Data matches them by that sign.
                LitePal.findAll(ExtendGroupSql::class.java).forEach {
                    val ki = JSONObject()
                    ki.put("name", it.name)
                    ki.put("position", it.position)
                    ki.putOpt("datas", getExtendJsonByGroup(it.id))
                    mku.put(ki)
                }
                FileIOUtils.writeFileFromString("${bakPath}extend-group.json", mku.toString())
                // 未分组的插件
                JSONArray()

                // 订阅集
                val rssl = JSONArray()
                LitePal.order("position asc").find(ExtendRss::class.java).forEach {
                    val ji = JSONObject(kotlin.reflect.full.a_2.s0(it))
                    rssl.put(ji)
                }
                FileIOUtils.writeFileFromString("${bakPath}extend-rss.json", rssl.toString())
                JSONArray()

                // 配置文件
                val sPath = "${bakPath}config/"
                j_2.e(sPath)
                val fo = App.context().dataDir.absolutePath + "/shared_prefs/"
                // Only these five shared_prefs files are copied, and only when present.
                // restoreBak2Data copies every file in config/ back by name.
                val list = arrayListOf("setup", "webscript", "config", "con_reader", "config_extend")
                list.forEach {
                    val s = File(fo + "$it.xml");
                    if (s.exists()) {
                        j_2.a(fo + "$it.xml", sPath + "$it.xml");
                    }
                }

                // 网页书签
                val wbs = File(AppData.webBookmarkPath)
                if (wbs.exists()) {
                    j_2.a(AppData.webBookmarkPath, sPath + "webbookmarks.json")
                }

                // 应用备份
                // 打包为 mzip 文件
                val baksPath = "${bakPath}slfdjl"
                Thread.sleep(1000)
                // The archive name is an md5 of a string built from bakPath, so it differs for
                // each staging directory.
                val zipPath = AppData.cachePath+DpUtils.md5(baksPath)+".mzip"
                androidx.compose.foundation.lazy.layout.j_2.M(bakPath, zipPath)
                Thread.sleep(500)
                // Deletes the parent of bak2/, which is the per-call md5 directory, so the whole
                // staging tree goes and only the archive is left.
                FileUtils.delete(File(bakPath).parent ?: bakPath)
                return zipPath
            }catch (e:Exception){
                e.printStackTrace()
                DiaUtils.showText(App.getString(R.string.创建备份失败))
                // On failure only bakPath is removed. The caller receives null and skips saving.
                FileUtils.delete(bakPath)
            }
            return null
        }

        /**
         * Only name, id, sign and author are loaded. Each extension becomes {name, sign, author},
         * and a group with no extensions gives an empty array.
         */
        fun getExtendJsonByGroup(groupId: Long): JSONArray {
            val array = JSONArray()
            val l = LitePal
                .select("name", "id", "sign", "author")
                .where("groupId=$groupId")
                .find(KuoZhanSql::class.java)

            l.forEach {
                val j = JSONObject()
                j.put("name", it.name)
                j.put("sign", it.sign)
                j.put("author", it.author)
                array.put(j)
            }

            return array
        }

        /**
         * Reads one array level, and catalog is the parent id for every item in it. Example:
         * [{"name":"A","type":15,"datas":[{"name":"b","url":"u"}]}] saves A with catalog 0; if A
         * gets id 7, b is saved with catalog 7.
         */
        fun readBookmarks(reader: JsonReader, catalog:Long) {
            reader.beginArray()
            while (reader.hasNext()) {
                reader.beginObject()
                val bs = Bookmark()
                while (reader.hasNext()) {
                    bs.catalog = catalog.toInt()
                    when(reader.nextName()){
                        "name"-> bs.name = reader.nextString()
                        "value"-> bs.value = reader.nextString()
                        "type"-> bs.type = reader.nextInt()
                        "img"-> bs.img = reader.nextString()
                        "position"-> bs.position = reader.nextInt()
                        "url"-> bs.url = reader.nextString()
                        "datas"->{
                            // The parent must be saved before its children are read, because bs.id
                            // is 0 until the first save and the children need it as their catalog.
                            bs.save()
                            readBookmarks(reader,bs.id)
                        }
                    }
                }
                // Saved again so that any fields read after datas are also stored. For a bookmark
                // with no datas, this is its only save.
                bs.save()
                reader.endObject()
            }
            reader.endArray()
        }

        /**
         * Turns a search engine JSON entry into a type 5 extension. A null name throws. Position
         * is the current count of type 5 rows, so with 3 existing engines the new one gets
         * position 3 and goes to the end.
         */
        fun importSearchEngine(callback: (KuoZhanSql)->Unit,str:String){
            val js = JSONObject(str)
            if (js.isNull("name")) {
                throw Exception("引擎无效")
            }
            val mkz = KuoZhanSql()
            mkz.type = 5
            mkz.position =
                LitePal.where("type=5").count(KuoZhanSql::class.java).toInt()
            val eon = EON()
            mkz.name = js.getString("name")
            val mv = ARR()
            val jvs = JSONArray(kotlin.reflect.full.a_2.V(js,"value",""))
            val len = jvs.length()
            for (i in 0 until len) {
                val jv = jvs.getJSONObject(i)
                val type = kotlin.reflect.full.a_2.V(jv,"type","")
                // Only entries whose type is empty or "u" are kept, each becoming a web item with
                // a name and an address.
                if (type.isEmpty() || type == "u") {
                    val o = EON()
                    o["名称"] = jv.getString("name")
                    o["地址"] = jv.getString("data")
                    o["类型"] = "网页"
                    mv.add(o)
                }
            }
            eon["搜索引擎"] = mv
            eon["类型"] = "搜索引擎"
            eon["名称"] = mkz.name
            if (mkz.img.isEmpty()) {
                mkz.createColorIcon()
            }
            // The sign is computed after the name and icon are set on mkz.
            mkz.sign = EdListJsonUtils.createSign(mkz)
            ExtendUtils.install(mkz, false) { z: KuoZhanSql?, s: Boolean ->
                if (z != null) {
                    z.save()
                    // Saving must give a non-zero id, because the install directory is derived
                    // from the id.
                    if (z.id == 0L) throw Exception("保存数据库时失效")
                    val InstallDir = AppData.getExtendPath2(z.id)
                    if (z.id != 0L) {
                        val dir = File(InstallDir)
                        if (dir.exists() && dir.isDirectory) {
                            val fs = dir.listFiles()
                            // Every existing file in the install directory is removed except the
                            // data folder, so stored extension data survives before main.eon is
                            // rewritten.
                            for (f in fs) {
                                //不删除 data 文件夹
                                if (!(f.isDirectory && f.name == "data")) {
                                    j_2.i(f)
                                }
                            }
                        }
                    }
                    FileIOUtils.writeFileFromString(ParamNameUtils.concat(InstallDir,"main.eon"), eon.toString())
                    callback(z)
                }
            }
        }

        /**
         * Writes one level in position order, depth first. Type 15 items are folders whose
         * children go under datas and are written after name, type, img and position. This means
         * readBookmarks already has those fields when it saves the parent on reaching datas.
         */
        fun writeBookmarks(writer: JsonWriter, catalog: Long) {
            writer.beginArray()
            LitePal.where("catalog=$catalog").order("position asc").find(Bookmark::class.java).forEach {
                writer.beginObject()
                writer.name("name").value(it.name);
                writer.name("type").value(it.type.toLong());
                writer.name("img").value(it.img)
                writer.name("position").value(it.position.toLong())

                if(it.type == 15){
                    // 含子项的类型
                    writer.name("datas");
                    writeBookmarks(writer,it.id);
                }else{
                    writer.name("url").value(it.url);
                    writer.name("value").value(it.value);
                }
                writer.endObject();
            }
            writer.endArray();
        }
    }

    /**
     * The default name is "liulanqi" joined with a timestamp. Names that are empty, or that come
     * out empty in the whitespace check, are refused. ".mbak" is added when missing, and the
     * export runs inside Pw.request.
     */
    fun showCreateBackupDialog(){
        val name = ParamNameUtils.join("liulanqi",DpUtils.formatTime(System.currentTimeMillis(),"yyyy-MM-dd_HHmmss"))

        DiaUtils.input(App.getString(R.string.创建备份),App.getString(R.string.名称),name) { td0 ->
            if (td0.isEmpty() || ParamNameUtils.lengthAfterReplace(" ",ConcatUtils.replace("\\s",td0,""),"") == 0 ) {
                App.toast(App.getString(R.string.名称不可为空));
            } else {
                Pw.request { exportBackup(if(td0.endsWith(".mbak")) td0 else ParamNameUtils.concat(td0,".mbak")) }
            }
        }
    }

    /**
     * When called on the main thread, the method starts itself again on a worker thread and
     * returns. A null archive path means nothing is saved, since createBackupArchive has already
     * shown the error.
     */
    fun exportBackup(name:String){
        if (DpUtils.isMainThread()) {
            App.runThread { exportBackup(name) }
            return
        }
        PageMg.showLoading(App.getString(R.string.打包中))
        createBackupArchive()?.let { path ->
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                val appC = App.context()
                val values = ContentValues().apply {
                    put(MediaStore.Downloads.DISPLAY_NAME, name)
                    put(MediaStore.Downloads.TITLE, name)
                    put(MediaStore.Downloads.RELATIVE_PATH, "Download/" + App.getString(R.string.app_model))
                }

                val uri = MediaStore.Downloads.EXTERNAL_CONTENT_URI
                val resolver = appC.getContentResolver()
                // insert can return null. In that case output stays null and the else branch
                // reports failure, giving the archive path and size.
                val insertUri = resolver.insert(uri, values)
                var input: FileInputStream? = null
                var output: OutputStream? = null
                var rr = "";
                try {
                    input = FileInputStream(File(path))
                    if (insertUri != null) {
                        output = resolver.openOutputStream(insertUri)
                    }
                    if (output != null) {

                        IOUtils.copy(input, output)

                        try {
                            input.close()
                            output.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                        rr = "已保存到 Download/" + App.getString(R.string.app_model) + "/" + name

                    } else {

                        try {
                            input.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        rr = """生成备份文件失败
$path
${FileUtils.formatSize(File(path).length())}

size:${File(path).length()}"""

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    try {
                        input?.close()
                        output?.close()
                    } catch (e1: IOException) {
                        e1.printStackTrace()
                    }
                    rr = """${"生成备份文件失败"}
$path
${FileUtils.formatSize(File(path).length())}

size:${File(path).length()}"""

                } catch (e: Throwable) {
                    // A Throwable that is not an Exception closes both streams and is thrown
                    // again, so the loading indicator is not hidden on that path.
                    try {
                        input?.close()
                        output?.close()
                    } catch (e1: IOException) {
                        e1.printStackTrace()
                    }
                    throw e
                }

                DiaUtils.showText(rr)
                Thread.sleep(500)
                j_2.j(path)
            }else{
                val targetPath = ParamNameUtils.concat(AppData.downloadPath,name)

                val targetFile = j_2.m(targetPath);
                val sourceFile = j_2.m(path);
                j_2.n(sourceFile,targetFile,null);

                DiaUtils.showText("已保存到 Download/" + App.getString(R.string.app_model) + "/" + name)
            }
        }

        PageMg.hideLoading()
    }

    /**
     * Also moves itself off the main thread. The archive is extracted into a timestamped cache
     * directory ending in "/", which the restore helpers rely on for their string-built paths.
     */
    fun importBackup(filepath:String){
        if (DpUtils.isMainThread()) {
            App.runThread {
                importBackup(filepath)
            }
            return
        }

        try {
            PageMg.showLoading();

            val bakPath = AppData.cachePath + System.currentTimeMillis() + "/"
            FileUtils.createDir(bakPath)
            androidx.compose.foundation.lazy.layout.j_2.L(j_2.m(filepath), j_2.m(bakPath));//解压到缓存目录

            val type = UrlUtils.getFileExt(filepath);
            // For mbak files, a bak folder means the legacy format and a bak2 folder the current
            // one. The bak folder is checked first. Any other extension is restored as nothing,
            // but the completion toast still appears.
            if(type == "mbak"){
                if (j_2.m(bakPath + "bak")?.isDirectory == true ){
                    //是旧版手机备份
                    restoreLegacyBak(bakPath)
                }else if(j_2.m(bakPath + "bak2")?.isDirectory == true ){
                    restoreBak2Data(bakPath)
                    DiaUtils.showText("替换数据完毕，配置项需要重启后生效！ 建议退出重新打开。")
                }else{
                    DiaUtils.showText("无法解析该备份包，或需要你安装最新的版本进行尝试。")
                }
            }else if(type == "mzip"){
                restoreMzipData(bakPath)
            }

            // 延迟 处理io线程数据未完全写入
            Thread.sleep(1000)
            // Removes the extracted copy once the restore has finished.
            FileUtils.delete(bakPath)
            PageMg.hideLoading()
            App.toast(App.getString(R.string.完成))
        }catch (e:Exception){
            e.printStackTrace()
            PageMg.hideLoading()
            DiaUtils.showText(App.getString(R.string.加载备份数据失败) + "\n" + e)
        }



    }
}
