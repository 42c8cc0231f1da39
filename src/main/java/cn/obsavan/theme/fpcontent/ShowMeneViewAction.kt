package cn.obsavan.theme.fpcontent

import cn.obsavan.theme.def.BottomFrameFragment
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * No-argument callback bound to one BottomFrameFragment instance.
 */
internal class ShowMeneViewAction(private val dia: BottomFrameFragment) : () -> Unit {
    override fun invoke() {
        dia.apply {
            (r as? BottomSheetDialog)?.i()?.G
            a(true, false)
        }

    }
}
