/*
 * Backs up the browser's user data to a zip package and restores it again. On export,
 * showCreateBackupDialog asks for a name. exportBackup then moves to a background thread and calls
 * packBackupZip. That method dumps extensions, bookmarks, UA strings, home items, website
 * settings, ad-block rules, user scripts, extension groups, subscriptions and selected
 * shared-preference XML files into a temporary "bak2/" directory, and zips that directory. On
 * import, importBackup unzips into a timestamped cache directory and picks a restore path by file
 * extension and folder layout: restoreLegacyBak for "bak/", restoreFromDir for "bak2/", or
 * importMzipContents for ".mzip". Both restore paths share restoreJsonTables, so the file names
 * written during packing must match the ones read back.
 */
package cn.obsavan.apps.utils

import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.JsonReader
import android.util.JsonWriter
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.utils.ExtendUtils2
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
import cn.obsavan.toolutils.toInt
import cn.obsavan.utils.AssetUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UrlUtils
import cn.obsavan.utils.pw.Pw
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson
import com.blankj.utilcode.util.ZipUtils
import com.tugoubutu.liulanqi.R
import java.io.File
import java.io.FileInputStream
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.OutputStream
import java.math.BigDecimal
import java.math.RoundingMode
import org.apache.commons.io.IOUtils
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import org.litepal.LitePal

//备份：创建备份，导入备份
class BackupsFactory {

    /**
     * Proposes a default name of "liulanqi" followed by the current time in the yyyy-MM-dd_HHmmss
     * pattern, and lets the user edit it before exporting.
     */
    fun showCreateBackupDialog(){
        val dname = "liulanqi"+ DimenUtils.formatTime(
            System.currentTimeMillis(),
            "yyyy-MM-dd_HHmmss",
            false)
        DiaUtils.showInputWithText(
            title = App.getString(R.string.创建备份),
            message = App.getString(R.string.名称),
            defaultText = dname
        ){ td0 ->
            if(td0.isEmpty() || td0.replace(Regex("\\s"), "").replace(" ", "").isEmpty()){
                // Reached when the entered name is empty or only whitespace, for example three
                // spaces; in that case no backup is created.
                App.echo(App.getString(R.string.名称不可为空))
            } else {
                Pw.request {
                    // The ".mbak" suffix is added only when it is missing, so "mine" becomes
                    // "mine.mbak" and "mine.mbak" stays unchanged. importBackup later uses this
                    // extension to choose the legacy-or-bak2 restore branch.
                    exportBackup(if (td0.endsWith(".mbak")) td0 else "$td0.mbak")
                }
            }
        }
    }

