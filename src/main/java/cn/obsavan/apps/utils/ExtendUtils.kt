/*
 * Installs, packs, exports and shares extensions and user scripts, and keeps the LitePal rows
 * (KuoZhanSql, HomeItemSql, WebScriptSql, AdSql) in step with each extension's folder from
 * AppData.getExtendPath2(id). The install entry points for URLs, file: paths, share codes, .mkz
 * archives and EON text end in installFromDir or installM2Qm. Archives and EON text are first
 * unpacked into a fresh temp folder. installFromDir reads main.eon into a KuoZhanSql,
 * checkInstalled matches an existing row by sign so its id is reused, and moveExtensionFiles
 * replaces the folder and syncs the "qm:<id>" home item. The reverse path turns a folder into an
 * EON array (packEon, packShort) or a zip (packExtension, shareExtensions), while the user-script
 * helpers parse and rebuild "// @key value" headers.
 */
package cn.obsavan.apps.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.WebScriptConfig
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.eon.eonobj.EonK2V
import cn.obsavan.apps.extend.eon.eonobj.EonStrObj
import cn.obsavan.apps.extend.qm2.QItem
import cn.obsavan.apps.extend.utils.ExtendUtils2
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.luyou.net.DownloadTaskListener
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.page.web.script.WebScriptItem
import cn.obsavan.utils.AssetUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.isEmpty
import cn.obsavan.toolutils.substringAfter
import cn.obsavan.toolutils.substringAfterLast
import cn.obsavan.toolutils.substringBefore
import cn.obsavan.toolutils.substringBetween
import cn.obsavan.toolutils.toInt

import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ZipUtils
import com.google.gson.Gson
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.Util
import com.tugoubutu.liulanqi.R

import java.io.File
import java.io.FileOutputStream
import java.util.regex.Pattern
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream


import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject
import org.litepal.LitePal

//扩展脚本管理
object ExtendUtils {

    /**
     * 安装成功后的提示，轻站询问是否打开
     */
    fun stateTips(sql: KuoZhanSql) {
        // Type 1 is what installFromDir assigns for "轻站", so only those rows ask to be opened. The
        // dialog passes 0 for the confirm button, which loads the same "qm:<id>" URL that
        // moveExtensionFiles stores on the home item.
        if (sql.type == 1) {
            DiaUtils.text(null, App.getString2(R.string.安装成功打开提示), App.getString2(R.string.确定), App.getString2(R.string.取消)) {
                if (it == 0) Mg.load("qm:" + sql.id)
            }
        } else {
            // Every other type only gets an echo, with no prompt.
            App.echo("安装成功")
        }
    }

    /**
     * 编辑区 --> 展现区 --> 轻站项目
     */
    fun unpackEonArray(array: EONArray, strPath: String): Boolean {
        // Adds a trailing slash so child names can be joined directly. For example, "tmp/x"
        // becomes "tmp/x/", and an entry named "main.eon" is written to "tmp/x/main.eon". Nested
        // folders are created by the recursive call for each subfolder.
        val path = if (strPath.endsWith("/")) strPath else "$strPath/"
        val fp = File(strPath)
        if(!fp.exists()){
            // 文件夹不存在
            fp.mkdirs();
        }else if(!fp.isDirectory){

        }

        // An element is either an EonK2V whose value is an EONArray (a subfolder named by its
        // name) or an EONObject holding "a" (the file name) and "v" (the content). This is the
        // shape dirToEonArray produces. Elements of any other kind are skipped.
        array.datas.forEach {
            if( it is EonK2V && it.value is EONArray){
                // 子文件夹
                val subPath = path + it.name
                // isInsideDir rejects names such as "../x" that resolve outside the current
                // folder, so the unpacked tree can only be written under strPath.
                if (isInsideDir(path, subPath))
                    unpackEonArray( it.value as EONArray, subPath )
            }else if(it is EONObject){
                val a = it.get("a")
                // An object missing "a" or "v" is skipped without notice, and so is a target that
                // escapes the folder.
                if(a!=null ){
                    val v = it.getEONObj("v")
                    val target = path + a
                    if(v!=null && isInsideDir(path, target))
                        FileIOUtils.writeFileFromString(target,v.toString())
                }
            }
        }
        // The result is true in every case, so skipped or rejected entries are never reported to
        // the caller.
        return true
    }

    /**
     * Compares canonical paths, which resolve ".." and symlinks, and requires a separator right
     * after the base. So "/a/bc" does not count as inside "/a/b", and the base folder itself is
     * not inside itself either.
     */
    private fun isInsideDir(base: String, child: String): Boolean {
        val basePath = File(base).canonicalPath
        val childPath = File(child).canonicalPath
        return childPath.startsWith(basePath + File.separator)
    }

    /**
     * When the adblock plugin is not marked installed, the user is asked first. Confirming (button
     * 0) turns the enabled flag on, and the callback receives whether the user confirmed. When the
     * plugin is already installed, it is enabled and reports true without a dialog.
     */
    fun requireAdblock(callback: (Boolean) -> Unit) {
        if (!AppConfigUtils.adblockInstalled) {
            DiaUtils.text(null, App.getString2(R.string.未安装广告过滤插件提示), App.getString2(R.string.安装), App.getString2(R.string.取消)) {
                if (it == 0) AppConfigUtils.setAdblockEnabled(true)
                callback(it == 0)
            }
        } else {
            AppConfigUtils.setAdblockEnabled(true)
            callback(true)
        }
    }

    /**
     * There are three cases. Already enabled reports true at once. Not installed defers to
     * requireAdblock. Installed but disabled asks before enabling. In both dialog cases the
     * callback runs only after the user answers.
     */
    fun checkAdblockEnabled(callback: (Boolean) -> Unit) {
        if (AppConfigUtils.adblockEnabled) {
            callback(true)

        } else {
            if (!AppConfigUtils.adblockInstalled) {
                requireAdblock(callback)
            } else {
                DiaUtils.text(null, App.getString2(R.string.未启用广告过滤插件提示), App.getString2(R.string.启用), App.getString2(R.string.取消)) {
                    if (it == 0) AppConfigUtils.setAdblockEnabled(true)
                    callback(it == 0)
                }
            }
        }
    }

