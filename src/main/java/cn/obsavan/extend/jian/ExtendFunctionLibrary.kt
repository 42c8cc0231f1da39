/*
 * Exposes file, cache, resource and key-value config operations to scripts, each scoped to one
 * extension's directory tree chosen by extendId. Every operation builds its target through path(),
 * which appends the subdirectory for a PATH value, creates that directory, and rejects names that
 * resolve outside it. Config is kept in two separate stores: EON text in data/config.eon (写配置,
 * 读配置, writeConfig) and JSON in data/config.json (写配置2, 读配置2). Each config write reads the whole
 * file, sets one key and rewrites the file. invokeByName calls any public method here by name
 * through reflection, passing extendId as the first argument.
 */
package cn.obsavan.extend.jian

import cn.obsavan.apps.data.AppData
import cn.obsavan.utils.FileUtils
import cn.obsavan.utils.UrlUtils
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.token.J2Node
import com.blankj.utilcode.util.FileIOUtils
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import org.json.JSONObject

class ExtendFunctionLibrary {

    /**
     * Chooses the subdirectory that path() appends to the extension's base directory; DEF matches
     * no branch there, so it maps to the base directory itself.
     */
    enum class PATH {
        DEF,//主目录
        DATA,//数据目录
        FILE,//文件目录
        CACHE,//缓存目录
        RES,//资源文件目录
    }

    /**
     * 获取环境路径
     * @param type 0 主目录 1 数据目录 2 文件目录 3 缓存目录 4 资源文件目录
     */
    fun path(extendId: Long, type: PATH, fileName: String = ""): String{
        val extend = AppData.getExtendPath2(extendId)

        // For example, with base B and FILE, path becomes B + "data/file/".
        val path = extend + when(type){
            PATH.DATA -> "data/"
            PATH.FILE -> "data/file/"
            PATH.CACHE -> "data/cache/"
            PATH.RES -> "res/"
            else -> ""
        }

        // The directory is created on demand, so later writes into it do not fail for a missing
        // folder; the result of mkdirs is not checked.
        val f = File(path)
        if(!f.exists()){
            f.mkdirs()
        } else if(!f.isDirectory){

        }
        // Containment check on canonical paths: fileName "a/b.txt" stays under the base, while
        // "../x" resolves above it and raises ParserException. The trailing separator on prefix
        // stops a sibling such as "file2" from matching "file".
        if (fileName.isNotEmpty()) {
            val base = f.canonicalFile
            val target = File(path + fileName).canonicalFile
            val prefix = if (base.path.endsWith(File.separator)) base.path else base.path + File.separator
            if (target != base && !target.path.startsWith(prefix)) {
                throw ParserException("文件路径超出扩展目录 $fileName", 0)
            }
        }
        // The returned string is the uncanonicalised path + fileName, not the canonical form
        // checked above.
        return path + fileName
    }

    //读文件

    /**
     * 读文件
     * @param fileName 文件名，指存放在 data/file/ 文件夹下的文件名
     * @return String 文件内容
     */
    @JianFun(notes = "与写文件配合使用，读取 data/file 下的文件；返回：字符串：返回文件内容")
    fun  读文件( extendId: Long,fileName : String): String {
        // A null result from the read, such as for a missing file, becomes an empty string.
        return FileIOUtils.readFile2String(path(extendId,PATH.FILE,fileName)) ?: ""
    }
    fun  读文件2( extendId: Long,fileName : String): ByteArray {
        return FileIOUtils.readFile2BytesByChannel(path(extendId,PATH.FILE,fileName)) ?: "".toByteArray()
    }

