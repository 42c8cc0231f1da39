package cn.obsavan.page.settings

import kotlin.jvm.internal.Lambda

/**
 * Shared single instance of an (Int) -> Unit callback that ignores its argument.
 */
internal object PrivacyDialogClosedNoop : Lambda<Unit>(1), (Int) -> Unit {
    override fun invoke(button: Int) {
    }
}
