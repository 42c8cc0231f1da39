package cn.obsavan.page.settings

import kotlin.jvm.internal.Lambda

/**
 * A second do-nothing (Int) -> Unit callback that discards any index it receives.
 */
internal object TermsDialogClosedNoop : Lambda<Unit>(1), (Int) -> Unit {
    override fun invoke(button: Int) {
    }
}