    /**
     * 写文件
     * @param fileName 字符串：存放的名称
     * @param value 文件内容
     * @return Boolean 执行结果 true/false
     */
    @JianFun(notes = "写出文本文件到 data/file 文件夹下;文件名：字符串：存放的名称；文件内容：字符串")
    fun 写文件(
        extendId: Long,
        fileName: String,
        value: String
    ): Boolean {
        return FileIOUtils.writeFileFromString(path(extendId,PATH.FILE,fileName), value)
    }
    fun 写文件( extendId: Long,fileName: String, value: ByteArray): Boolean {
        val file = cn.obsavan.utils.FileUtils.getFileByPath(path(extendId,PATH.FILE,fileName))
        // createOrExistsFile also creates parent folders; if it fails, the method returns false
        // without writing.
        if(com.blankj.utilcode.util.FileUtils.createOrExistsFile(file)){
            var channel: FileChannel? = null
            return try {
                // Opening with append = false truncates the file, so the bytes replace any earlier
                // content.
                channel = FileOutputStream(file,false).channel
                if (channel == null) return false

                channel.position(channel.size())
                var buffer = ByteBuffer.wrap(value)
                channel.write(buffer)
                // force(true) flushes data and metadata to storage before true is reported.
                channel.force(true)
                true
            } catch (e: IOException) {
                e.printStackTrace()
                false
            } finally {
                try {
                    channel?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return false
    }

    /**
     * 写缓存
     * @param fileName 文件名:字符串:将写到扩展的 cache 目录下
     * @param value 值:字符串/字节码；
     */
    @JianFun(notes = "写缓存；文件名:字符串:将写到扩展的 cache 目录下; 值:字符串/字节码；")
    fun  写缓存(extendId: Long,fileName: String, value: String): Boolean {
        // An empty name is refused here, because path() would then point at the cache directory
        // itself.
        if(fileName == "") {
            return false
        }
        return FileIOUtils.writeFileFromString(path(extendId,PATH.CACHE,fileName), value)
    }

    /**
     * 读缓存
     * @param fileName 文件名:字符串
     * @return 文本内容:字符串类型
     */
    @JianFun(notes = "读取缓存文件内容；文件名：字符串：返回：字符串：返回读取到的缓存文件内容，若无则返回空字符串")
    fun  读缓存(extendId: Long,fileName: String): String {
        if(fileName == "") {
            return ""
        }
        return FileIOUtils.readFile2String(path(extendId,PATH.CACHE,fileName)) ?: ""
    }

    /**
     * 读缓存
     * @param fileName 文件名:字符串
     * @return 数据内容:字节码类型
     */
    fun  读缓存2(extendId: Long,fileName: String): ByteArray {
        if(fileName == "") {
            return "".toByteArray()
        }
        return FileIOUtils.readFile2BytesByStream(cn.obsavan.utils.FileUtils.getFileByPath(path(extendId,PATH.CACHE,fileName))) ?: "".toByteArray()
    }
    fun 写缓存( extendId: Long,fileName: String, value: ByteArray): Boolean {
        // Unlike the string overload, this one has no empty-name check.
        return FileIOUtils.writeFileFromIS(cn.obsavan.utils.FileUtils.getFileByPath(path(extendId,PATH.CACHE,fileName)),ByteArrayInputStream(value),null)
    }

    fun  读资源文件(extendId: Long,fileName: String): String {
        return FileIOUtils.readFile2String(path(extendId,PATH.RES,fileName)) ?: ""
    }
    fun  读资源文件2(extendId: Long,fileName: String): ByteArray {
        return FileIOUtils.readFile2BytesByChannel(path(extendId,PATH.RES,fileName)) ?: "".toByteArray()
    }

    /**
     * 写配置项，适用于少量文本配置
     * @param key 配置名:字符串
     * @param value 配置值:字符串/整数/数组/键对值/
     */
    @JianFun(notes = "写配置项，适用于少量文本配置；配置名:字符串；配置值:字符串/整数/数组/键对值/")
    fun  写配置(extendId: Long,key: String, value: Int): Boolean {
        // The Int goes into the EON store as an Int, not as text.
        return writeConfig(extendId,key, value)
    }
    /**
     * EON and ARR values are stored as their toString() text, so 读配置 returns them as strings.
     */
    fun 写配置( extendId: Long, key : String, value : EON ):Boolean{
        return 写配置(extendId,key, value.toString())
    }
    fun 写配置( extendId: Long, key : String, value : ARR ):Boolean{
        return 写配置(extendId,key, value.toString())
    }
    fun 写配置( extendId: Long, key : String, value : String ):Boolean{
        return writeConfig(extendId,key, value)
    }

    /**
     * 写配置2
     * 与eon插件区别，使用JSON存储配置项。操作方式一致
     */
    @JianFun(notes = "区别写配置，使用JSON存储配置项。操作方式一致")
    fun  写配置2(extendId: Long,fileName: String, value: String): Boolean {
        return try {
            val f = path(extendId,PATH.DATA, "config.json")
            // A missing or unparsable config.json starts again from an empty object, so earlier
            // keys are not kept in that case.
            val oj = try {
                JSONObject(FileIOUtils.readFile2String(f) ?: "")
            } catch (e: Exception) {
                JSONObject()
            }
            // The key here is the parameter named fileName.
            oj.put(fileName, value)
            FileIOUtils.writeFileFromString(f, oj.toString())
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 读配置
     * @param key 字符串：值名
     * @return 存储的数据，如读不到则返回空字符串
     */
    @JianFun(notes = "与键对值配合使用，需先写配置后读配置。未写对应配置项会返回空字符串")
    fun  读配置(extendId: Long,key : String ): Any {
        try {
            // A missing key or any read or parse error yields "". A found value comes back as
            // whatever type EON stored.
            val v = EON(FileUtils.readFile(path(extendId,PATH.DATA, "config.eon")) ?: "")[key]
            return  v ?: ""
        } catch (ignored: Exception) {

        }
        return ""
    }

    /**
     * 读配置2
     * 与eon插件区别，使用JSON存储配置项。操作方式一致
     */
    @JianFun(notes = "区别写配置，使用JSON存储配置项。操作方式一致")
    fun  读配置2(extendId: Long,key: String): String {
        try {
            // getString throws when the key is absent, and that exception, like any read or parse
            // failure, ends in the "" return.
            return JSONObject(FileIOUtils.readFile2String(path(extendId,PATH.DATA, "config.json"))).getString(key)
        } catch (ignored: Exception) {
        }
        return ""
    }

    /**
     * 写配置核心方法
     */
    fun writeConfig(extendId: Long,key: String, value: Any): Boolean {
        return try {
            // The EON file is read in full, one key is set, and the whole file is rewritten. Any
            // exception, including one from path(), gives false.
            val f = path(extendId,PATH.DATA, "config.eon")
            val eon = EON(FileUtils.readFile(f) ?: "")
            eon.put(key, value)
            FileIOUtils.writeFileFromString(f, eon.toString())
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 读文件夹
     */
    @JianFun(notes = "读文件夹")
    fun  读文件夹(extendId: Long,fileName: String): ARR {
        val arr = ARR()
        val p2 = path(extendId, PATH.FILE, fileName)
        // len is the length of the data/file/ base. Cutting it from each child's path leaves a
        // relative name, such as "a/b.txt" for folder "a".
        val len = p2.length - fileName.length
        val f = File(p2)

        if (!f.exists()) return arr
        if (!f.isDirectory) return arr

        // listFiles returns null on I/O error, which is treated as an empty folder.
        for (ff in f.listFiles() ?: emptyArray()) {
            arr.add(ff.absolutePath.substring(len))
        }
        return arr
    }

    /**
     * 取文件列表
     * @param fileName 文件夹路径:字符串
     * @return 返回相关文件文件列表:数组
     */
    @JianFun(notes = "读文件夹")
    fun 取文件列表( extendId: Long,fileName: String): ARR {
        return 取文件列表(extendId,fileName,"")
    }

    /**
     * 取文件列表
     * @param fileName 文件夹路径:字符串
     * @param eq 匹配条件:字符串
     * @return 返回相关文件文件列表:数组
     */
    fun 取文件列表( extendId: Long,fileName: String,eq : String): ARR {
        val arr = ARR()
        val f = File(path(extendId,PATH.FILE,fileName))
        // The prefix length comes from the bare base path, so the entries are relative to
        // data/file/.
        val len = path(extendId,PATH.FILE,"").length

        // Unlike 读文件夹, a missing folder or a plain file raises ParserException instead of
        // returning an empty array.
        if (!f.exists()|| !f.isDirectory) throw ParserException("找不到对应的文件夹 $fileName", 0)

        for (ff in f.listFiles() ?: emptyArray()) {
            if(eq != ""){
                // An empty eq keeps every entry; otherwise entries that fail UrlUtils.match
                // against eq are skipped.
                if (!UrlUtils.match(ff.path,eq,true)) continue
            }
            arr.add(ff.absolutePath.substring(len))
        }
        return arr
    }

    /**
     * 删除文件
     * @param fileName 文件名:字符串：指的是 data/file/ 文件下的文件
     */
    @JianFun(notes = "")
    fun  删除文件( extendId: Long,fileName: String): Boolean {
        // The path() check keeps deletion inside the extension's directory.
        return com.blankj.utilcode.util.FileUtils.delete(File(path(extendId, PATH.FILE, fileName)))
    }

    /**
     * 文件是否存在
     * @param fileName 文件名:字符串：指的是 data/file 下的文件
     */
    @JianFun(notes = "判断数据/中是否存在指定文件")
    fun  文件是否存在( extendId: Long,fileName: String): Boolean {
        return File(path(extendId, PATH.FILE, fileName)).exists()
    }

    /**
     * 网络配置
     */
    private var netlib: ExtendFunction2NetLib? = null

    fun netlib() : ExtendFunction2NetLib{
        if(netlib == null){
            netlib = ExtendFunction2NetLib()
        }
        return netlib!!
    }

    /**
     * 调用扩展主类函数
     * @param extendId 扩展ID
     * @param name 函数名
     * @param pars 参数
     */
    fun  invokeByName(extendId: Long, name: String, pars: List<Any>): Any? {
        // types and vals are built in parallel so that the reflective lookup signature lines up
        // with the argument array.
        val types = mutableListOf<Class<*>>()
        val vals = mutableListOf<Any?>()

        // Every target method takes extendId as a primitive long first parameter, which is
        // prepended before the script arguments.
        types.add(Long::class.javaPrimitiveType!!)
        vals.add(extendId)

        pars.forEach {
            // Boxed Boolean, Int, Long, Double and Float are mapped to primitive classes to match
            // Kotlin's non-null parameters. For example, ["a.txt"] looks up 读文件(long, String).
            // Other values use their exact runtime class, so a method declared with a supertype
            // will not match.
            types.add(when (it) {
                is Boolean -> {
                    Boolean::class.javaPrimitiveType!!
                }
                is String -> String::class.java
                is Int -> Int::class.javaPrimitiveType!!
                is Long -> Long::class.javaPrimitiveType!!
                is Double -> Double::class.javaPrimitiveType!!
                is Float -> Float::class.javaPrimitiveType!!

                is cn.nr19.jian.token.J2Node -> cn.nr19.jian.token.J2Node::class.java
                is cn.nr19.jian.`object`.ARR -> cn.nr19.jian.`object`.ARR::class.java
                is cn.nr19.jian.`object`.EON -> cn.nr19.jian.`object`.EON::class.java
                else -> it::class.java
            })
            vals.add(it)
        }

        return try {
            if (types.isEmpty()) {
                ExtendFunctionLibrary::class.java
                    .getDeclaredMethod(name)
                    .invoke(this) ?: ""
            }else{
                // getMethod finds only public methods. A null return, which includes void methods,
                // becomes "".
                ExtendFunctionLibrary::class.java
                    .getMethod(name, *types.toTypedArray())
                    .invoke(this, *vals.toTypedArray()) ?: ""
            }
        } catch (e: NoSuchMethodException) {
            // An unknown name or signature gives null, which callers can tell apart from a ""
            // result.
            null
        } catch (e: Exception) {
            e.toString()
            e.printStackTrace()
            // Any other failure inside the call is rethrown as ParserException carrying the name
            // and the arguments.
            throw ParserException("执行功能失败 $name($pars)", 0)
        }
    }
}