    /**
     * 导出扩展压缩包
     *
     * @param sql 扩展
     * @param fileName 压缩文件名
     * @param dirPath 压缩文件存储的文件夹路径
     * @param includeData 是否包含data文件夹
     *
     * @return 压缩文件
     */
    fun packExtension(sql: KuoZhanSql, fileName: String?, dirPath: String?, includeData: Boolean): File {
        // The archive path is dirPath (or the temp path) joined directly with the file name.
        // Without a name, it uses sql.sign, or an MD5 of "qm" plus the current millis when the
        // sign is empty. Because the parts are concatenated, dirPath must end with a separator;
        // shareExtensions passes a tempPath ending in '/'.
        val path = "${dirPath ?: AppData.tmpPath}${fileName ?: sql.sign.ifEmpty { DimenUtils.getMd5("qm${System.currentTimeMillis()}") } }"

        if(dirPath!=null){
            val fp = File(dirPath)
            if(!fp.exists()){
                // 文件夹不存在
                fp.mkdirs();
            }else if(!fp.isDirectory){

            }
        }

        // Collects the top-level entries of the extension folder. "cache" folders are always left
        // out, and "data" folders are left out unless includeData is true. A missing folder yields
        // an archive with no entries.
        val extPath = AppData.getExtendPath2(sql.id)
        val fromPaths: MutableList<String> = ArrayList()
        run {
            val file = File(extPath)
            if (file.isDirectory) {
                val files = file.listFiles()
                if (files != null) {
                    for (f in files) {
                        if (f.isDirectory && f.name == "cache") {
                        } else if (!includeData && f.isDirectory && f.name == "data") {
                        } else {
                            fromPaths.add(f.absolutePath)
                        }
                    }
                }
            }
        }

        val toPath = path
        // The stream is finished and closed in finally even when zipInto throws, so the output
        // file is released before any delete.
        val toZipFile = ZipOutputStream(FileOutputStream(toPath))
        var read = true
        try {
            for (fromPath in fromPaths) {
                // Each top-level entry is added with an empty rootPath, so archive names look like
                // "main.eon" or "sub/x.eon" without the extension folder's own name. The loop
                // stops at the first file that cannot be read.
                if(!zipInto(FileUtils.getFileByPath(fromPath), "", toZipFile, null)) {
                    read = false
                    break
                }
            }
        } finally {
            toZipFile.finish()
            toZipFile.close()
        }
        // An unreadable file leaves no archive, which the callers take as a failed pack.
        if (!read) FileUtils.delete(toPath)
        // A File is returned even after the delete, so callers must check exists(), as
        // shareExtensions does.
        return File(toPath)

    }
    // Adds src (a file, or a folder with all it holds) to zos under rootPath; false when a file can't be read.
    private fun zipInto(src: File, rootPath: String, zos: ZipOutputStream, comment: String?): Boolean {
        // A source that no longer exists counts as success, so it does not abort the whole pack.
        if (!src.exists()) return true
        // For example, rootPath "sub" and file "a.eon" give the entry name "sub" + File.separator
        // + "a.eon".
        val path = if (rootPath.isBlank()) src.name else rootPath + File.separator + src.name
        if (src.isDirectory) {
            val files = src.listFiles()
            // Empty folders get an explicit entry ending in "/" so they come back on extraction. A
            // folder whose listing returns null is handled the same way.
            if (files.isNullOrEmpty()) {
                zos.putNextEntry(ZipEntry("$path/").apply { this.comment = comment })
                zos.closeEntry()
            } else for (f in files) if (!zipInto(f, path, zos, comment)) return false
        } else {
            try {
                // Any exception while opening this entry or copying the file becomes a false
                // result, which makes packExtension stop and delete the archive.
                zos.putNextEntry(ZipEntry(path).apply { this.comment = comment })
                src.inputStream().use { it.copyTo(zos) }
                zos.closeEntry()
            } catch (e: Exception) {
                return false
            }
        }
        return true
    }

    /**
     * 扩展文件移动
     * 将传入的文件位置转移到 AppData.getExtendPath2(sql.id)
     *
     * @param sql 扩展
     * @param fromPath 需要移入的文件夹（绝对路径）
     * @param addToHome 是否添加到主页
     * @param isRetry 是否为按标识查找到已有扩展后的重试
     */
    fun moveExtensionFiles(sql: KuoZhanSql, fromPath: String, addToHome: Boolean, isRetry: Boolean) {
        // An id of 0 means no existing row was matched by checkInstalled. The row is saved first
        // so it gets the id that names its folder.
        if (sql.id == 0L) {
            sql.save()
            // If saving still leaves id 0, the row with the same sign is looked up and the move is
            // retried once with it. isRetry makes a second failure throw instead of recursing
            // again.
            if (sql.id == 0L) {
                if (isRetry) {
                    throw java.lang.Exception("安装扩展失败 无法导入数据库${sql.name}")
                }
                val sql1 = LitePal.where("sign=?", sql.sign).findFirst(KuoZhanSql::class.java)
                    ?: throw java.lang.Exception("安装扩展失败 无法导入数据库")
                moveExtensionFiles(sql1, fromPath, addToHome, true)
                return
            }
        } else {
            // For an existing row, the old folder is cleared except for "data". Stored extension
            // data therefore survives a reinstall while code and config files are replaced.
            val extPath = AppData.getExtendPath2(sql.id)
            val file = File(extPath)
            if (file.exists() && file.isDirectory) {
                val files = file.listFiles()
                for (f in files) {
                    if (f.isDirectory && f.name == "data") {
                    } else {
                        FileUtils.delete(f)
                    }
                }
            }
        }
        // The target folder is created before the move when it is missing.
        val toPath = AppData.getExtendPath2(sql.id)
        val file = File(toPath)
        if(!file.exists()){
            // 文件夹不存在
            file.mkdirs()
        }else if(!file.isDirectory){

        }

        // If the move fails, the row is deleted and the exception message states that the old
        // start files are gone but stored data remains.
        if(!FileUtils.move(FileUtils.getFileByPath(fromPath),FileUtils.getFileByPath(toPath),null)){
            sql.delete()
            throw java.lang.Exception("安装扩展失败 无法移动文件 还有若是替换安装，则很抱歉启动文件已丢失，但扩展里已存储的数据并未消失")
        }
        // Runs after the move, so the conversion works on the files in their final folder.
        VersionFactory().convertSourceFiles(toPath)
        // The home item is found by its "qm:<id>" URL. With addToHome it is created, or refreshed
        // with the current name and icon; otherwise any existing item is removed, so the home
        // screen follows the user's choice.
        val his = LitePal.where("url=?", "qm:" + sql.id).findFirst(HomeItemSql::class.java)
        if (addToHome) {

            if (his == null) {
                createHomeItem(sql.name, "qm:" + sql.id, sql.img)
            } else {
                his.name = sql.name
                his.img = sql.img
                his.save()
            }
        } else {
            if (his != null) {
                his.delete()
            }
        }
        // Type 4 rows are plugins and are reloaded so the replaced files take effect.
        if (sql.type == 4) {
            PluginUtils.reloadPlugin(sql)
        }
    }

