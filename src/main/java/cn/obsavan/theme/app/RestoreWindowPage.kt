/*
 * Copies the item's name and URL onto the page, then adds the page to the pager's adapter under
 * the pager's lock unless it is already added.
 */
package cn.obsavan.theme.app

import cn.nr19.jian.utils.OItem

internal class RestoreWindowPage(
        private val item: OItem,
        private val wp: Wp
) :  (Page) -> Unit {

    override fun invoke(p: Page) {
        p.apply {
            PAGE_NAME = item.a
            PAGE_URL = item.v
        }

        wp.lock.lock()
        if(!p.isAdded)
            wp.adapter.addPage(p)
        wp.lock.unlock()
    }
}
