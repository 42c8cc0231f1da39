package cn.obsavan.extend.studio.coder.editor.nodedata

import cn.nr19.jian.`object`.JianObject

/**
 * 页面
 */
interface PageObject: JianObject {

}
