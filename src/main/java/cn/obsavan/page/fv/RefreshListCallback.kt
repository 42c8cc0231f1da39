package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

class RefreshListCallback(private val page: UiSettingsPage) : (g.e_2)->Unit{
    override fun invoke(it: g.e_2) {
        // The activity argument is unused; re() is called without a position, unlike the per-row
        // callbacks.
        page.listView.re()
    }
}
