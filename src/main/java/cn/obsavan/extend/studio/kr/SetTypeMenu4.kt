/*
 * Maps a menu index to the item's value: 0 stores a fixed label and 2 stores an empty string.
 * Index 1 shows a toast from a string resource and keeps the old value, and other indices are
 * ignored.
 */
package cn.obsavan.extend.studio.kr

import cn.obsavan.apps.App
import cn.obsavan.extend.studio.mk.card.ListCard
import cn.nr19.u.view.list.list_ed.EdListItem
import com.tugoubutu.liulanqi.R

internal class SetTypeMenu4(
    private val item: EdListItem,
    private val k: ListCard,
    private val position: Int
) : (Int) -> Unit {
    override operator fun invoke(i: Int) {
        val n: String = when (i) {
            0 -> "通用底栏"
            1 -> {
                App.toast(App.str(R.string.暂不支持))
                return
            }

            // Unlike the returns, the empty string is stored, so the row is still redrawn.
            2 -> ""
            else -> return
        }
        item.setValue(n)
        k.listView.re(position)
    }
}