    /**
     * 从dir目录安装插件
     *
     * @param dir dir目录
     * @param olyMain 是否弹窗确认安装
     */
    @Throws(Exception::class)
    fun installFromDir(dir: String, olyMain: Boolean, callback: (KuoZhanSql) -> Unit) {
        // dir is joined directly with file names, so it must end with a separator. The temp
        // folders built by installFromEon, installMkzFile and installMkzWithName all end with '/'.
        val ep = File(dir + "main.eon").exists()
        if(!ep) {
            // Without main.eon the folder is not an extension. It is deleted before throwing so
            // the unpacked files are not left in the temp path.
            AssetUtils.deleteDir(dir)

            throw Exception(App.getString2( R.string.并非扩展文件))
        }
        val fileStr = FileIOUtils.readFile2String(dir + "main.eon")
        val eonObj = EONObject(fileStr)
        val envVer = eonObj.getInt("内核")
        //如果配置文件内内核大于本软件内核，提示版本过低
        if (envVer != null && envVer > 7) {
            // A "内核" value above 7 only shows an alert and returns, without throwing and without
            // calling the callback.
            val msg = StringBuilder()
                .append("欲安装扩展[")
                .append(eonObj.getStr("名称"))
                .append("]在较新的APP中打包，需将本软件升级到对应版本或以上版本才可使用。")
                .append("建议同步更新至最新版本。")
                .toString()
            DiaUtils.showAlert(msg) { }
            return
        }

        val type = eonObj.getStr("类型")
        // Web-script types go to installWebScript instead of the KuoZhanSql path. Its exceptions
        // are swallowed, and the callback is not invoked for them.
        if (type == "网页脚本" || type == "脚本") {
            try {
                installWebScript(eonObj, dir,olyMain)
            } catch (e: java.lang.Exception) {
            }
            return
        }
        val sign = eonObj.getStr("标识")
        // 未设置标识时会生成新标识，需写回 main.eon
        val standby = sign == null || sign.isEmpty()
        // Builds the row from main.eon, using empty strings for a missing name, author or icon.
        val extensionToInstall = KuoZhanSql()
        extensionToInstall.name=eonObj.getStr("名称")?:""
        extensionToInstall.author=eonObj.getStr("作者")?:""
        extensionToInstall.img=eonObj.getStr("图标")?:""
        val s_sign = eonObj.getStr("标识")
        // When "标识" is empty, ExtendUtils2 generates a sign from the row and it is put back into
        // eonObj. standby then makes the file rewrite below happen, so the moved main.eon carries
        // the same sign the row is saved with.
        if (s_sign == null || s_sign.isEmpty()) {
            extensionToInstall.sign=ExtendUtils2.INSTANCE.getKuoZhanSign(extensionToInstall)
            eonObj.put("标识",extensionToInstall.sign)
        } else {
            extensionToInstall.sign=(s_sign)
        }

        if(extensionToInstall.img.isEmpty()){
            // An icon is only generated when main.eon gives none.
            extensionToInstall.createColorIcon()
        }

        // A missing "版本" becomes version 0.
        extensionToInstall.version=eonObj.getInt("版本")?:0
        extensionToInstall.azTime=System.currentTimeMillis()
        if (extensionToInstall.name.isEmpty()) {
            extensionToInstall.name=App.getString2( R.string.未命名)
        }
        // Maps the type text to the numbers used elsewhere in this object: "轻站" to 1, "主题" to 2,
        // "插件" to 4 and "搜索引擎" to 5. Any other text leaves the type unassigned here.
        when (eonObj.getStr("类型")) {
            "轻站" -> {
                extensionToInstall.type=1
            }
            "主题" -> {
                extensionToInstall.type=2
            }
            "插件" -> {
                extensionToInstall.type=4
            }
            "搜索引擎" -> {
                extensionToInstall.type=5
            }
        }
        if (standby) {
            FileIOUtils.writeFileFromString(dir + "main.eon", eonObj.toString())
        }

        // With olyMain, checkInstalled runs its callback on the activity thread, so the move and
        // the caller's callback also run there.
        checkInstalled(extensionToInstall, olyMain) { sql, addToHome ->
            moveExtensionFiles(sql, dir, addToHome, false)
            callback(sql)
        }
    }
    fun installWebScript(eonObj: EONObject, dir: String, olyMain: Boolean) {
        val scriptSql = WebScriptSql()
        //获取eon文件中的信息元素
        //名称
        scriptSql.name = eonObj.getStr("名称")?:""
        //作者
        scriptSql.author = eonObj.getStr("作者")?:""
        //简介
        scriptSql.description = eonObj.getStr("描述")?:""
        //版本
        scriptSql.version = eonObj.get("版本")?.toString() ?: "1"
        // Only a "网页脚本" object is processed. When a "脚本" object is present, nothing is installed.
        val scriptObj = eonObj.getEONObj( "脚本")
        if (scriptObj == null) {
            val scriptObj2 = eonObj.getEONObj( "网页脚本")
            if (scriptObj2 != null) {
                //获取注入时机和作用地址
                scriptSql.runat = scriptObj2.getStr("注入时机")?:""
                scriptSql.match = scriptObj2.getStr("作用地址")?:""
                //获取注入脚本及引入文件
                var script = ""
                scriptObj2.getStr("注入脚本")?.split("\n")?.forEach { s ->
                    val temp = s.trim()
                    if (temp.isNotEmpty()) {
                        if (temp.startsWith("http://") || temp.startsWith("https://")) {
                            scriptSql.require += temp + "\n"
                        } else {
                            val path = ExtendUtils2.INSTANCE.resolvePath(temp, dir)
                            if (script.isNotEmpty()) {
                                script += "\n\n"
                            }
                            script += FileIOUtils.readFile2String(path)
                        }
                    }
                }
                // Nothing is saved unless at least one local file added text, even when require
                // lines were collected.
                if (script.isNotEmpty()) {
                    //查询数据库中是否已经安装一个同名的网页脚本扩展
                    val matchWebExtension = LitePal.where("name=?", scriptSql.name).findFirst(WebScriptSql::class.java)
                    // A script with the same name is replaced in place. Copying its sign and id
                    // and assigning the base object id makes LitePal's save update that row rather
                    // than insert a new one. With olyMain these steps run on the activity thread;
                    // otherwise they run on the current thread.
                    if (olyMain) {
                        App.runOnActivity {
                            if (matchWebExtension != null) {
                                scriptSql.sign = matchWebExtension.sign
                                scriptSql.id = matchWebExtension.id
                                scriptSql.assignBaseObjId(matchWebExtension.id.toInt())
                            }
                            App.echo("安装成功")
                            // The script text is written to the row's filePath before the row is
                            // saved.
                            FileIOUtils.writeFileFromString(scriptSql.filePath, script)
                            scriptSql.save()
                        }
                    } else {
                        //直接安装，不询问
                        if (matchWebExtension != null) {
                            //标识赋值
                            scriptSql.sign = matchWebExtension.sign
                            scriptSql.id = matchWebExtension.id
                            scriptSql.assignBaseObjId(matchWebExtension.id.toInt())
                        }
                        App.echo("安装成功")
                        FileIOUtils.writeFileFromString(scriptSql.filePath,script)
                        scriptSql.save()
                    }
                }
            }
        }
    }

    //扩展安装

    /**
     * 判断是否已安装扩展
     *
     * @param sql 扩展
     * @param callback 回调函数(sql, 是否已安装并添加到主页)
     */
    fun checkInstalled(sql: KuoZhanSql, olyMain: Boolean, callback: (KuoZhanSql, Boolean) -> Unit) {
        // A missing sign falls back to an MD5 of name + author + type, so the same three values
        // always map to the same row.
        if (sql.sign.isEmpty()) {
            sql.sign=DimenUtils.getMd5(sql.name + sql.author + sql.type)
        }
        val installedHistory = LitePal.where("sign=?", sql.sign).findFirst(KuoZhanSql::class.java)
        // "installed" is true only when a row with this sign exists and a home item points at its
        // "qm:<id>". A row with no home item reports false.
        val installed = installedHistory != null && LitePal.select("id").where("url=?", "qm:" + installedHistory.id).count(HomeItemSql::class.java) != 0
        if (olyMain) {
            App.runOnActivity {
                if (installedHistory != null) {
                    // assignBaseObjId makes the new object take over the existing row's id. The
                    // later save then updates that row, and getExtendPath2(id) points to the same
                    // folder, so its data folder is kept.
                    sql.assignBaseObjId(installedHistory.id.toInt())
                }
                callback(sql, installed)
            }
        } else {
            if (installedHistory != null) {
                sql.assignBaseObjId(installedHistory.id.toInt()) //防止在扩展主页丢失id后格式化 确保保存时数据还在相同的存储位置
            }
            callback(sql, installed)
        }
    }

