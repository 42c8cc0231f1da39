package cn.obsavan.apps.extend.kr.editor.jian

import v1.EObj

/**
 * Insert callback for callers that need nothing done with the result.
 */
object AddTagNoOp2 : (EObj) -> Unit {
    override fun invoke(it: EObj) {
    }
}
