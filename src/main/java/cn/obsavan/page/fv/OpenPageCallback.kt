/*
 * Calls the page's onOpenPageListener if one is set, and otherwise does nothing.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

class OpenPageCallback(private val page: UiSettingsPage) : ()->Unit{
    override fun invoke() {
        page.onOpenPageListener?.invoke()
    }
}
