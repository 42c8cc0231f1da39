/*
 * Declares what an editor supplies for editing script lines: insertion at a screen point, a
 * prompt, class attributes and a label. The default insertData logs a fixed message and, in the
 * block it hands to App.runWithContext, passes only LineObj data on to insertNode; other EObj
 * types never reach callback.
 */
package cn.obsavan.apps.extend.kr.editor.jian

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.mk.ClassAttr
import cn.obsavan.apps.extend.e3.eobj.EObj
import cn.obsavan.apps.extend.e3.eobj.LineObj

interface JianContext {
    fun insertText(x: Float, y: Float, text: String, flag: Boolean, callback: (String) -> Unit)
    fun insertNode(x: Float, y: Float, superData: ClassAttr, node: LineObj, callback: (LineObj) -> Unit)
    fun showPrompt(text: String, callback: (String) -> Unit)
    fun getSuperData(): ClassAttr
    fun getLabel(): String

    fun insertData(
        x: Float,
        y: Float,
        superData: ClassAttr,
        data: EObj,
        callback: (EObj) -> Unit
    ) {
        App.log("删了什么鬼东西了aaa")
        App.runWithContext { ctx ->
            if (data is LineObj) {
                insertNode(x, y, superData, data) {
                    callback(it)
                }
            }
        }
    }
}
