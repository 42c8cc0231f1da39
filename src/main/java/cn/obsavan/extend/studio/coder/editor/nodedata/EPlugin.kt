/*
 * Lists the events a simple plugin can receive as empty methods marked @JianEvent. Each parameter
 * carries a @JianParName whose name matches the Kotlin parameter name. Most events pass only the
 * page object, while 开始加载 passes only an address string.
 */
package cn.obsavan.extend.studio.coder.editor.nodedata

import cn.nr19.jian.`object`.JianObject
import cn.nr19.jian.`object`.annotation.JianEvent
import cn.nr19.jian.`object`.annotation.JianParName

/**
 * 简易插件 事件对象
 */
class EPlugin : JianObject {

    @JianEvent
    fun 开始加载(@JianParName(name = "地址") 地址: String) {}

    @JianEvent
    fun 加载开始(@JianParName(name = "页面") 页面: PageObject){}

    @JianEvent
    fun 加载完毕(@JianParName(name = "页面") 页面: PageObject){}

    @JianEvent
    fun 加载到内容(@JianParName(name = "页面") 页面: PageObject){}

    /**
     * The only event with three parameters: the page, an address string and a file-type string.
     */
    @JianEvent
    fun 加载到资源(
            @JianParName(name = "页面") 页面: PageObject,
            @JianParName(name = "地址") 地址: String,
            @JianParName(name = "文件类型") 文件类型: String
        ){}

    @JianEvent
    fun 开始加载资源(
            @JianParName(name = "页面") 页面: PageObject,
            @JianParName(name = "地址") 地址: String
        ){}

    @JianEvent
    fun 加载进度改变(@JianParName(name = "页面") 页面: PageObject,@JianParName(name = "进度") 进度: Int){}

    @JianEvent
    fun 页面创建完毕(@JianParName(name = "页面") 页面: PageObject){}

    @JianEvent
    fun 页面销毁(@JianParName(name = "页面") 页面: PageObject){}

    @JianEvent
    fun 页面暂停(@JianParName(name = "页面") 页面: PageObject){}

    @JianEvent
    fun 页面恢复(@JianParName(name = "页面") 页面: PageObject){}
}