    /**
     * 安装第三方广告过滤规则
     */
    fun installAd(url: String) {
        if (url.startsWith("http")) {
            val name = substringAfterLast((if (url.contains("?")) substringBefore(url, "?") else url)!!, "/")
            if (name == null || name.isEmpty()) {
                DiaUtils.showMessage(App.getString2(R.string.获取名称失败))
            } else {
                // A rule already stored with the same upurl is only offered for update. A new rule
                // is named in a prefilled input dialog, saved with a trimmed URL, and then
                // updated.
                val sql = LitePal.where("upurl=?", url).findFirst(AdSql::class.java)
                if (sql != null) {
                    DiaUtils.text(null, App.getString2(R.string.已安装该规则是否更新), App.getString2(R.string.确定), App.getString2(R.string.取消)) {
                        if (it == 0) AdManager.updateSql(sql) {}
                    }
                } else {
                    val ruleName = substringAfterLast((if (url.contains("?")) substringBefore(url, "?") else url)!!, "/")
                    DiaUtils.showInputDefault(App.getString2(R.string.安装第三方广告过滤规则), App.getString2(R.string.名称), App.getString2(R.string.地址),
                        ruleName ?: "未命名", url, App.getString2(R.string.确定), App.getString2(R.string.取消)) { inputName, inputUrl ->
                        val sql = AdSql()
                        sql.name = inputName
                        sql.upurl = inputUrl.trim()
                        sql.save()
                        AdManager.updateSql(sql) {}
                    }
                }
            }
        }
    }

    /**
     * 从eon口令数据安装扩展
     */
    @Throws(Exception::class)
    fun installFromEon(text: String, olyMain: Boolean, callback: (KuoZhanSql) -> Unit) {
        // Any parse failure is rethrown with one generic message, so the original cause is not
        // passed on.
        val array = try {
            EONArray(text)
        } catch (e: Exception) {
            throw Exception("无效的扩展数据")
        }
        // Builds a temp folder name from an MD5 of the current millis. The trailing '/' is needed
        // because installFromDir joins names directly.
        val dir = AppData.tmpPath + DimenUtils.getMd5("qm" + System.currentTimeMillis() + '/') + '/'
        val fp = File(dir)
        if(!fp.exists()){
            // 文件夹不存在
            fp.mkdirs();
        }else if(!fp.isDirectory){

        }
        // The data is written as files first, so installation always goes through the same
        // main.eon path as archives.
        unpackEonArray(array, dir)
        installFromDir(dir, olyMain, callback)
    }

    /**
     * 安装m2轻站
     */
    fun installM2Qm(item: QItem, olyMain: Boolean, callback: (KuoZhanSql) -> Unit) {
        val sign = item.sign
        // A sign that is null, empty or only whitespace is replaced by an MD5 of the name, a space
        // and the count of mous. The row is type 1, and checkInstalled reuses an existing row with
        // that sign. No files are moved for this kind of install.
        if (sign == null || sign.isEmpty() || sign.replace(Regex("\\s"), "").replace(Regex(" "), "").isEmpty()) {
            item.sign = DimenUtils.getMd5(item.name + " " + item.mous.size)
        }
        val sql = KuoZhanSql()
        sql.type = 1
        sql.azTime = System.currentTimeMillis()
        sql.name = item.name
        sql.sign = item.sign
        sql.version = item.version
        checkInstalled(sql, olyMain) { ext, _ ->
            ext.save()
            callback(ext)
        }
    }

    /**
     * 初始化网页脚本
     *
     * 检查网页脚本实体类是否存在，不存在先创建实体类，并做安装设置
     */
    fun installWebScriptApp(callbackEndRun: Boolean) {
        // The built-in web-script row is found by its fixed author and sign and created when
        // absent. In both cases it is enabled and saved, then WebScriptConfig is turned on and its
        // "install" flag is set.
        var matchWebExtension = LitePal.where("type=4 and author=? and sign=?", "admin", "WEBJAVASCRIPTSCRIPT").findFirst(KuoZhanSql::class.java)
        if (matchWebExtension == null) {
            //创建网页脚本自定义插件
            matchWebExtension = KuoZhanSql()
            matchWebExtension.name=App.getString2( R.string.网页脚本)
            matchWebExtension.sign=("WEBJAVASCRIPTSCRIPT")
            matchWebExtension.author=("admin")
            matchWebExtension.azTime=System.currentTimeMillis()
            matchWebExtension.type=4
            matchWebExtension.img=("img:jiaoben")
        }
        matchWebExtension.enable=true
        matchWebExtension.save()
        WebScriptConfig().setEnabled(true)
        WebScriptConfig().preferences().putBoolean("install", true)
        // callbackEndRun decides whether to navigate back and echo success; the echo runs on the
        // fixed thread.
        if (callbackEndRun) PageMg.goBack()
        App.runOnFixedThread {
            if (callbackEndRun) App.echo(App.getString2(R.string.安装成功))
        }
    }

    /**
     * 安装mkzs文件
     *
     * @param file mkzs文件
     * @param callback 回调函数
     */
    fun installMkzs(file: File, callback: (Boolean) -> Unit) {
        // Reruns itself on the fixed thread when called from the main thread, because unzipping
        // and installing block.
        if(DimenUtils.isMainThread()){
            App.runOnFixedThread { installMkzs(file, callback) }
            return
        }
        // The temp folder name comes from nanoTime, and the folder is cleared before unzipping.
        val dir = AppData.tmpPath + DimenUtils.getMd5("sdfsdf" + System.nanoTime() + '/') + '/'
        AssetUtils.deleteDir(dir)

        // pos counts entries that are finished (installed .mkz files and every other entry), and
        // count counts failed installs. When pos + count reaches the number of entries, the folder
        // is deleted and callback(true) runs. For example, with two .mkz files and data.json,
        // data.json gives 1, one install callback gives 2, and a failed install makes 2 + 1 = 3.
        val files = ZipUtils.unzipFileByKeyword(file, File(dir), null)
        var pos = 0
        var count = 0
        // The lock guards the counters, because installMkzFile is called with olyMain true and its
        // callbacks run on the activity thread.
        val lock = Any()
        for (f in files) {
            if(f.name.endsWith(".mkz")){
                try {
                    installMkzFile(f, true) {
                        if (synchronized(lock) { ++pos + count == files.size }) {
                            Thread.sleep(100)
                            AssetUtils.deleteDir(dir)
                            callback(true)
                        }
                    }
                } catch (e: Exception) {
                    if (synchronized(lock) { pos + ++count == files.size }) {
                        Thread.sleep(100)
                        AssetUtils.deleteDir(dir)
                        callback(true)
                    }
                }
            }else {
                if (synchronized(lock) { ++pos + count == files.size }) {
                    Thread.sleep(100)
                    AssetUtils.deleteDir(dir)
                    callback(true)
                }
            }
        }
        // Shows the full-failure text when no entry was counted in pos, a partial-failure text
        // when some failed, and success when count stayed 0.
        if (count > 0) {
            DiaUtils.showMessage(if(pos==0) App.getString2( R.string.安装失败) else "部分安装失败，或已不被兼容")
        } else {
            App.echo(App.getString2( R.string.安装成功))
        }
    }

    /**
     * 安装mkz文件
     *
     * @param file mkz文件
     * @param callback 回调函数
     */
    @Throws(Exception::class)
    fun installMkzFile(file: File, olyMain: Boolean, callback: (KuoZhanSql) -> Unit) {
        // A random UUID keeps the folder unique when several archives are installed at once, as
        // installMkzs does. On success moveExtensionFiles moves the folder away; on any failure it
        // is deleted and the exception rethrown.
        val dir = AppData.tmpPath + DimenUtils.getMd5("qm" + java.util.UUID.randomUUID() + '/') + '/'
        try {
            AssetUtils.prepareDir(dir)
            val zipFiles = AssetUtils.unzipFile(file, File(dir), null)
            // An archive that extracts nothing is treated as a failure.
            if (zipFiles.isEmpty()) {
                throw java.lang.Exception(App.getString2( R.string.解压文件失败))
            }
            installFromDir(dir, olyMain, callback)
        } catch (e: Exception) {
            AssetUtils.deleteDir(dir)
            throw e
        }
    }

