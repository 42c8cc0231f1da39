/*
 * Maps a menu index to one of two fixed string labels stored as the item's value. Index 2 only
 * shows a toast, and any other index changes nothing.
 */
package cn.obsavan.extend.studio.kr

import cn.obsavan.apps.App
import cn.obsavan.extend.studio.mk.card.ListCard
import cn.nr19.u.view.list.list_ed.EdListItem

internal class SetTypeMenu3(
    private val item: EdListItem,
    private val k: ListCard,
    private val position: Int
) : (Int) -> Unit {
    override operator fun invoke(i: Int) {
        val n: String = when (i) {
            0 -> "搜索框靠下"

            1 -> "搜索框靠上"

            2 -> {
                App.toast("哦哟  暂未支持自定义")
                // Returning early skips setValue and the redraw, so the old value stays.
                return
            }

            else -> return
        }
        item.setValue(n)
        k.listView.re(position)
    }
}
