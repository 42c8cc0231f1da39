/*
 * Holds the parent class path of a script and stores it under the "url" key. The constructor turns
 * slashes into dots, while setClassName and pEex keep the value as given.
 */
package app.script.ast

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import com.tugoubutu.liulanqi.R

class ExtendsNode(c:String) : ScriptNode() {
    //父类路径
    private var className = c.replace("/",".")
    fun setClassName(a:String){
        className = a
    }
    override fun pEex(obj: EONObject) {
        className = obj.getStr("url") ?: ""
    }

    override fun toEex(obj: EONObject) {
        val u = className.trim()
        if(u.isNotEmpty())obj.put("url",u)
    }

    override fun toHtmlStr(): String {
        return color("#0031B4",App.getNsString(R.string.继承)) + " $className"
    }

    override fun toStr(depth: Int, tabStr: String): String {
        // An empty path renders as nothing in text form, whereas toHtmlStr still emits the label.
        if(className=="")return ""
        return "${tabStr}继承 $className"
    }
}
