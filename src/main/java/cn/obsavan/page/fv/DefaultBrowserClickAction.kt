package cn.obsavan.page.fv

import cn.obsavan.apps.App

object DefaultBrowserClickAction : (Int) -> Unit {
    /**
     * The clicked position is ignored; the action needs an activity, so it goes through
     * App.runOnActivity.
     */
    override fun invoke(v: Int) {
        App.runOnActivity(DefaultBrowserAction)
    }
}
