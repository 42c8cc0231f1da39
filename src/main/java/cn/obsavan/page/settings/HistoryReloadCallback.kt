/*
 * Ignores its e_2 argument and only calls re() on the owner.
 */
package cn.obsavan.page.settings

import g.e_2

class HistoryReloadCallback(private val owner: HistoryListView) : (e_2) -> Unit {
    override fun invoke(it: e_2) {
        owner.re()
    }

}