    fun exportBackup(name:String){
        // Packing and copying block on file IO. So a call made on the main thread re-posts itself
        // to App's fixed thread and returns at once, and the real work happens in that second
        // call.
        if(DimenUtils.isMainThread()){
            App.runOnFixedThread{
                exportBackup(name)
            }
            return
        }
        PageMg.showLoading(App.getString(R.string.打包中))

        // Records whether the copy into the MediaStore entry finished. It decides between the
        // success message and the failure message with the file size.
        var send = false
        // A null path means packing failed; packBackupZip has already shown its own error dialog,
        // so nothing is saved here.
        val path = packBackupZip()
        path?.let {
            // On API 30 (R) and above the zip is written through MediaStore into the public
            // Downloads/liulanqi folder. Below that, the temp file is simply moved into
            // AppData.downloadPath.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R) {
                val contentResolver = App.getContext().contentResolver
                val contentUri: Uri = MediaStore.Downloads.EXTERNAL_CONTENT_URI
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                    put(MediaStore.MediaColumns.TITLE, name)
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/liulanqi")
                }

                // insert can return null. The output stream then stays null, send stays false, and
                // the failure branch reports the temp file instead.
                val uri = contentResolver.insert(contentUri, contentValues)
                // 备份文件的输入流
                var inputStream : FileInputStream? = null
                // 从ContentResolver获取的输出流
                var outputStream : OutputStream? = null

                try {
                    inputStream = FileInputStream(File(it))
                    outputStream = uri?.let { contentResolver.openOutputStream(it) }
                    if (outputStream != null) {
                        // Copies the whole temporary zip into the new Downloads entry; send is set
                        // only after the copy returns without throwing.
                        IOUtils.copy(inputStream, outputStream)
                        send = true
                    }
                } catch (e : Exception) {
                    e.printStackTrace()
                } finally {
                    // 关闭IO
                    try {
                        inputStream?.close()
                        outputStream?.close()
                    } catch (e1 : IOException) {
                        e1.printStackTrace()
                    }
                }

                if (send){
                    DiaUtils.showMessage("已保存到 Download/liulanqi/$name")
                } else {
                    val f = File(it)
                    val size  = f.length()
                    val sizestr = StringBuilder()
                    // Sizes use integer division by 1024 at each step, so they are truncated. For
                    // example, 5,000,000 bytes gives 4882 kb, which is at least 1024, so it
                    // becomes 4 and prints "4mb".
                    if(size<1024) sizestr.append(size).append("b")
                    else {
                        val ksize=size/1024L
                        if(ksize<1024){
                            sizestr.append(ksize).append("kb")
                        } else {
                            val msize = ksize/1024L
                            if(msize<1024) sizestr.append(msize).append("mb")
                            else {
                                // Only the gigabyte step is fractional, rounded HALF_UP to two
                                // decimals; for example, msize 1536 gives 1.5, printed as "1.5gb".
                                val gsize = msize/1024.0
                                val bisize = BigDecimal(gsize).setScale(2, RoundingMode.HALF_UP)
                                sizestr.append(bisize.toDouble()).append("gb")
                            }
                        }
                    }
                    DiaUtils.showMessage("生成备份文件失败\n$it\n${sizestr}\n\nsize:${File(it).length()}")
                }
                // Waits half a second, then removes the temporary zip whether the copy succeeded
                // or not, because the Downloads entry holds its own copy.
                Thread.sleep(500)
                FileUtils.delete(it)
            } else {
                // The destination is plain string concatenation of AppData.downloadPath and the
                // name, so downloadPath must already end with a separator. Because this is a move,
                // no separate delete is needed.
                FileUtils.move(FileUtils.getFileByPath(it), FileUtils.getFileByPath("${AppData.downloadPath}$name"), null)
                DiaUtils.showMessage("已保存到 Download/liulanqi/$name")
            }
        }

        // Runs after both branches and after a null path, so the loading indicator from the start
        // of the method is always taken down once packing returns.
        PageMg.hideLoading()
    }

    /**
     * Returns the absolute path of a temporary .mzip archive, or null on failure. Everything is
     * first written under AppData.tmpPath + hash + "/bak2/", whose layout (mkz/, bookmark.json,
     * ua.json, home.json, website.json, adblock/, script/, extend-group.json, extend-rss.json,
     * config/) is exactly what restoreFromDir reads.
     */
    fun packBackupZip(): String? {
        // The hash input includes the current millisecond time, so two exports give different temp
        // directories.
        val tmpsb = StringBuilder()
            .append(AppData.tmpPath)
            .append(DimenUtils.hash("1${System.currentTimeMillis()}"))
            .append("/bak2/")
        var d = File(tmpsb.toString())
        if(!d.exists()) d.mkdirs()
        else d.isDirectory
        try {
            val sbpm = StringBuilder()
                .append(tmpsb)
                .append("mkz/")
            // Each installed extension is packed into this mkz/ folder; restoreJsonTables installs
            // every file it finds here.
            d = File(sbpm.toString())
            if(!d.exists()) d.mkdirs()
            else d.isDirectory

            // mkz
            val list = LitePal.findAll(KuoZhanSql::class.java)
            // Each extension is packed in its own try, so one extension that fails to pack is
            // logged and skipped without aborting the whole backup.
            list.forEach {
                try {
                    ExtendUtils.packExtension(it,null,sbpm.toString(), true)
                } catch (e:Exception) {
                    e.printStackTrace()
                }
            }

            val olist = ArrayList<OItem>()

            // bookmark
            val sbjson = StringBuilder()
                .append(tmpsb)
                .append("bookmark.json")
            // Bookmarks are streamed with JsonWriter instead of being built in memory. Starting at
            // catalog 0 writes the top level, and folders recurse. The writer is flushed and
            // closed before zipping so the file is complete.
            val webWriter = FileWriter(sbjson.toString())
            val jsonWriter = JsonWriter(webWriter)
            writeBookmarks(jsonWriter, 0)
            jsonWriter.flush()
            jsonWriter.close()
            webWriter.close()

            // ua
            val uasql = LitePal.order("position asc").find(UaSql::class.java)
            uasql.forEach {
                olist.add(OItem(it.name, it.value))
            }
            val uajson = GsonUtils.toJson(olist)
            FileIOUtils.writeFileFromString("${tmpsb}ua.json",uajson)

            // home
            val homejson = JSONArray()
            // Home items are exported in ascending position order, so re-saving them in list order
            // on restore keeps their sequence.
            val home = LitePal.order("position asc").find(HomeItemSql::class.java)
            home.forEach {
                val ojson = JsonUtils.toJsonExcluding(it)
                homejson.put(JSONObject(ojson))
            }
            FileIOUtils.writeFileFromString("${tmpsb}home.json", homejson.toString())

            val webjson = JSONArray()
            val website = LitePal.findAll(WebsiteSql::class.java)
            website.forEach{
                val ojson = JsonUtils.toJsonExcluding(it)
                webjson.put(JSONObject(ojson))
            }
            FileIOUtils.writeFileFromString("${tmpsb}website.json", webjson.toString())

            val tmpadb = StringBuilder()
                .append(tmpsb)
                .append("adblock/")
            FileUtils.createOrExistsDir(tmpadb.toString())
            // The user's custom rule file is copied when present. It is not listed in qls.json, so
            // on restore it is just moved back into the ad-block folder as a plain file.
            val adbfile = File( AppData.adBlockPath+"custom.txt")
            if(adbfile.exists()){
                val ts = StringBuilder().append(tmpadb).append("custom.txt").toString()
                FileUtils.copy(adbfile, File(ts),null)
            }
            val qlist = LitePal.findAll(AdSql::class.java)
            val qlsjson = JSONArray()
            qlist.forEach {
                // The source file is looked up with the raw name, while the copy and the JSON
                // entry use the trimmed name. Rules whose file is missing are left out of both the
                // folder and qls.json.
                val fs = AppData.adBlockPath+it.name
                val f = File(fs)
                if(f.exists()){
                    val ts = StringBuilder().append(tmpadb).append(it.name.trim()).toString()
                    FileUtils.copy(f, File(ts),null)

                    val qtjson = JSONObject()
                    qtjson.put("name", it.name.trim())
                    qtjson.put("sign", it.sign.trim())
                    qtjson.put("stop", it.stop)
                    qtjson.put("upurl", it.upurl.trim())
                    qlsjson.put(qtjson)
                }
            }
            // qls.json carries the database fields (name, sign, stop, upurl) needed to recreate
            // the AdSql rows; the rule text itself lives in the copied files.
            FileIOUtils.writeFileFromString("${tmpadb}qls.json",qlsjson.toString())

            val usersb = StringBuilder()
                .append(tmpsb)
                .append("script/")
            LitePal.findAll(WebScriptSql::class.java).forEach {
                val rsb = StringBuilder().append(usersb).append(it.name).append(".user.js")
                // Files are named after the script, e.g. "a.user.js". If two scripts share the
                // name "a", the second one gets a hash of the name plus System.nanoTime() instead,
                // and the loop repeats until it finds an unused path.
                var usersbs = rsb.toString()
                // 文件名重复时改用散列名
                while (File(usersbs).exists()){
                    val uusersb = StringBuilder().append(usersb).append(DimenUtils.hash(it.name+System.nanoTime())).append(".user.js")
                    usersbs = uusersb.toString()
                }
                // The script text is rebuilt from the database record instead of being copied from
                // disk.
                val scon = ExtendUtils.buildUserScript(it)
                FileIOUtils.writeFileFromString(usersbs, scon)
            }

            // Each group is exported with its name, position and the list of its member
            // extensions. restoreFromDir reattaches members by sign only, because database ids
            // differ on another install.
            val group = LitePal.findAll(ExtendGroupSql::class.java)
            val groupjson = JSONArray()
            group.forEach {
                val data = JSONObject()
                data.put("name",it.name)
                data.put("position",it.position)
                data.putOpt("datas", buildExtendGroupJson(it.id))
                groupjson.put(data)
            }
            FileIOUtils.writeFileFromString("${tmpsb}extend-group.json", groupjson.toString())

            val rsslist = JSONArray()
            // Subscriptions are serialized whole with JsonUtils.toJsonExcluding and read back by
            // Gson as a list of ExtendRss.
            LitePal.order("position asc").find(ExtendRss::class.java).forEach {
                val gsonobj = JsonUtils.toJsonExcluding(it)
                val o = JSONObject(gsonobj)
                rsslist.put(o)
            }
            FileIOUtils.writeFileFromString("${tmpsb}extend-rss.json", rsslist.toString())

            val xright = JSONArray()

            val configdir = "${tmpsb}config/"
            FileUtils.createOrExistsDir(configdir)
            // Copies the raw SharedPreferences XML files of the five listed names from the app's
            // data directory; names without a file are skipped.
            val baseSharepDir = "${App.getContext().dataDir.absolutePath}/shared_prefs/"
            val sendxmls = listOf("setup",
                "webscript", "config", "con_reader", "config_extend")
            for (xmlName in sendxmls){
                val xmlpath = "$baseSharepDir$xmlName.xml"
                val xmlfile = File(xmlpath)
                if(xmlfile.exists()){
                    FileUtils.copy("$baseSharepDir$xmlName.xml", "${configdir}$xmlName.xml")
                }
            }

            // Pauses one second after the last write before zipping the directory.
            Thread.sleep(1_000L)

            // PACK ZIP
            val path = "${AppData.tmpPath}${DimenUtils.hash(
                tmpsb.toString() + "slfdjl"
            )}.mzip"
            // The archive path is a hash of the temp path plus a fixed suffix, with the .mzip
            // extension, placed directly in AppData.tmpPath. Zipping the bak2 directory gives the
            // unzipped package the "bak2" folder that importBackup checks for.
            ZipUtils.zipFile(
                tmpsb.toString(),
                path
            )
            Thread.sleep(500L)
            // Deletes the hashed parent of bak2, so the whole temporary tree goes and only the zip
            // remains.
            FileUtils.delete(File(tmpsb.toString()).parentFile)
            return path
        } catch (ex:Exception) {
            // Any failure while packing shows the failure dialog, removes the partial bak2
            // directory and returns null, so exportBackup saves nothing.
            ex.printStackTrace()
            DiaUtils.showMessage(App.getString(R.string.创建备份失败))
            AssetUtils.delete(tmpsb.toString())
            return null
        }
    }

    /**
     * Restores from a .mbak or .mzip file. Like exportBackup, a call on the main thread is
     * re-posted to the background thread first.
     */
    fun importBackup(filePath:String){
        if(DimenUtils.isMainThread()){
            App.runOnFixedThread{
                importBackup(filePath)
            }
            return
        }
        try {
            PageMg.showLoading()
            // Each import unzips into its own directory named by the current millisecond time
            // under AppData.tmpPath, which is deleted again at the end.
            val cacheDir = StringBuilder()
                .append(AppData.tmpPath)
                .append(System.currentTimeMillis())
                .append("/")
                .toString()
            AssetUtils.createDir(cacheDir)

            // The null keyword is passed for the filter, and every restore method then reads from
            // cacheDir by fixed relative paths.
            ZipUtils.unzipFileByKeyword(FileUtils.getFileByPath(filePath), FileUtils.getFileByPath(cacheDir),null)
            var txt = ""
            val extendName = UrlUtils.getExtension(filePath)
            // For .mbak, a "bak" folder selects the legacy restore, which shows no dialog. A
            // "bak2" folder selects a full replacing restore (cover = true). Neither folder means
            // the package can't be parsed. Any other extension restores nothing but still cleans
            // up and reports completion.
            if(extendName=="mbak") {
                if(FileUtils.isDir(FileUtils.getFileByPath("${cacheDir}bak"))){
                    restoreLegacyBak(cacheDir)

                } else {
                    if(FileUtils.isDir(FileUtils.getFileByPath("${cacheDir}bak2"))){
                        restoreFromDir(cacheDir, true)
                        txt = "替换数据完毕，配置项需要重启后生效！ 建议退出重新打开。"
                    } else {
                        txt = "无法解析该备份包，或需要你安装最新的版本进行尝试。"
                    }
                    DiaUtils.showMessage(txt)
                }
            } else if (extendName=="mzip") {
                importMzipContents(cacheDir)
            }

            // Waits a second before deleting the cache directory and reporting completion.
            Thread.sleep(1000)
            AssetUtils.delete(cacheDir)
            PageMg.hideLoading()
            App.echo(App.getString(R.string.完成))
        } catch (e:Exception) {
            e.printStackTrace()
            PageMg.hideLoading()
            DiaUtils.showMessage(App.getString(R.string.加载备份数据失败)+ "\n" + e)
        }
    }

    /**
     * Imports an "m/" package layout section by section: bookmark.html, light-site folders under
     * qm/qms, search engines from engs.json, home items from homes.json, and user scripts from
     * script/. Each section checks for its own file, so a package can contain any subset of them.
     */
    fun importMzipContents(base:String){
        val bookmarkhtml = "${base}m/bookmark.html"
        var ifl = false
        try {
            ifl = File(bookmarkhtml).exists()
        } catch (ignore:Exception) {
        }
        if(ifl) {
            val html = "${base}m/bookmark.html"
            var readhtml = false
            try {
                readhtml = File(html).exists()
            } catch (ignore:Exception) {
            }
            // Reads the whole file into a buffer sized by available() and decodes it with the
            // platform default charset.
            val hi = if(readhtml) {
                try {
                    val f = File(html)
                    FileInputStream(f).use { inputStream ->
                        val buffer = ByteArray(inputStream.available())
                        inputStream.read(buffer)
                        String(buffer)
                    }
                } catch (e:Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
            if(hi==null){
                DiaUtils.showMessage("解析书签失败")
            } else {
                val hbody = Jsoup.parse(hi).body()
                // The parsed HTML body is imported as bookmarks at catalog 0, the top level.
                DataUtils.importHtmlBookmarks(hbody, 0)
            }
        }

        // m/qm/qms
        val qmdir = "${base}m/qm/"
        val qmfile = File(qmdir)
        if(qmfile.listFiles()!=null){
            val qms = qmfile.listFiles()!!
            for (q in qms) {
                if (q.name=="qms"){
                    if(q.listFiles()!=null) {
                        val qqms = q.listFiles()!!
                        for(qqm in qqms) {
                            // Only entries passing this check are converted. Each one must hold a
                            // main.json, which is mapped into an EON description of type "轻站".
                            if(qqm.length()>5 && qqm.isDirectory){
                                var bp = qqm.absolutePath
                                if(!bp.endsWith("/")){
                                    bp = "$bp/"
                                }

                                try {
                                    val mstr = FileIOUtils.readFile2String("${bp}main.json")
                                    val mjo = JSONObject(mstr)
                                    val meo = EONObject()
                                    meo.put("类型", "轻站")
                                    meo.put("名称", AttrUtils.getStr(mjo, "name"))
                                    meo.put("标识", AttrUtils.getStr(mjo, "sign"))
                                    meo.put("版本", AttrUtils.getInt(mjo, "version"))

                                    val oname = AttrUtils.getStr(mjo, "name")
                                    if(oname.isNotEmpty()){
                                        // The icon is text-based: "t:" plus the first character of
                                        // the name plus DimenUtils.randomColor(); for a name
                                        // "Demo" it starts with "t:D". With an empty name no icon
                                        // is set, and sql.img later falls back to "".
                                        val first = oname.substring(0,1)
                                        meo.put("图标", "t:$first${DimenUtils.randomColor()}")
                                    }

                                    //轻站
                                    val qzeo = EONObject()
                                    // Page names become paths under view/ with a .mk suffix, e.g.
                                    // home "index" gives "view/index.mk"; blank values are left
                                    // out.
                                    val home = AttrUtils.getStr(mjo, "home")
                                    if(home.trim().isNotEmpty()) {
                                        qzeo.put("主页", "view/$home.mk")
                                    }
                                    val search = AttrUtils.getStr(mjo, "search")
                                    if(search.trim().isNotEmpty()) {
                                        qzeo.put("搜索页", "view/$search.mk")
                                    }
                                    qzeo.put("地址补全", AttrUtils.getValue(mjo, "baseUrl", false,0))
                                    meo.put("轻站", qzeo)

                                    //常量
                                    val valeo = EONObject()
                                    // Every key of the "val" object is copied as a string, and the
                                    // 常量 entry is added only when at least one key exists.
                                    val valjo = AttrUtils.getObject(mjo, "val", JSONObject())
                                    val vkeys = valjo.keys()
                                    while (vkeys.hasNext()){
                                        val k = vkeys.next()
                                        val v = AttrUtils.getStr(valjo,k)
                                        valeo.put(k, v)
                                    }
                                    if(valeo.getDatas().size>0) {
                                        meo.put("常量", valeo)
                                    }

                                    // The database record mirrors the EON fields. Type 1 is used
                                    // for these light-site extensions, and the install time is
                                    // now.
                                    val sql = KuoZhanSql()
                                    sql.type = 1
                                    sql.azTime = System.currentTimeMillis()

                                    sql.name = meo.getStr("名称")!!
                                    sql.sign = meo.getStr("标识")!!
                                    sql.version = meo.get("版本")!!.toInt()
                                    sql.img = meo.getStr("图标")?:""
                                    sql.type = 1

                                    // When checkInstalled passes a record to the callback, it is
                                    // saved first so it has an id. The site folder is then copied
                                    // into that id's extension path, and main.eon is written
                                    // beside it.
                                    ExtendUtils.checkInstalled(sql, false) { save, _ ->
                                        save?.let {
                                            it.save()
                                            val dir = AppData.getExtendPath2(it.id)
                                            FileUtils.copy(bp, dir)
                                            FileIOUtils.writeFileFromString("${dir}main.eon", meo.toString())
                                        }
                                    }
                                } catch (ignore:Exception) {
                                    // A broken light-site folder is logged and skipped, and the
                                    // loop goes on with the next one.
                                    ignore.printStackTrace()
                                }
                            }
                        }
                    }
                }
            }
        }
        // 搜索引擎 engs.json
        val engpath = "${base}m/engs.json"
        var enge = false
        try {
            enge = File(engpath).exists()
        } catch (ignore:Exception) {
        }
        if(enge) {
            try {
                val engpathValue = "${base}m/engs.json"
                var enf = false
                try {
                    enf = File(engpathValue).exists()
                } catch (ignore:Exception) {
                }
                val engjstr = if(enf) {
                    try {
                        val f = File(engpathValue)
                        FileInputStream(f).use { inputStream ->
                            val buffer = ByteArray(inputStream.available())
                            inputStream.read(buffer)
                            String(buffer)
                        }
                    } catch (e:Exception) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }
                // Each array element is passed as a JSON string to installSearchEngine without
                // overwrite and with an empty callback. A failing engine is logged while the rest
                // continue.
                val engs = JSONArray(engjstr?:"")
                for (i in 0 until engs.length()) {
                    try {
                        val engobj = engs.get(i).toString()
                        installSearchEngine(engobj,false){

                        }
                    } catch (e:Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e:Exception) {
                e.printStackTrace()
            }
        }


        // 主页 homes.json
        val homepath = "${base}m/homes.json"
        var home = false
        try {
            home = File(homepath).exists()
        } catch (ignore:Exception) {
        }
        if(home) {
            try {
                val homepathValue = "${base}m/homes.json"
                var hi = false
                try {
                    hi = File(homepathValue).exists()
                } catch (ignore:Exception) {
                }
                val hjstr = if(hi) {
                    try {
                        val f = File(homepathValue)
                        FileInputStream(f).use { inputStream ->
                            val buffer = ByteArray(inputStream.available())
                            inputStream.read(buffer)
                            String(buffer)
                        }
                    } catch (e:Exception) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }
                val homes = JSONArray(hjstr?:"")
                for (i in 0 until homes.length()) {
                    try {
                        val homeobj = homes.get(i).toString()
                        // Home items are deserialized straight into HomeItemSql. One is saved only
                        // when no row has the same name and url, so importing the same package
                        // twice adds nothing the second time.
                        val home = Gson().fromJson(
                            homeobj, HomeItemSql::class.java
                        )
                        val count = LitePal.where(
                            "name=? and url=?",
                            home.name, home.url
                        )
                            .count(HomeItemSql::class.java)
                        if (count==0) {
                            home.save()
                        }
                    } catch (e:Exception){
                        e.printStackTrace()
                    }
                }
            } catch (e:Exception) {
                e.printStackTrace()
            }
        }

        // m/script
        val scriptDir = "${base}m/script"
        var exist = false
        try {
            exist = File(scriptDir).exists()
        } catch (ignore:Exception) {
        }
        // Scripts are the last section, so returning here skips nothing else.
        if(!exist) return
        try {
            val npath = "${base}m/script"
            val array = File(npath).listFiles() ?: return
            array.forEach { file ->
                val c = FileIOUtils.readFile2String(file)
                // Each script file is installed with route.installJs. Its header is then parsed
                // again to find a stored script with the same non-blank name.
                route.installJs(c, null)

                try {
                    ExtendUtils.parseUserScriptHeader(FileIOUtils.readFile2String(file)) { str, js ->
                        val findsql = if (js.name.trim().isNotEmpty()) {
                            LitePal.where("name=?", js.name)
                                .findFirst(WebScriptSql::class.java)
                        } else null

                        // When a stored script matches, the parsed script takes its sign and id,
                        // and the file content is written to the parsed script's file path.
                        findsql?.let { sql ->
                            js.sign = sql.sign
                            js.assignBaseObjId(sql.id.toInt())
                            js.id = sql.id
                            FileIOUtils.writeFileFromString(js.filePath, str)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    App.toast("导入脚本失败")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            DiaUtils.showMessage("导入脚本失败")
        }

    }

    /**
     * Restores a "bak2" package. With cover true, each table is cleared before its section is
     * loaded. Extensions from mkz/ are installed in restoreJsonTables before the group section
     * runs, because groups find their members by sign in the KuoZhanSql table.
     */
    fun restoreFromDir(cacheDir: String, cover: Boolean) {
        val base = cacheDir+"bak2/"
        // 配置项
        try {
            val baseSharepDir = "${App.getContext().dataDir.absolutePath}/shared_prefs/"
            val dir = File("${base}config/")
            val files = dir.listFiles()
            // Each exported XML file overwrites the app's shared_prefs file of the same name.
            // importBackup's message afterwards says that settings take effect only after a
            // restart.
            files?.let { list ->
                list.forEach {
                    val xmlpath = "$baseSharepDir${it.name}"
                    FileUtils.copy(it, File(xmlpath))
                }
            }
        } catch (e:Exception) {
            e.printStackTrace()
        }
        restoreJsonTables(base, cover)

        // BOOKMARK
        if(cover){
            // Under cover, all bookmarks are removed before the file is read; readBookmarks then
            // rebuilds the tree from catalog 0.
            LitePal.deleteAll(Bookmark::class.java)
        }
        val bookmarkJsonPath = "${base}bookmark.json"
        val f = File(bookmarkJsonPath)
        if(f.exists()){
            try {
                val bj = "${base}bookmark.json"
                val reader = FileReader(bj)
                val jsonReader = JsonReader(reader)
                try {
                    readBookmarks(jsonReader,0)
                } finally {
                    jsonReader.close()
                    reader.close()
                }
            } catch (e:Exception) {
                // Bookmarks saved before a parse error remain; only the dialog reports the
                // failure.
                DiaUtils.showMessage("解析书签失败")
            }
        }


        // PLUS脚本
        if(cover){
            // Under cover, both the script table and the script folder are wiped and the folder is
            // recreated empty, so only the scripts from the package remain.
            LitePal.deleteAll(WebScriptSql::class.java)
            AssetUtils.delete(AppData.webScriptPath)
            FileUtils.createOrExistsDir(AppData.webScriptPath)
        }
        val userScriptDir = "${base}script"
        val scf = File(userScriptDir)
        if(scf.isDirectory) {
            try {
                val npath = "${base}script"
                File(npath).listFiles()?.forEach {
                    route.installJs(FileIOUtils.readFile2String(it), null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                DiaUtils.showMessage("解析文件失败")
            }
        }

        // 扩展分组
        if(cover){
            LitePal.deleteAll(ExtendGroupSql::class.java)
        }
        val eg = "${base}extend-group.json"
        val eglf = File(eg)
        if(eglf.exists()){
            try {
                val egr = FileIOUtils.readFile2String(eglf)
                val rr = JSONArray(egr)
                for (i in 0 until rr.length()) {
                    val group = rr.getJSONObject(i)
                    val exsql = ExtendGroupSql()
                    exsql.name = group.getString("name")
                    exsql.position = group.getInt("position")
                    // The group is saved before its members are processed so that exsql.id exists
                    // to assign to them.
                    exsql.save()
                    val datas = group.getJSONArray("datas")
                    for (j in 0 until datas.length()){
                        val data = datas.getJSONObject(j)
                        val name = data.getString("name")
                        val sign = data.getString("sign")
                        // Members are matched by sign. An extension not present on this device is
                        // skipped, and its group is still created.
                        val kuo = LitePal.where("sign=?", sign)
                            .findFirst(KuoZhanSql::class.java)
                        if (kuo!=null) {
                            kuo.groupId = exsql.id
                            kuo.save()
                        }
                    }
                }
            } catch (e:Exception) {
                DiaUtils.showMessage("读取分组失败")
                e.printStackTrace()
            }
        }

        //extend-rss.json 扩展订阅
        val rss = "${base}extend-rss.json"
        val rssf = File(rss)
        if(rssf.exists()) {
            try {
                val rssj = FileIOUtils.readFile2String("${base}extend-rss.json")
                val type = GsonUtils.getListType(ExtendRss::class.java)
                val rl = GsonUtils.getGson().fromJson<List<ExtendRss>>(rssj, type)
                // Existing subscriptions are removed only after the file has parsed, so under
                // cover a malformed file leaves the current ones in place. An absent file under
                // cover clears them.
                if(cover) {
                    LitePal.deleteAll(ExtendRss::class.java)
                }
                rl.forEach { rs ->
                    rs.save()
                }
            } catch (e:Exception) {
                e.printStackTrace()
                DiaUtils.showMessage("读取订阅失败")
            }
        } else if(cover) {
            LitePal.deleteAll(ExtendRss::class.java)
        }

        // ADBLOCK
        if(cover){
            // Under cover, the AdSql rows and the whole ad-block folder are reset before the
            // package files are moved in.
            LitePal.deleteAll(AdSql::class.java)
            AssetUtils.delete(AppData.adBlockPath)
            FileUtils.createOrExistsDir(AppData.adBlockPath)
        }
        val adbdir = "${base}adblock/"
        val adbfiles = File(adbdir).listFiles()
        adbfiles?.let { list ->
            list.forEach {
                // qls.json recreates AdSql rows with uptime set to now. Every other file,
                // including custom.txt, is moved into the ad-block folder under its own name.
                if(it.name=="qls.json"){
                    try {
                        val ql = FileIOUtils.readFile2String(it)
                        val qlr = JSONArray(ql)
                        for (i in 0 until qlr.length()) {
                            val q = qlr.getJSONObject(i)
                            val qs = AdSql()
                            qs.name = q.getString("name")
                            qs.sign = q.getString("sign")
                            qs.stop = q.getBoolean("stop")
                            qs.upurl = q.getString("upurl")
                            qs.uptime = System.currentTimeMillis()
                            qs.save()
                        }
                    } catch (e:Exception) {
                        e.printStackTrace()
                        App.echo( "导入广告规则失败" )
                    }
                } else {
                    val toPath = AppData.adBlockPath+it.name
                    FileUtils.move(it, File(toPath))
                }
            }
        }
        // Called after the rule files have been replaced, so the ad manager picks up the restored
        // set.
        AdManager.resetAdFiles()
    }

    /**
     * Restores the older "bak" layout: bookmarks from bookmark.html, then the shared JSON tables.
     * It always passes cover = true, so UA, website and home tables are replaced.
     */
    fun restoreLegacyBak(cacheDir: String) {
        val base =cacheDir+"bak/"

        //书签 bookmark.html
        try {
            val html = FileIOUtils.readFile2String("${base}bookmark.html")
            DataUtils.importHtml(html)
        } catch (e:Exception) {
            e.printStackTrace()
        }
        restoreJsonTables(base, true)

    }

    /**
     * Shared by both .mbak formats. It installs every file in mkz/, then loads ua.json,
     * website.json and home.json, clearing each table first when cover is true.
     */
    fun restoreJsonTables(base: String, cover: Boolean) {
        // MKZ
        val mkzf = File("${base}mkz")
        if(mkzf.isDirectory){
            val pfiles = File("${base}mkz").listFiles()
            pfiles?.let { plist->
                plist.forEach {
                    try {
                        ExtendUtils.installMkzFile(it, false){}
                    } catch (e:Exception) {
                        e.printStackTrace()
                        App.toast("导入扩展失败")
                    }
                }
            }
        }
        // ua.json
        val ua = File("${base}ua.json")
        if(ua.exists()){
            try {
                val jr = FileIOUtils.readFile2String("${base}ua.json")
                // The UA table is cleared only after the list has parsed, and each OItem becomes
                // UaSql(it.a, it.v).
                val uas = GsonUtils.fromJson<List<OItem>>(jr, GsonUtils.getListType(OItem::class.java))
                if(cover){
                    LitePal.deleteAll(UaSql::class.java)
                }
                uas.forEach {
                    val sql = UaSql(it.a, it.v)
                    sql.save()
                }
            } catch (e:Exception) {
                e.printStackTrace()
                DiaUtils.showMessage("读取UA失败")
            }
        }
        // website.json
        val webf = File("${base}website.json")
        if(webf.exists()){
            try {
                if(cover){
                    LitePal.deleteAll(WebsiteSql::class.java)
                }
                val wstr = FileIOUtils.readFile2String("${base}website.json")
                val olist = GsonUtils.fromJson<List<WebsiteSql>>(wstr, GsonUtils.getListType(WebsiteSql::class.java))
                olist.forEach {
                    // An imported website whose host already exists reuses that row's id, so save
                    // updates it instead of inserting a duplicate. For example, an existing row
                    // for "example.com" is overwritten. Under cover the table was just emptied, so
                    // every entry is inserted.
                    val s = LitePal.where("host=?", it.host)
                        .findFirst(WebsiteSql::class.java)
                    if(s!=null){
                        it.assignBaseObjId(s.id.toInt())
                    }
                    it.save()
                }
            } catch (e:Exception) {
                e.printStackTrace()
            }
        }
        //主页
        val homef = File("${base}home.json")
        if(homef.exists()){
            // Here the clear happens outside the try, before parsing, so under cover the home
            // table is emptied even if home.json later fails to parse.
            if(cover){
                LitePal.deleteAll(HomeItemSql::class.java)
            }
            try {
                val hstr = FileIOUtils.readFile2String("${base}home.json")
                val olist = GsonUtils.fromJson<List<HomeItemSql>>(hstr, GsonUtils.getListType(HomeItemSql::class.java))
                olist.forEach {
                    it.save()
                }
            } catch (e:Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Lists the extensions whose groupId equals the given group. Only name, sign and author are
     * written, and restoreFromDir uses just the sign to relink them.
     */
    fun buildExtendGroupJson(groupid: Long):JSONArray{
        val datas = JSONArray()

        LitePal.select("name","id","sign","author")
            .where("groupId=$groupid")
            .find(KuoZhanSql::class.java).forEach {
                val d = JSONObject()
                d.put("name",it.name)
                d.put("sign",it.sign)
                d.put("author",it.author)
                datas.put(d)
            }

        return datas
    }

    /**
     * Writes bookmarks depth first as a JSON array. Type 15 entries are folders: instead of url
     * and value they get a "datas" array built recursively from bookmarks whose catalog is the
     * folder's id. The "datas" key is written after name, type, img and position, which
     * readBookmarks relies on.
     */
    fun writeBookmarks(writer: JsonWriter, catalog:Long){
        // 开始写数组
        writer.beginArray()

        val blist = LitePal.where("catalog=$catalog")
            .order("position asc").find(Bookmark::class.java)
        blist.forEach { b ->
            writer.beginObject()
            writer.name("name").value(b.name)
            writer.name("type").value(b.type)
            writer.name("img").value(b.img)
            writer.name("position").value(b.position)
            if(b.type==15) {
                writer.name("datas")
                writeBookmarks(writer, b.id)
            }else{
                writer.name("url").value(b.url)
                writer.name("value").value(b.value)
            }
            writer.endObject()
        }
        writer.endArray()
    }

    /**
     * Reads the array written by writeBookmarks and saves each entry under the given catalog. The
     * JsonReader is named writer here.
     */
    fun readBookmarks(writer: JsonReader, catalog:Long){
        // 读取数组
        writer.beginArray()
        while (writer.hasNext()){
            // 开始读取对象
            writer.beginObject()
            val b = Bookmark()
            while (writer.hasNext()){
                b.catalog = catalog.toInt()
                // Keys not listed in this when are not handled by any branch.
                when (writer.nextName()) {
                    "type" -> b.type = writer.nextInt()
                    "img" -> b.img = writer.nextString()
                    "name" -> b.name = writer.nextString()
                    "url" -> b.url = writer.nextString()
                    "value" -> b.value = writer.nextString()
                    "position" -> b.position = writer.nextInt()
                    "datas" -> {
                        // On "datas" the folder is saved first so b.id exists and can serve as the
                        // children's catalog. Because "datas" follows the other fields, the folder
                        // already has its name, type and position at that point. The later save at
                        // the end of the object updates the same row.
                        b.save()
                        readBookmarks(writer, b.id)
                    }
                }
            }
            b.save()
            // 结束读取对象
            writer.endObject()
        }
        // 结束读取数组
        writer.endArray()
    }


    /**
     * Builds a type-5 search-engine extension from a JSON object. Its "value" field is a JSON
     * string holding an array of engine entries. After the install check, it writes main.eon into
     * the extension folder and calls back with the saved record.
     */
    fun installSearchEngine(
        str: String,
        overwrite: Boolean,
        callback:(KuoZhanSql)->Unit,
    ) {
        val eo = JSONObject(str)
        // A missing or null "name" aborts with an exception, which importMzipContents catches per
        // engine.
        if(eo.isNull("name")){
            throw Exception("引擎无效")
        }

        val sql = KuoZhanSql()
        sql.type = 5
        // The position is the current number of type-5 extensions, so the new engine goes at the
        // end; with 3 engines installed it gets position 3.
        sql.position = LitePal.where("type=5")
            .count(KuoZhanSql::class.java)

        val meo = EONObject()
        sql.name = eo.getString("name")

        val ea = EONArray()
        val vab = JSONArray(AttrUtils.getStr(eo, "value"))
        for (j in 0 until vab.length()){
            val ei = vab.getJSONObject(j)
            val t = AttrUtils.getStr(ei, "type")
            // Only entries with an empty type or type "u" become web entries with name and
            // address; every other type is dropped from the EON array.
            if(t.isEmpty() || t=="u"){
                val ea1 = EONObject()
                ea1.put("名称", ei.getString("name"))
                ea1.put("地址", ei.getString("data"))
                ea1.put("类型", "网页")
                ea.put(ea1)
            }
        }
        meo.put("搜索引擎", ea)
        meo.put("类型", "搜索引擎")
        meo.put("名称", sql.name)

        if(sql.img.isEmpty()){
            sql.createColorIcon()
        }

        // The sign is computed from the prepared record and is what checkInstalled receives along
        // with the overwrite flag.
        sql.sign = ExtendUtils2.INSTANCE.getKuoZhanSign(sql)
        ExtendUtils.checkInstalled(sql, overwrite) { save,_ ->
            save?.let {
                save.save()
                // A save that leaves id at 0 aborts with an exception, because the extension
                // folder is keyed by id.
                if(save.id==0L) {
                    throw Exception("保存数据库时失效")
                }
                val eodir = AppData.getExtendPath2(save.id)
                if(save.id!=0L) {
                    val d: File = File(eodir)
                    if (d.exists() && d.isDirectory) {
                        val files: Array<File> = d.listFiles()
                        for (f in files) {
                            // Clears the extension folder of everything except a "data"
                            // subdirectory, so stored extension data survives a reinstall while
                            // old definition files are removed.
                            if (f.isDirectory && f.name=="data") continue
                            FileUtils.delete(f)
                        }
                    }
                }
                FileIOUtils.writeFileFromString("${eodir}main.eon", meo.toString())

                // The callback runs only after main.eon is written, and only when checkInstalled
                // handed over a record to save.
                callback(save)
            }
        }
    }
}
