package cn.obsavan.extend.studio.qm2

import com.google.gson.Gson
import java.io.Serializable

/**
 * 函数：列表
 */
class Q2List : Serializable{

    /** 样式类型 **/
    var type = 0

    /** 绑定后台事件 列表项响应点击入口 */
    var target = ""

    /** 列表头mou */
    var headMou:String? = null

    /** 最多加载列表数量 **/
    var max = 0

    /** 是否开启刷新 **/
    var rd = 0

    /** 底部按钮(加载更多) **/
    var btNext = false

    /** 是否以流布局展示列表 */
    var flow = false

    /**是否从顶部向下面展示 **/
    var desc = false

    /** 图片头 */
    var imgHeader:String? = null
    /** 图片宽 */
    var imgWidth = 0
    /** 图片高 */
    var imgHeight = 0
    /** 行数 */
    var row = 1

    /**
     * A default Gson instance leaves null fields such as headMou and imgHeader out of the output.
     */
    fun toJson():String{
        return Gson().toJson(this)
    }

    companion object

}
