package cn.nr19.mbrowser.view.main.pageview.web

import cn.obsavan.apps.App

class WebUtilsOpenThirdUrl3(
    val enableTipsListener: (Boolean) -> Unit
): () -> Unit {
    /**
     * Defers the listener call to WebUtilsOpenThirdUrl31, run through App.withActivity.
     */
    override fun invoke() {
        App.withActivity(WebUtilsOpenThirdUrl31(enableTipsListener))
    }
}
