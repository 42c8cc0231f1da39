/*
 * Gathers startup and upgrade helpers. It builds search URLs from a remote JSON config, installs a
 * bundled theme extension, loads function descriptions from an asset into the database, and moves
 * the "源" entry of .mk files into their "数据" list. checkUpdate fetches the config and passes it to
 * getSearchUrl, which makes every lookup through getNonEmptyString. loadFunsToDatabase empties the
 * E3FunSql table and then saves one group row per top-level key. saveFunctions and saveFunSql then
 * add that group's entries, passing the group row's id. convertMkFiles rewrites each matching file
 * in place.
 */
package cn.obsavan.apps.data

import androidx.activity.b_2

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigImpl
import cn.obsavan.apps.conf.ConfigStore
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.JianObj
import cn.obsavan.extend.item.NetItem
import cn.nr19.jian.utils.OItem
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.sql.E3FunSql
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.FileUtils
import cn.obsavan.utils.StringUtils

import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.c_2

import java.io.File

import org.json.JSONObject
import org.litepal.LitePal

object VersionUtils {

    /**
     * 取搜索地址，配置中没有时按模板生成
     */
    @JvmStatic
    fun getSearchUrl(obj: JSONObject?, ma: String) : String{
        // Encoded format templates keyed by engine code; any code other than bd, tt and 360,
        // including sg, takes the last one.
        val a = when (ma) {
            "bd" -> "aHR0cDovL20uYmFpZHUuY29tL3M/ZnJvbT0lcyZ3b3JkPSNLRVkj"
            "tt" -> "aHR0cHM6Ly9zby50b3V0aWFvLmNvbS9zZWFyY2g/a2V5d29yZD0jS0VZIyZwZD1zeW50aGVzaXMmdHJhZmZpY19zb3VyY2U9JXMmb3JpZ2luYWxfc291cmNlPTEmc291cmNlPWNsaWVudA=="
            "360" -> "aHR0cHM6Ly9tLnNvLmNvbS9zP3E9I0tFWSM="
            else -> "aHR0cHM6Ly93YXAuc29nb3UuY29tL3dlYi9zbD9iaWQ9c29nb3UtbW9iYi0lcyZrZXl3b3JkPSNLRVkj"
        }
        // A ready-made URL under "a" plus the code takes priority, e.g. ma "bd" looks up "abd";
        // the template is filled in only when that value is missing or blank.
        var b = getNonEmptyString(obj, "a$ma")

        if(b.isNullOrEmpty()){
            val format = String(EncodeUtils.base64Decode(a), Charsets.UTF_8)
            b = getNonEmptyString(obj, ma)
            if(b.isNullOrEmpty()){
                // With no value under the plain engine key either, sg gets its own decoded default
                // and every other engine the literal "9565s".
                b = if(ma == "sg") String(EncodeUtils.base64Decode("NWJlNDA0MzdiNjk1YjgzZQ=="), Charsets.UTF_8) else "9565s"
            }
            // Substitutes the chosen value into the decoded template's format specifier.
            b = String.format(format, b)
        }

        // b cannot be null here: either the "a" lookup returned text or String.format produced a
        // string.
        return b!!
    }

    @JvmStatic
    fun getNonEmptyString(obj: JSONObject?, key: String) : String? {
        if(obj == null)
            return null

        // Returns null for a missing, JSON-null, whitespace-only or unreadable value, so callers
        // can test with isNullOrEmpty or fall back with ?:; otherwise it returns the untrimmed
        // original.
        return try {
            if(!obj.isNull(key)){
                val b = obj.getString(key)
                if(b.trim().isNotEmpty())
                    b
                else null
            }else null
        }catch (e: Exception){
            null
        }
    }

