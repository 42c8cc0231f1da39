package cn.obsavan.apps.extend.kr.editor.jian

import v1.EObj

/**
 * 空操作回调
 */
internal object FrameParChildNoop : (EObj) -> Unit {

    /**
     * The received object is ignored; calling this has no effect.
     */
    override fun invoke(it: EObj) {

    }
}
