/*
 * Serializable data holder for one function definition: identifiers, display text, engine and
 * public version numbers, and its QmouItem entries, with every list defaulting to empty instead of
 * null.
 */
package cn.obsavan.extend.studio.qm2

import cn.nr19.jian.utils.OItem
import java.io.Serializable

/**
 * 函数
 */
class QItem : Serializable {

    /** qid */
    var sqlId = 0

    var sname = ""

    /** 函数sign */
    var sign = ""

    /** 函数名称 */
    var name = ""

    /** 图标 **/
    var icon: String? = null

    /** 注释简介 **/
    var info: String? = null

    /** 引擎版本，requires版本号 */
    var coreVersion = 0

    /** 函数公共版本 **/
    var version = 0

    var baseUrl = false

    /** 函数项列表 */
    var mous: List<QmouItem> = ArrayList()

    /**
     * Elements are untyped, so readers must check each element's type themselves.
     */
    var vars: List<Any> = ArrayList()

    var ins: List<OItem> = ArrayList()

    var inq = ""

    var ine = ""

}