    /**
     * 读取远程配置，更新搜索引擎地址
     */
    @JvmStatic
    fun checkUpdate(tips: Boolean){
        // The network call must not run on the main thread, so the method re-enters itself on a
        // background thread and returns at once.
        if(DimenUtils.isMainThread()){
            App.runInBackground {
                checkUpdate(tips)
            }
            return
        }
        // A silent check waits three seconds and is then skipped if updateTime is less than six
        // minutes (360000 ms) old; a check with tips runs at once.
        if(!tips){
            Thread.sleep(3000)
        }
        if(!tips){
            val tm = System.currentTimeMillis()
            val ut = ConfigStore.get("updateTime", "0").toLong()
            if(tm - ut < 6 * 60 * 1000){
                return
            }
        }
        try {
            val url = String(EncodeUtils.base64Decode("aHR0cDovL2FwaS5tdWppYW5rZWppLmNuL2Jyb3dzZXIvdmVyc2lvbi5waHA/dmVyc2lvbj0lcw=="), Charsets.UTF_8)
            // The value of c_2.a() fills the format specifier of the decoded address.
            val ab = String.format(url, c_2.a().toString())
            val hj = NetUtils.getString(ab, null)
            // A null or empty reply leaves the current AppData URLs untouched; network or parse
            // failures are swallowed by the empty catch.
            if (hj != null && hj.isNotEmpty()) {
                val jj = JSONObject(hj)
                AppData.bdSearchUrl = getSearchUrl(jj, "bd")
                AppData.sgSearchUrl = getSearchUrl(jj, "sg")
                AppData.ttSearchUrl = getSearchUrl(jj, "tt")
                // The default engine comes from "df" when it is non-blank, otherwise from the sg
                // URL just built.
                AppData.defaultSearchUrl = getNonEmptyString(jj, "df") ?: AppData.sgSearchUrl
            }
        }catch (e: Exception){ }
    }

    @JvmStatic
    fun installThemeExtend() {
        val ctx = App.getContext()
        val path = AppData.getFilePath("theme.mkz")
        val f = File(path)
        // The asset is copied to a real file because ExtendUtils.install takes a File.
        FileIOUtils.writeFileFromIS(f, ctx.assets.open("theme.mkz"))

        ExtendUtils.install(f, false) {
            // A zero id is not applied as the theme; the temporary copy is deleted inside this
            // callback.
            if (it.id.toInt() != 0) {
                AppConfigImpl.theme = it.id.toInt()
            }
            f.delete()
        }
    }

