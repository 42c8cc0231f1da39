/*
 * Maps a three-item menu choice to a search box position: 0 and 1 each store one of two fixed
 * strings and redraw the row. Choice 2 only shows a message and leaves the value unchanged.
 */
package cn.obsavan.apps.extend.kr

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.mk_card.ListCard
import cn.nr19.u.view.list.list_ed.EdListItem

class SearchBoxPositionChoiceCallback(
    private val item: EdListItem,
    private val card: ListCard,
    private val position: Int,
): Function1<Int, Unit> {
    override fun invoke(it: Int) {
        when(it){
            0 -> {
                item.value = "搜索框靠下"
                card.listView.refreshItem(position)
            }
            1 -> {
                item.value = "搜索框靠上"
                card.listView.refreshItem(position)
            }
            2 -> {
                App.echo("哦哟  暂未支持自定义")
            }
        }

    }
}
