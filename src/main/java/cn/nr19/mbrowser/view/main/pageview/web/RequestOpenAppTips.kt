package cn.nr19.mbrowser.view.main.pageview.web

import cn.obsavan.apps.App

class RequestOpenAppTips(
    val enableTipsListener: (Boolean) -> Unit
): () -> Unit {
    /**
     * Defers the listener call to EnableOpenAppTips, run through App.withActivity.
     */
    override fun invoke() {
        App.withActivity(EnableOpenAppTips(enableTipsListener))
    }
}
