package cn.obsavan.page.settings

import kotlin.jvm.internal.Lambda

/**
 * A second do-nothing (Int) -> Unit callback that discards any index it receives.
 */
internal object FvAboutIntNoop2 : Lambda<Unit>(1), (Int) -> Unit {
    override fun invoke(p1: Int) {
    }
}
