/*
 * On choice 0, opens a picker for any file type and hands the result to PickBackupIntentHandler.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.utils.Widget

internal object PickFileTypeHandler : (Int) -> Unit {
    override fun invoke(it: Int) {
        if (it == 0) {
            Widget.pickFile("*/*", PickBackupIntentHandler)
        }
    }
}
