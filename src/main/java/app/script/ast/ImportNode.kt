/*
 * Represents an import of another script class by dotted path plus an alias, and can resolve that
 * path into a ClassAttr. setUrl normalises the path and derives the default alias, and pEex and
 * toEex round-trip both through the "url" and "alias" keys. loadClass builds its result once
 * through an EobjAttrFactory shared via ComponentCache and then returns the cached value.
 */
package app.script.ast

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.luyou.ComponentCache
import cn.obsavan.apps.extend.utils.ExtendUtils2
import cn.obsavan.toolutils.substringAfterLast
import com.tugoubutu.liulanqi.R
import cn.obsavan.apps.extend.mk.ClassAttr
import cn.obsavan.apps.extend.e3.eobj.EobjAttrFactory

class ImportNode : ScriptNode {
    private var url = ""
    private var alias = ""

    private var loadedClass: ClassAttr? = null

    constructor()
    constructor(url:String){
        setUrl(url)
    }

    fun loadClass(classFileAbsPath:String):ClassAttr?{
        if(loadedClass == null){
            // 工厂实例全局共用，首次使用时创建并缓存
            val key = EobjAttrFactory::class.java.canonicalName
                ?: EobjAttrFactory::class.java.name
            val cache = ComponentCache.instances
            val factory = if (cache.containsKey(key)) {
                cache[key] as EobjAttrFactory
            } else {
                EobjAttrFactory::class.java.getDeclaredConstructor().newInstance().also {
                    cache[key] = it
                }
            }
            val u = url
            // A null result leaves loadedClass null, so the next call tries again; a non-null
            // result is kept even if the url changes later.
            loadedClass = factory.create(u, ExtendUtils2.INSTANCE.findExistingFile(u, classFileAbsPath))
        }
        return loadedClass
    }

    fun setUrl(a:String){
        url = a
        // Example: "ui/Main.jian" loses its 5-character suffix to become "ui/Main", then
        // "ui.Main", with alias "Main".
        if(url.endsWith(".jian", ignoreCase = true))url=url.substring(0,url.length-5)
        url = url.replace("/",".")
        alias = url.substringAfterLast(".") ?: url
    }

    override fun pEex(obj: EONObject) {
        setUrl(obj.getStr("url") ?: "")
        // The stored alias replaces the derived one, and a missing key gives an empty alias.
        alias = obj.getStr("alias") ?: ""
    }

    override fun toEex(obj: EONObject) {
        val u = url.trim()
        if(u.isNotEmpty())obj.put("url",u)
        val a = alias.trim()
        if(a.isNotEmpty())obj.put("alias",a)
    }

    override fun toHtmlStr(): String {
        return color("#0031B4",App.getNsString(R.string.引用)) + " $url"
    }

    override fun toStr(depth: Int, tabStr: String): String {
        return "${tabStr}引用 $url 作 $alias"
    }
}