    /**
     * 功能扩展 新增到数据库
     */
    @JvmStatic
    fun loadFunsToDatabase(){
        // The table is emptied first so that repeated loads do not duplicate rows; rows saved
        // before an exception remain.
        LitePal.deleteAll(E3FunSql::class.java)
        try {
            val f = FileUtils.readAssetText(App.getContext(), "text/funs.eon")
            val eon = EONObject(f ?: "")
            for(item in eon.datas){
                // LitePal's save() assigns the id that the child rows below reference.
                val funSql = E3FunSql(0, item.key, 0)
                funSql.save()

                val v = item.value
                // Only array values are expanded, and only their object elements; any other value
                // leaves just the group row.
                if(v is EONArray){
                    for(item2 in v.datas){
                        if(item2 is EONObject)
                            saveFunctions(funSql.id, item2)
                    }
                }
            }
        } catch (e: Exception) {
            App.showMessage(b_2.i("cuowu", e))
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun saveFunctions(id: Long, eon: EONObject) {
        // 名称 may be one name or an array of names; each name gets its own row with the same
        // description, parameters and return value, and any other type saves nothing.
        val gj = eon["名称"]
        if(gj is String) {
            saveFunSql(id, gj, eon)
        }else if(gj is EONArray){
            for(item2 in gj.datas){
                saveFunSql(id, item2.toString(), eon)
            }
        }
    }

    @JvmStatic
    fun saveFunSql(id: Long, gj: String, eon: EONObject) {
        val funSql = E3FunSql(id, gj, 1)
        funSql.info = eon.getStr("简介") ?: ""

        // 插入参数信息
        val canshu = eon.getArrayObj("参数")
        if(canshu != null){
            // Each parameter is a [name, value] pair; shorter entries are dropped and extra
            // elements are ignored, and the list is stored as JSON.
            val pars = ArrayList<OItem>()
            for(item in canshu.datas){
                if(item is EONArray){
                    if(item.datas.size > 1)
                        pars.add(OItem(item.datas[0].toString(), item.datas[1].toString()))
                }
            }
            funSql.pars = GsonUtils.toJson(pars)
        }

        // 插入 返回参数
        val fh = eon.getArrayObj("返回")
        // Return info is stored only when 返回 has exactly two elements.
        if(fh != null && fh.size() == 2 ){
            val it = OItem(fh.datas[0].toString(), fh.datas[1].toString())
            funSql.rt = GsonUtils.toJson(it)
        }

        funSql.save()
    }

    /**
     * 将 mk 文件中的“源”移入“数据”列表
     */
    @JvmStatic
    fun convertMkFiles(dir: String) {

        // Directories are delegated to FileUtils.listFiles; plain files match by their ".suffix"
        // ending.
        fun getListFiles(filePath: String, suffix: String): MutableList<File> {
            val lstFileInfo: MutableList<File> = mutableListOf()
            try {
                File(filePath).listFiles()?.forEach { file ->
                    if(file.isDirectory){
                        lstFileInfo.addAll(FileUtils.listFiles(file.path, suffix))
                    }else if(file.isFile) {
                        if (file.path.endsWith(".$suffix")) {
                            lstFileInfo.add(file)
                        }
                    }
                }
            } catch (e: Exception) {
                // 读取失败时保留已找到的文件
            }
            return lstFileInfo
        }

        val files = getListFiles(dir, "mk")
        for(file in files){
            try {
                val txt = FileIOUtils.readFile2String(file)
                val eon = EONObject(txt)
                var yuan = eon["源"]
                // Files without 源 are left unchanged.
                if(yuan == null) continue

                // For list-type files, each line of 属性.筛选 contributes the part StringUtils.left
                // returns before "+" as a placeholder name, and blank names are skipped.
                val isLbYuan = eon["类型"] == "列表"
                if(isLbYuan){
                    val shuxin = eon.getEONObj("属性")
                    if(shuxin?.getStr("筛选") != null){
                        val fangshiStr = eon.getEONObj("属性")?.getStr("筛选")
                        val fangshis = ArrayList<String>()
                        fangshiStr?.split("\n")?.forEach { str ->
                            val fs = StringUtils.left(str, "+") ?: ""
                            if(fs.trim().isNotEmpty()){
                                fangshis.add(fs)
                            }
                        }

                        if(fangshis.size > 0){
                            if(yuan is EonE3){
                                yuan.value = yuan.value.trim()
                                if(yuan.value.startsWith("读源码(") && yuan.value.endsWith(")")){
                                    // substring(4, length - 1) drops the four-character prefix
                                    // 读源码( and the closing parenthesis, and the remaining argument
                                    // is parsed as a NetItem.
                                    val yuanstr = yuan.value.substring(4, yuan.value.length - 1)
                                    val en = NetItem(yuanstr)
                                    fangshis.forEach { fs ->
                                        en.url = en.url?.replace(fs, "#$fs#")
                                        en.post = en.post?.replace(fs, "#$fs#")
                                    }

                                    yuan.value = en.toString(true)
                                }
                            }
                        }

                    }
                }

                var sj = eon.getArrayObj("数据")
                if(sj == null) sj = EONArray()

                val jianobjs = sj.datas
                // 源 is inserted at the front of 数据, which is a new array if the file has none, and
                // is then set to null.
                jianobjs.add(0, JianObj("源", yuan))

                eon.put("数据", sj)
                eon.put("源", null)

                val edttxt = eon.toString()
                // The file is overwritten in place; a failure on one file shows a message and the
                // loop continues with the next.
                FileIOUtils.writeFileFromString(file, edttxt)

            }catch (e: Exception){
                App.showMessage(b_2.i("解析失败", e))
            }
        }
    }
}
