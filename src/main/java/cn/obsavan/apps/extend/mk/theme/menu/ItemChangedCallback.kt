/*
 * Ignores its AppCallback argument and passes the stored id to the owner's adapter, if one is set.
 */
package cn.obsavan.apps.extend.mk.theme.menu

import base.AppCallback

class ItemChangedCallback(private val owner: QvListView,
                                   private val id: Int
) : (AppCallback) -> Unit {
        override operator fun invoke(it: AppCallback) {
           owner.nAdapter?.d(id)
        }
}
