/*
 * An EObj callback that ignores its argument and does nothing.
 */
package cn.obsavan.apps.extend.kr.editor.jian

import cn.obsavan.apps.extend.e3.eobj.EObj

object AddTagNoOp4 : (EObj) -> Unit {
    override fun invoke(it: EObj) {
    }
}