    @Throws(Exception::class)
    fun installMkzWithName(file: File, str: String,olyMain: Boolean, callback: (KuoZhanSql) -> Unit) {
        // Works like installMkzFile but also renames the extension. The new name and a fresh "标识"
        // are written into main.eon, so checkInstalled finds no row with that sign and the install
        // lands as a separate extension instead of replacing one.
        val dir = AppData.tmpPath + DimenUtils.getMd5("qm" + System.currentTimeMillis() + '/') + '/'
        try {

            val fp = File(dir)
            if(!fp.exists()){
                // 文件夹不存在
                fp.mkdirs();
            }else if(!fp.isDirectory){

            }
            val zipFiles =
                ZipUtils.unzipFileByKeyword(file, File(dir), null)
            if (zipFiles.isEmpty()) {
                throw java.lang.Exception(App.getString2( R.string.解压文件失败))
            }
            val fr = File(dir + "main.eon")
            if (fr.exists()) {
                val mainStr = FileIOUtils.readFile2String(fr)
                val eonObj = EONObject(mainStr)
                eonObj.put("名称", str)
                // The new sign is an MD5 of the old sign, the new name and the current millis.
                eonObj.put("标识", DimenUtils.getMd5(eonObj.str("标识", "") + str + System.currentTimeMillis()))

                FileIOUtils.writeFileFromString(fr, eonObj.toString())
            }
            installFromDir(dir, olyMain, callback)
        } catch (e: Exception) {
            AssetUtils.deleteDir(dir)
            throw e
        }
    }

    /**
     * 按类型安装文本内容
     *
     * @param type 0 口令，1 m2轻站json，2 eon扩展数据
     */
    fun installByType(type: Int, str: String, olyMain: Boolean, callback: (KuoZhanSql) -> Unit) {
        // Type 0 is a share code. Text between the marker pair that packShort writes around its
        // output is expanded through the asset table and installed as EON (type 2). Any other text
        // has its content extracted and is tried as type 1.
        if (type == 0) {
            val blank = str.isEmpty() || str.replace(Regex("\\s"), "").replace(Regex(" "), "").isEmpty()
            var decoded: String? = null
            if (!blank) {
                // Each table line is "character text"; only single-character keys are kept. Each
                // character of the body is looked up: mapped characters expand to their text, and
                // all others are copied as they are.
                val body = substringBetween(str, "==\u03a6", "\u03a6==")
                if (body != null) {
                    // 短口令对照表，每行为：单个字符 替换文本
                    val table = AssetUtils.readAssetText(App.appContext, "text/m3tz")
                    val map = HashMap<String, String?>()
                    // The table is required; a missing asset makes the !! throw.
                    for (line in Regex("[\n\r]").split(table!!, 0)) {
                        val key = substringBefore(line, " ")
                        val value = substringAfter(line, " ")
                        if (!isEmpty(key) && !isEmpty(value)) {
                            if (key!!.length != 1) {
                                continue
                            }
                            map[key] = value
                        }
                    }
                    val builder = StringBuilder()
                    for (i in body.indices) {
                        val c = body.substring(i, i + 1)
                        val replaced = map[c]
                        if (replaced != null) {
                            builder.append(replaced)
                        } else {
                            builder.append(c)
                        }
                    }
                    decoded = builder.toString()
                }
            }
            if (decoded != null) {
                installByType(2, decoded, olyMain, callback)
            } else {
                val installContent: (String, String) -> Unit = { _, content ->
                    installByType(1, content, olyMain, callback)
                }
                try {
                    // Without the first marker character, the whole string is tried as type 1.
                    // Otherwise the content before the first end marker is tried, then the content
                    // before the second. installContent ignores its first argument.
                    if (!str.contains("\u0449")) {
                        installContent("", str)
                        return
                    }
                    val s2 = substringBetween(str, "\u0449", "\u0444\u03a6")
                    if (!isEmpty(s2)) {
                        installContent("\u0444\u03a6", s2!!)
                        return
                    }
                    val s3 = substringBetween(str, "\u0449", "\u03c5\u0444")
                    var s3Blank = true
                    if (s3 != null && s3.isNotEmpty()) {
                        if (s3.replace(Regex("\\s"), "").replace(Regex(" "), "").isNotEmpty()) {
                            s3Blank = false
                        }
                    }
                    if (!s3Blank) {
                        installContent("\u03c5\u0444", s3!!)
                        return
                    }
                } catch (e: Exception) {
                    // Any exception from extraction or from the nested install is replaced by one
                    // generic parse message.
                    throw Exception("无法解析项目")
                }
                // If both extractions are empty or blank, the whole string is tried as type 1.
                installContent("", str)
            }
        } else if (type == 1) {
            // Type 1 is m2 JSON parsed by Gson. Any exception, whether from parsing or from
            // installM2Qm, falls back to treating the text as EON.
            try {
                val item = Gson().fromJson(str, QItem::class.java)
                installM2Qm(item, olyMain, callback)
            } catch (e: Exception) {
                installByType(2, str, olyMain, callback)
            }
        } else if (type == 2) {
            // Type 2 logs the failure and rethrows it. Any other type value does nothing.
            try {
                installFromEon(str, olyMain, callback)
            } catch (e: Exception) {
                e.printStackTrace()
                throw e
            }
        }
    }

    /**
     * 安装字符串，可为网址、本地文件或口令
     */
    fun installStr(strt: String, callback: (KuoZhanSql) -> Unit) {
        // Non-URL input is either a "file:" path or a share code. URL input is handled only when
        // it ends in .mkz (downloaded) or .mqz; any other http(s) URL does nothing.
        val s = strt.trim()
        if (!s.startsWith("http://") && !s.startsWith("https://")) {
            if (s.startsWith("file:")) {
                if (s.endsWith(".mkz")) {
                    // substring(5) strips "file:", e.g. "file:/sdcard/a.mkz" becomes
                    // "/sdcard/a.mkz". This .mkz check is case-sensitive. Any other file is read
                    // only as m2 JSON, and any failure becomes "安装失败，内容无效".
                    installMkzFile(File(s.substring(5)), true, callback)
                } else {
                    try {
                        val text = FileIOUtils.readFile2String(s.substring(5))
                        val item = Gson().fromJson(text, QItem::class.java)
                        installM2Qm(item, true, callback)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        throw Exception("安装失败，内容无效")
                    }
                }
            } else {
                installByType(0, s, true, callback)
            }
            return
        }
        // The URL check ignores case, unlike the file: branch.
        if (s.endsWith(".mkz", true)) {
            PageMg.goBack()
            // The file name is an MD5 of the URL, so downloading the same URL again writes to the
            // same temp file.
            val fileName = DimenUtils.getMd5(s) + ".mkz"
            val saveDirPath = AppData.tmpPath
            val uri = Uri.fromFile(File(saveDirPath))
            if (!Util.isUriFileScheme(uri)) {
                throw IllegalArgumentException("Uri isn't file scheme we can't let filename from response")
            }
            DownloadTask.Builder(s, uri).setFilename(fileName).setAutoCallbackToUIThread(false)
                .setConnectionCount(AppConfigUtils.downloadThreadCount).build()
                .enqueue(DownloadTaskListener {
                    // The listener's lambda installs from the same path the download was saved to.
                    installMkzFile(File(saveDirPath + fileName), true, callback)
                })
        } else if (s.endsWith(".mqz")) {
            // For an .mqz URL, the URL text itself is given to the share-code parser on the fixed
            // thread.
            App.runOnFixedThread { installByType(0, s, true, callback) }
        }
    }

