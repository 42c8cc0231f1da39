/*
 * Switches the page to a given type, then fills that type's cards from one parsed EON object. It
 * walks the direct children of main.vTypef once and handles only ListCard and KrMainSearchEngine
 * children; any other view is skipped. thisApply must be a String, or the cast throws before
 * anything is filled.
 */
package cn.obsavan.apps.extend.kr

import cn.obsavan.apps.extend.pages.KrMain
import cn.obsavan.apps.extend.pages.KrMainSearchEngine

import androidx.core.view.children
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.kr.mk_card.ListCard
import cn.obsavan.apps.extend.utils.ExtendUtils2

/**
 * 切换类型并按类型填充内容
 */
internal class InitContentTypeAction(
    private val main: KrMain,
    private val thisApply: Any,
    private val eon: EONObject
) : () -> Unit {
    override fun invoke() {
        main.setType(thisApply as String)
        // Only direct children are visited, so cards nested deeper in vTypef are not filled.
        for (view in main.vTypef.children) {
            if (view is ListCard) {
                // Each card's sign is its key into eon; a missing key or a non-object value leaves
                // that card unchanged.
                val e = eon.get(view.getSign())
                if (e is EONObject) {
                    ExtendUtils2.INSTANCE.fillValues(view.listView.list, e)
                    view.listView.refresh()
                }
            } else if (view is KrMainSearchEngine) {
                // A null array keeps the search list exactly as it was; a present array replaces
                // every row.
                val array = eon.getArrayObj(main.TYPENAME_SEARCHENGINE)
                if (array != null) {
                    view.listView.list.clear()
                    for (item in array.datas) {
                        val e = item
                        if (e is EONObject) {
                            val si = KrMainSearchEngine.SearchItem()
                            // Missing keys become empty strings, so no SearchItem field is left
                            // null.
                            si.url = e.getStr("地址") ?: ""
                            si.name = e.getStr("名称") ?: ""
                            si.encoding = e.getStr("编码") ?: ""
                            si.post = e.getStr("POST") ?: ""
                            // The literal is on the left, so a missing "类型" compares false instead
                            // of throwing; only an exact "轻站" gives type 1, anything else gives 0.
                            si.type = if ("轻站" == e.getStr("类型")) 1 else 0
                            si.state = 0
                            view.listView.addItem(si)
                        }
                    }
                    view.ensureSentinelItems()
                }
            }
        }
    }
}
