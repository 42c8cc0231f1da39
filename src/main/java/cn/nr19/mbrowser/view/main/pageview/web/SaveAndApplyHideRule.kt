/*
 * Saves the rule string r through AdManager, then applies the given parsed rule to mWeb through
 * ApplyHideElementRule run by App.withActivity.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import cn.wellalix.page.web.WebKt
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.luyou.ad.AdReg

class SaveAndApplyHideRule(
    val r: String,
    val mWeb: WebKt
): (AdReg) -> Unit {
    override fun invoke(it: AdReg) {
        AdManager.addCustomRule(r)
        App.withActivity(ApplyHideElementRule(it,mWeb))
    }
}
