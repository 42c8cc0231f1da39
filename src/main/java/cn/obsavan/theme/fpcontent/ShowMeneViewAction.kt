/*
 * Callback that dismisses the given bottom frame fragment, allowing state loss, when it is invoked
 * with no arguments.
 */
package cn.obsavan.theme.fpcontent

import cn.obsavan.theme.def.BottomFrameFragment
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class ShowMeneViewAction(private val dia: BottomFrameFragment) : () -> Unit {
    override fun invoke() {
        dia.apply {
            (dialog as? BottomSheetDialog)?.behavior?.state
            dismissAllowingStateLoss()
        }

    }
}
