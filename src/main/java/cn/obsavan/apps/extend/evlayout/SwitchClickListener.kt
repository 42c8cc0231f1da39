/*
 * One OnClickListener class serves unrelated screens: action selects a branch, and the branch
 * casts target to the type it expects and calls it. A target that does not match its action throws
 * ClassCastException. Any action outside 0 to 9 dismisses target as a BottomFrameFragment.
 */
package cn.obsavan.apps.extend.evlayout

import android.view.View
import android.widget.ImageView
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.apps.extend.ev.E3V
import cn.obsavan.apps.extend.mk._manban.gundong.QrGunDongMianBan
import cn.obsavan.apps.extend.mk.tools.KrCardFun
import cn.obsavan.dkplayer.view.ErrorView
import cn.obsavan.page.settings.FvE2DebugCoderVue
import cn.obsavan.page.settings.FvE3Help
import cn.obsavan.page.settings.FvExtendBatchManager
import cn.obsavan.page.settings.FvImages
import cn.obsavan.page.web.element_hide.ElementHideView
import cn.obsavan.theme.def.BottomFrameFragment
import com.tugoubutu.liulanqi.R

// Shared click listener: [action] selects which handler runs on [target].
class SwitchClickListener(
    val target: Any,
    val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Used for the layout root in EvLayoutView: the tapped view becomes the selection.
        if (action == 0) {
            (target as EvLayoutView).curEditObj = v as E3V
        } else if (action == 1) {
            QrGunDongMianBan.onPanelClick(target as QrGunDongMianBan, v)
        } else if (action == 2) {
            KrCardFun.onAddClick(target as KrCardFun, v)
        } else if (action == 3) {
             (target as androidx.appcompat.app.AlertDialog).dismiss()
             // Closes the dialog and clears the firstOpen flag so it is not shown again.
             SetupPreferences.putBoolean("firstOpen", false)
        } else if (action == 4) {
             (target as ErrorView).apply {
                 visibility = View.GONE
                 // The error view hides itself before the optional callback runs; a null v throws.
                 clickListener?.invoke(v!!)
             }
        } else if (action == 5) {
            FvE2DebugCoderVue.showFormatMenu(target as FvE2DebugCoderVue, v!!)
        } else if (action == 6) {
            (target as FvE3Help).setSearchMode(true)
        } else if (action == 7) {
            (target as FvExtendBatchManager).setSearchMode(false)
        } else if (action == 8) {
            (target as FvImages).apply {
                // Switches the image list between adapter modes 1 and 0, swaps the toggle icon,
                // then refreshes the adapter.
                if (style == 0) {
                    initAdapter(1)
                    (v as ImageView).setImageResource(R.mipmap.duolie)
                } else {
                    initAdapter(0)
                    (v as ImageView).setImageResource(R.mipmap.danlie)
                }
                adapter?.notifyDataSetChanged()
            }
        } else if (action == 9) {
            (target as ElementHideView).listener.cancel()
        } else {
            (target as BottomFrameFragment).dismiss()
        }
    }
}
