/*
 * Describes one installed extension: its identity comes from its KuoZhanSql row, page settings and
 * string constants come from the "轻站" section of its EON description, and it can hold an optional
 * NetItem. setQmInfo fills all of this in one pass and must run before getVal returns anything. It
 * also adds a QMINFO entry holding a qm element with name, sign and version children.
 */
package cn.obsavan.extend.item

import androidx.compose.foundation.lazy.layout.j_2

import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.KuoZhanSql
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.StrNode

import com.blankj.utilcode.util.FileIOUtils

class ExtendInfo {

    var id = 0L

    var unid = ""

    var name = ""

    var enableBaseUrl = false

    var baseURL = ""

    var homePage = ""

    var searchPage = ""

    var net: NetItem? = null
        set(value) {
            field = value
            if(value != null && baseURL.length==0)
            {
                baseURL = value.url ?: ""
            }
        }

    fun setQmInfo(sql: KuoZhanSql, node: EONNode? = null) {
        id = sql.id
        unid = sql.sign
        name = sql.name

        // Any failure below is swallowed; id, unid and name stay set, and the other fields keep
        // whatever was assigned before the error.
        try {
            // Without a caller-supplied node, main.eon in the extension's folder is read and
            // parsed.
            val m1 = node ?: EONNode(FileIOUtils.readFile2String(AppData.getExtendPath2(sql.id) + "main.eon"))
            val node = m1.get("轻站")
            if(node is EONNode) {
                node.getStr("搜索页")?.let {
                    searchPage = it
                }

                node.getStr("主页")?.let {
                    homePage = it
                }

                enableBaseUrl = node.boolean("地址补全", false)

                val nodV = node.get("常量")
                if(nodV != null) {
                    // A string constant block is parsed as EON text; any other node type yields an
                    // empty map.
                    val obj = if(nodV is StrNode) EON(nodV.value) else if(nodV is EONNode) EON(nodV) else EON()
                    // Each constant becomes a string: numbers via toString (5 gives "5"), the
                    // specific node types by their value ahead of the generic Node case, and
                    // unknown types as an empty string.
                    obj.forEach { k, v ->
                        vals[k] = when(v) {
                            is String -> {
                                val value = v.toString()
                                value
                            }
                            is Number -> {
                                val value = v.toString()
                                value
                            }
                            is E3Node -> {
                                val value = v.value
                                value
                            }
                            is JsNode -> {
                                val value = v.value
                                value
                            }
                            is E2Node -> {
                                val value = v.value
                                value
                            }
                            is Node -> {
                                val value = v.toString()
                                value
                            }
                            else -> {
                                ""
                            }
                        }
                    }
                }
            }

            val qmXml = j_2.C("").appendElement("qm")
            qmXml.appendElement("name").appendText(sql.name)
            qmXml.appendElement("sign").appendText(sql.sign)
            qmXml.appendElement("version").appendText(sql.version.toString())
            // Written last, so it overrides any constant named QMINFO; it is skipped if an earlier
            // step threw.
            vals["QMINFO"] = qmXml.toString()
        }
        catch (e: Exception) {

        }
    }

    val vals = HashMap<String, String>()

    fun getVal(name: String): Any? {
        return vals[name]
    }
}
