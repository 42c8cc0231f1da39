package cn.obsavan.apps.extend.kr.mk_card

import android.view.ViewGroup
import cn.obsavan.page.ivue.e2ElementEqTools.MkVarElementToolsView

/**
 * Closing the element tools of a KrCardData: the tools edit the card's own rows in place, so the
 * tools view is taken off the screen and the card redrawn.
 */
class VarChangeListener(private val card: KrCardData) : MkVarElementToolsView.SelectListener {
    override fun onVarsSelected(vars: List<MkVarListItem>) {
        card.mktoolerTools?.let { (it.parent as? ViewGroup)?.removeView(it) }
        card.notifyDataChanged()
    }
}