    /**
     * 分享多个扩展
     *
     */
    fun shareExtensions(ls: List<Long>, olyMain: Boolean) {
        // Runs off the main thread because packing and zipping block; an empty list returns before
        // any folder is made.
        if(DimenUtils.isMainThread()){
            App.runOnFixedThread { shareExtensions(ls, olyMain) }
            return
        }
        if(ls.size==0)return

        // Each extension is packed as "<name>.mkz" into this temp folder, next to a data.json list
        // of metadata, and the folder is zipped into "<first name>等<count>个扩展.mkzs". For example,
        // two ids whose first row is "A" give "A等2个扩展.mkzs".
        val tempPath = AppData.tmpPath + DimenUtils.getMd5("sdfsdf" + System.nanoTime()) + '/'

        val fp = File(tempPath)
        if(!fp.exists()){
            // 文件夹不存在
            fp.mkdirs();
        }else if(!fp.isDirectory){

        }
                val array = JSONArray()
                var name = ""
                try {
                    ls.forEach {
                        // A missing row shows a message and returns from shareExtensions itself,
                        // because forEach is inline.
                        val sql = LitePal.find(KuoZhanSql::class.java, it)
                        if (sql != null) {
                            if (name == "") name = sql.name
                            val jso = JSONObject()
                            jso.put("name", sql.name)
                            jso.put("info", "")
                            jso.put("icon", sql.img)
                            jso.put("sign", sql.sign)
                            jso.put("version", sql.version)
                            val type = when (sql.type) {
                                1 -> App.getString2( R.string.轻站)
                                2 -> App.getString2( R.string.主题)
                                4 -> App.getString2( R.string.插件)
                                5 -> App.getString2( R.string.搜索引擎)
                                else -> App.getString2( R.string.未知)
                            }
                            jso.put("type", type)
                            val url = sql.name+".mkz"
                            jso.put("url", url)
                            // includeData is false, so stored extension data is never shared.
                            val targetFile = packExtension(sql, "${sql.name}.mkz", tempPath, false)
                            // packExtension deletes the archive when a file cannot be read, so a
                            // missing file means failure. The exception is caught below, shown,
                            // and the temp folder is removed.
                            if (!targetFile.exists()) {
                                throw java.lang.Exception("打包扩展 ${sql.name} 失败")
                            }
                            array.put(jso)
                        } else {
                            DiaUtils.showMessage("分享失败，扩展或已被卸载")
                            return
                        }
                    }
                } catch (e: Exception) {
                    DiaUtils.showMessage(e.toString())
                    FileUtils.delete(tempPath)
                    return
                }
                FileIOUtils.writeFileFromString( tempPath + "data.json",array.toString())
                val fn = "${name}等${ls.size}个扩展.mkzs"
                val targetAppMkzsPath = AppData.tmpPath + fn
                ZipUtils.zipFile(tempPath, targetAppMkzsPath)

                Thread.sleep(100)
                FileUtils.delete(tempPath)
                if (File(targetAppMkzsPath).exists()) {
                    // With olyMain the file goes to the system share sheet. Otherwise the user
                    // picks a name and folder, and the archive is copied there, overwriting any
                    // existing file.
                    if(olyMain) {
                        DimenUtils.shareFile(App.context, File(targetAppMkzsPath),"")
                    }else{
                        val mkzs = File(targetAppMkzsPath)
                        DiaUtils.showInputDefault(App.getString2(R.string.导出文件),App.getString2(R.string.文件名),App.getString2(R.string.导出目录), fn,AppData.downloadPath,App.getString2(R.string.确定),App.getString2(R.string.取消)) { fileName, dirPath ->
                            mkzs.copyTo(File(dirPath, fileName), true)
                        }

                    }
                }

    }


    //口令++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    //口令++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    //口令++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++






