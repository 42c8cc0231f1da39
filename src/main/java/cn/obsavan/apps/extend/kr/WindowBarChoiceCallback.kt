/*
 * Applies a three-item menu choice to a window bar setting: 0 stores a fixed string, 1 only shows
 * a not-supported message, and 2 clears the value. Only choices 0 and 2 redraw the row.
 */
package cn.obsavan.apps.extend.kr

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.mk_card.ListCard
import cn.nr19.u.view.list.list_ed.EdListItem
import com.tugoubutu.liulanqi.R

class WindowBarChoiceCallback(
    private val item: EdListItem,
    private val card: ListCard,
    private val position: Int,
): Function1<Int, Unit> {
    override fun invoke(it: Int) {
        when(it){
            0 -> {
                item.value = "通用底栏"
                card.listView.refreshItem(position)
            }
            1 -> {
                App.echo(App.getString2(R.string.暂不支持))
            }
            2 -> {
                item.value = ""
                card.listView.refreshItem(position)
            }
        }

    }
}
