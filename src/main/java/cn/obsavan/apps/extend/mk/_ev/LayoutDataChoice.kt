package cn.obsavan.apps.extend.mk._ev

import cn.obsavan.apps.App
import cn.wellalix.widget.listview.ListItem

/**
 * The menu of a row of the card's layout list: 0 (编辑) opens the layout editor at that view,
 * 1 (监听事件) adds an event to the event card, picked at the touch point.
 */
class LayoutDataChoice(
    private val item: ListItem,
    private val position: Int,
    private val card: EvCard,
    private val x: Float,
    private val y: Float
) : (Int) -> Unit {
    override fun invoke(which: Int) {
        when (which) {
            0 -> App.runOnActivity(GoEvLayoutActivity(card, item.t))
            1 -> card.eventCard.addEvent(x, y)
        }
    }
}