    /**
     * 使用eon导出扩展口令
     *
     * @param extensionId 扩展id
     */
    fun packEon(extensionId: Long) {
        // dirToEonArray throws on any file other than .eon or .mk, which turns into the "contains
        // resource files" message. Only button 0 copies the text to the clipboard.
        val item = AppData.getExtendPath2(extensionId)

        val str: String? = try {
            dirToEonArray(item).toString()
        } catch (ignored: Exception) {
            null
        }
        if (str == null) {
            DiaUtils.showMessage(App.getString2( R.string.含有资源文件无法合并成口令))
        } else {
            DiaUtils.text(null, str, App.getString2( R.string.复制), App.getString2( R.string.取消)) {
                if (it != 0) return@text
                val clipboard = App.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText(null, str))
            }
        }
    }

    /**
     * 导出扩展短口令
     *
     * @param extensionId 扩展id
     */
    fun packShort(extensionId: Long) {
        val item = AppData.getExtendPath2(extensionId)

        val str: String? = try {
            dirToEonArray(item).toString()
        } catch (ignored: Exception) {
            null
        }
        if (str == null) {
            DiaUtils.showMessage(App.getString2( R.string.含有资源文件无法合并成口令))
        } else {
            // Walks the serialized text from the start. Where findNextItem matches, the item's
            // short form a is appended and the length of its v is skipped; otherwise one character
            // is copied. Each pass resets the scanner's match state first.
            val eons = TextScanner(str)
            eons.startIndex = 0
            while (eons.startIndex < eons.source.length) {
                eons.currentItem = null
                eons.matchIndex = 0
                eons.endIndex = 1
                if (eons.findNextItem()) {
                    eons.output.append(eons.currentItem!!.a)
                    eons.startIndex += eons.currentItem!!.v.length
                } else {
                    eons.output.append(eons.source, eons.startIndex, eons.startIndex + 1)
                    eons.startIndex += 1
                }
            }
            // Wraps the result in the marker pair that installByType looks for with type 0.
            val m3 = "==\u03a6" + eons.output.toString() + "\u03a6=="
            DiaUtils.text(null, m3, App.getString2( R.string.复制), App.getString2( R.string.取消)) {
                if (it != 0) return@text
                val clipboard = App.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText(null, m3))
            }
        }
    }

    /**
     * 解析油猴脚本头部信息
     */
    fun parseUserScriptHeader(main:String, fn: (String, WebScriptSql) -> Unit){
        val matchList = ArrayList<String>()
        val requireList = ArrayList<String>()
        val resourceMap = HashMap<String, String>()
        val grantList = ArrayList<String>()
        val connectList = ArrayList<String>()
        val antifeatureList = ArrayList<String>()
        val otherSql = WebScriptSql()
        val m3 = Pattern.compile("(^|\\s)((//)|(\\*))[ ]*@([a-z-A-Z]+)[ |:]+(.+)", Pattern.CASE_INSENSITIVE).matcher(main)
        while (m3.find()) {
            if(m3.groupCount()==6){
                val key = m3.group(5) ?: continue
                val value = m3.group(6) ?: continue
                // blank is true for a value that is empty or only whitespace; several keys ignore
                // such values.
                val blank = value.isEmpty() || value.replace(Regex("\\s"), "").replace(Regex(" "), "").isEmpty()
                if(key.equals("name", true))
                    otherSql.name=value
                else if(key.equals("enable", true))
                    // enable becomes 1 only when the value parses to 1; anything else gives 0.
                    otherSql.enable = if (toInt(value) == 1) 1 else 0
                else if(key.equals("author", true))
                    otherSql.author=value
                else if(key.equals("description", true))
                    otherSql.description=value
                else if(key.equals("version", true))
                    otherSql.version = value
                else if(key.equals("run-at", true))
                    // run-at values are appended, so repeated lines are joined without a
                    // separator.
                    otherSql.runat+=value
                else if(key.equals("version", true))
                    otherSql.version = value
                else if(key.equals("updateURL", true)){
                    if (!blank) {
                        otherSql.updataUrl=value.trim()
                    }
                }
                else if(key.equals("match", true) || key=="include"){
                    if (!blank) {
                        if(!matchList.contains(value))
                            matchList.add(value)
                    }
                }
                else if(key.equals("require", true) ){
                    if (!blank) {
                        if(!requireList.contains(value))
                            requireList.add(value)
                    }
                }
                else if(key=="enable" ){
                    otherSql.enable = toInt(value)
                }
                else if(key.equals("resource", true)  ){
                    // A resource value "name url" keeps the text before the first space as the
                    // name and the text after the last space as the URL. A later line with the
                    // same name replaces the earlier one.
                    val key1 = substringBefore(value," ")
                    if (key1 != null) {
                        val value1 = substringAfterLast(value," ")
                        if (value1!=null && !isEmpty(key1) && !isEmpty(value1)) {
                            resourceMap[key1] = value1
                        }
                    }
                }
                else if(key.equals("grant", true)  ){
                    if (!blank) {
                        grantList.add(value.trim())
                    }
                }
                else if(key.equals("connect", true)  ){
                    if (!blank) {
                        connectList.add(value.trim())
                    }
                }
                else if(key.equals("antifeature", true)  ){
                    if (!blank) {
                        antifeatureList.add(value.trim())
                    }
                }
                else App.log("未知 " + key)
            }
        }

        // Lists are stored as newline-terminated strings. This is the format toWebScriptItem and
        // buildUserScript split back on "\n".
        for (s in matchList) {
            val trimmed = s.replace("\n","").trim()
            if (trimmed.isNotEmpty()) otherSql.match += trimmed + "\n"
        }
        for (s in requireList) {
            val trimmed = s.replace("\n","").trim()
            if (trimmed.isNotEmpty()) otherSql.require += trimmed + "\n"
        }
        for (s in grantList) {
            val trimmed = s.replace("\n","").trim()
            if (trimmed.isNotEmpty()) otherSql.yyapi += trimmed + "\n"
        }
        for (s in connectList) {
            val trimmed = s.replace("\n","").trim()
            if (trimmed.isNotEmpty()) otherSql.connect += trimmed + "\n"
        }
        for (s in antifeatureList) {
            val trimmed = s.replace("\n","").trim()
            if (trimmed.isNotEmpty()) otherSql.antifeature += trimmed + "\n"
        }

        // Resources are stored as "name=url" lines, which toWebScriptItem splits on "=".
        otherSql.resource = ""
        resourceMap.forEach{
            otherSql.resource += it.key+"="+it.value+"\n"
        }

        for (it in listOf("==/UserScript==")) {
            // Needs "//" followed by at least one space before the closing marker. fn then
            // receives only the text after that marker, so the header is dropped from the body;
            // without a marker it receives the whole text.
            val m = Regex("// + *$it", RegexOption.IGNORE_CASE).find(main, 0)
            val s = m?.value
            val script = if (s != null && s.isNotEmpty()) {
                main.substring(main.indexOf(s) + s.length)
            } else {
                null
            }
            if (script != null) {
                fn(script, otherSql)
                return
            }
        }
        fn(main, otherSql)
    }
    fun applyExtensionState(ext:KuoZhanSql){
        // Only type 4 rows do anything. The two built-in signs switch their config flags, and
        // every other plugin is reloaded.
        when (ext.type) {
            4 -> {//插件
                if (ext.sign == "ADBLOCKZZIIOOADBLOCK") {
                    //广告过滤状态变更
                    AppConfigUtils.setAdblockEnabled(ext.enable)
                    // Enabling also runs requireAdblock, which may ask the user to install the
                    // plugin; its answer is not used here.
                    if (ext.enable) {
                        //如果广告过滤插件开启，则检测是否安装对应插件
                        requireAdblock { }
                    } else {
                        disableAdblock()
                    }
                } else if (ext.sign == "WEBJAVASCRIPTSCRIPT") {
                    //网页脚本状态变更
                    WebScriptConfig().setEnabled(ext.enable)
                } else {
                    PluginUtils.reloadPlugin(ext)
                }
            }
        }
    }
    fun disableAdblock() {
        AppConfigUtils.setAdblockEnabled(false)
    }

    fun buildUserScript(i:WebScriptSql):String{
        // Rebuilds a header from the row fields in a fixed order and then appends the stored
        // script file. Its output can be read back by parseUserScriptHeader.
        val script = StringBuilder()
        script.append("// ").append("==UserScript==").append("\n")
            .append("// ").append("@name  ").append(i.name).append("\n")
            .append("// ").append("@version  ").append(i.version).append("\n")
            .append("// ").append("@author  ").append(i.author).append("\n")
            .append("// ").append("@description  ").append(i.description).append("\n")
            .append("// ").append("@updateURL  ").append(i.updataUrl).append("\n")
            .append("// ").append("@enable  ").append(i.enable).append("\n")
        listOf(i.match).forEach {
            it.split("\n").forEach { line ->
                val trimmed = line.trim()
                if(trimmed.isNotEmpty())
                    script.append("// ").append("@match  ").append(trimmed).append("\n")
            }
        }
        run {
            val sd = i.runat
            script.append("// ")
            // Keywords are checked in order: body, then start, then end, with idle as the default.
            // For example, runat "document-start" contains "start" and gives document-start, and
            // an empty runat gives document-idle.
            if (sd.contains("内容") or sd.contains("body")) {
                script.append("@run-at  document-body")
            } else if (sd.contains("开始") or sd.contains("start")) {
                script.append("@run-at  document-start")
            } else if (sd.contains("完毕") or sd.contains("end")) {
                script.append("@run-at  document-end")
            } else {
                script.append("@run-at  document-idle")
            }
            script.append("\n")
        }
        listOf(i.yyapi).forEach {
            it.split("\n").forEach { line ->
                val trimmed = line.trim()
                if(trimmed.isNotEmpty())
                    script.append("// ").append("@grant  ").append(trimmed).append("\n")
            }
        }
        listOf(i.connect).forEach {
            it.split("\n").forEach { line ->
                val trimmed = line.trim()
                if(trimmed.isNotEmpty())
                    script.append("// ").append("@connect  ").append(trimmed).append("\n")
            }
        }
        script.append(buildScriptLines(i.antifeature, "antifeature"))
        listOf(i.require).forEach {
            it.split("\n").forEach { line ->
                val trimmed = line.trim()
                if(trimmed.isNotEmpty())
                    script.append("// ").append("@require  ").append(trimmed).append("\n")
            }
        }
        listOf(i.resource).forEach {
            it.split("\n").forEach { line ->
                val trimmed = line.trim()
                if(trimmed.isNotEmpty())
                    script.append("// ").append("@resource  ").append(trimmed).append("\n")
            }
        }
        script.append("// ").append("@name  ").append(i.name).append("\n")
            .append("// ").append("==/UserScript==").append("\n")

        // A missing script file yields null, and the result is then the header alone.
        val f = FileIOUtils.readFile2String(i.filePath)
        f?.let { script.append(f) }
        return script.toString()
    }
    fun buildScriptLines(text: String, tag: String):String {
        // Emits one "// @tag  value" line for each non-blank trimmed line; empty text gives an
        // empty string.
        val str = StringBuilder()
        text.split("\n").forEach{ line ->
            val trimmed = line.trim()
            if(trimmed.isNotEmpty())
                str.append("// ").append("@$tag  ").append(trimmed).append("\n")
        }
        return str.toString()
    }
    fun toWebScriptItem(sql: WebScriptSql): WebScriptItem = sql.run {
        // Turns the newline-joined fields back into the item's collections. A resource line is
        // kept only when splitting on "=" gives exactly two parts.
        val ws = WebScriptItem()
        ws.ID = id
        ws.runat = runat
        resource.split("\n").forEach {
            val s = it.trim().split("=")
            if (s.size == 2) {
                ws.resource[s[0]] = s[1]
            }
        }
        yyapi.split("\n").forEach {
            if (it.trim().isNotEmpty()) ws.yyApis.add(it.trim())
        }
        connect.split("\n").forEach {
            if (it.trim().isNotEmpty()) ws.connect.add(it.trim())
        }
        antifeature.split("\n").forEach {
            if (it.trim().isNotEmpty()) ws.antifeature.add(it.trim())
        }
        require.split("\n").forEach {
            if (it.trim().isNotEmpty()) ws.require.add(it.trim())
        }
        match.split("\n").forEach {
            if (it.trim().isNotEmpty()) ws.match.add(it.trim())
        }
        antifeature.split("\n").forEach {
            if (it.trim().isNotEmpty()) ws.antifeature.add(it.trim())
        }
        ws.filePath = filePath
        ws
    }

    fun checkScriptUpdates() {
        LitePal.findAll(WebScriptSql::class.java).forEach {
                // Only enabled (1) scripts with an update URL are checked, at most once per 30
                // seconds each. uptime is saved before the coroutine starts, so repeated calls
                // within that window skip the script.
                if (it.updataUrl.isNotEmpty() && it.enable == 1) {
                    if ((System.currentTimeMillis() - it.uptime) > 30 * 1000L) {
                        it.uptime = System.currentTimeMillis()
                        it.save()
                        GlobalScope.launch {
                            checkUpdataScriptTask(it)
                        }
                    }
                }
            }
        }
    /**
     * 创建主页项目
     * @param name String
     */
    fun createHomeItem(name: String, url: String, icon: String): HomeItemSql {
        // An empty name becomes "未命名" before the icon is built, so the text icon always has a
        // first character, e.g. "t:" + "未" + the suffix.
        val item = HomeItemSql(name, url, icon)
        if (name.isEmpty()) {
            item.name=("未命名")
        }
        if (icon.isEmpty()) {
            item.img=("t:" + item.name.substring(0, 1) + DimenUtils.textIconSuffix())
        }
        item.save()
        return item
    }

    /**
     * 将扩展目录转为eon数据，仅支持 .eon 与 .mk 文件
     */
    @Throws(E3Exception::class)
    fun dirToEonArray(path: String): EONArray {
        // Recurses into folders. Files become {"a": name, "v": text}, and folders become
        // EonK2V(name, array), the shape unpackEonArray reads back. A path that is not a readable
        // folder makes listFiles null and the loop throws, which packEon and packShort catch.
        val array = EONArray()
        for (file in File(path).listFiles()) {
            val o: Any
            if (file.isFile) {
                // Any file that does not end in .eon or .mk stops the whole conversion.
                if (!file.name.endsWith(".eon") && !file.name.endsWith(".mk")) {
                    throw E3Exception(-1, "包含其它资源文件，无法进行压缩")
                }
                val obj = EONObject()
                o = obj
                obj.put("a", file.name)
                obj.put("v", EonStrObj(FileIOUtils.readFile2String(file)))
            } else {
                val k2v = EonK2V()
                o = k2v
                k2v.name = file.name
                k2v.value = dirToEonArray(file.absolutePath)
            }
            array.put(o)
        }
        return array
    }

    fun install(str: String, callback: ((Boolean) -> Unit)?) {
        // On success, stateTips runs before callback(true). Only exceptions thrown before
        // installStr returns are caught here; they show a message and give callback(false).
        try {
            installStr(str) {
                stateTips(it)
                callback?.invoke(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            DiaUtils.showMessage(App.getString2(R.string.安装失败) + " " + e)
            callback?.invoke(false)
        }
    }

    /**
     * 安装旧版搜索引擎数据
     */
    fun installSearchEngine(str: String, olyMain: Boolean, callback: (KuoZhanSql) -> Unit) {
        // Two JSON shapes are accepted. The first is {name, value:[{name,url}]}. The second is
        // {name, version, engs:[...]}, from which only entries with type "u", a name and data are
        // kept. Both are converted into a main.eon with a "搜索引擎" list, the type and the name.
        val json = JSONObject(str)
        if (json.isNull("name")) {
            throw Exception("引擎无效")
        }
        val sql = KuoZhanSql()
        sql.type = 5
        // position is the number of search-engine rows already stored, so a new one goes after
        // them.
        sql.position = LitePal.where("type=5").count(KuoZhanSql::class.java)
        val obj = EONObject()
        if (!json.isNull("name") && !json.isNull("value")) {
            sql.name = json.getString("name")
            val array = EONArray()
            val jsonArray = json.getJSONArray("value")
            for (i in 0 until jsonArray.length()) {
                val engine = jsonArray.getJSONObject(i)
                val engineObj = EONObject()
                engineObj.put("名称", engine.getString("name"))
                engineObj.put("地址", engine.getString("url"))
                engineObj.put("类型", "网页")
                array.put(engineObj)
            }
            obj.put("搜索引擎", array)
        } else {
            if (json.isNull("engs")) {
                throw Exception("无法识别")
            }
            sql.name = json.getString("name")
            sql.version = json.getInt("version")
            val jsonArray = json.getJSONArray("engs")
            val array = EONArray()
            for (i in 0 until jsonArray.length()) {
                val engine = jsonArray.getJSONObject(i)
                if (!engine.isNull("data") && !engine.isNull("name") && engine.optString("type") == "u") {
                    val engineObj = EONObject()
                    engineObj.put("名称", engine.get("name"))
                    engineObj.put("地址", engine.getString("data"))
                    engineObj.put("类型", "网页")
                    array.put(engineObj)
                }
            }
            // The second shape must yield at least one usable entry; otherwise the install is
            // rejected.
            if (array.datas.size == 0) {
                throw Exception("仅支持旧版的网页或网页聚合引擎安装")
            }
            obj.put("搜索引擎", array)
        }
        obj.put("类型", "搜索引擎")
        obj.put("名称", sql.name)
        if (sql.img.isEmpty()) {
            sql.createColorIcon()
        }
        sql.sign = ExtendUtils2.INSTANCE.getKuoZhanSign(sql)
        checkInstalled(sql, olyMain) { ext, _ ->
            ext.save()
            // The folder is created when missing and main.eon is written into it. Other files
            // already in the folder are left as they are.
            val dir = File(AppData.getExtendPath2(ext.id))
            if (!dir.exists()) {
                dir.mkdirs()
            }
            FileIOUtils.writeFileFromString(File(dir, "main.eon").absolutePath, obj.toString())
            callback(ext)
        }
    }
}
