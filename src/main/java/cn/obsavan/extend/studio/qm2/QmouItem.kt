/*
 * Serializable data holder for one entry of a QItem: a match type, match text and attribute, plus
 * mutable OItem and OItems lists.
 */
package cn.obsavan.extend.studio.qm2

import cn.nr19.jian.utils.OItem
import cn.obsavan.apps.item.OItems
import java.io.Serializable

/**
 * 函数项
 */
class QmouItem : Serializable {

    /**
     * 匹配类型
     **/
    var type = 0

    /**
     * 匹配内容
     */
    var sign = ""

    /**
     * 属性值
     */
    var attr = ""

    /**
     * 变量列表
     */
    var vars:MutableList<OItem> = ArrayList()

    /**
     * 插入的语句
     */
    var ins:MutableList<OItems> = ArrayList()

    /** 匹配成功后指令 */
    var host: OItem? = null

    /**
     * Unlike the lists above, or and ors default to null.
     */
    var or:String? = null

    var ors:List<OItem>? = null

}
