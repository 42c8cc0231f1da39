/*
 * A callback that accepts an EObj and does nothing with it.
 */
package cn.obsavan.apps.extend.kr.editor.jian

import cn.obsavan.apps.extend.e3.eobj.EObj

/**
 * 空操作回调
 */
internal object FrameParChildNoop : (EObj) -> Unit {

    override fun invoke(it: EObj) {

    }
}
