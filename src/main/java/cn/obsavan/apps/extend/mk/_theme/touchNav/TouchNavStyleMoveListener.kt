/*
 * Moves the slot at the view's POSITION tag one place left (key 0) or right (key 1) in
 * navView.datas, then rebinds the slots; other keys are ignored.
 */
package cn.obsavan.apps.extend.mk._theme.touchNav

import android.view.View

import com.tugoubutu.liulanqi.R

/**
 * Binding function for touch nav style move listener.
 */
internal class TouchNavStyleMoveListener(
    private val view: View,
    private val navView: TouchNavView,
    private val btns: List<View>
) : (Int) -> Unit {
    override fun invoke(key: Int) {
        val position = view.getTag(R.id.POSITION) as Int
        when (key) {
            0 -> {
                // 左移动
                if (position > 0) {
                    // Removing the slot and reinserting it one index lower swaps it with its left
                    // neighbour.
                    val thisItem = navView.datas[position]
                    navView.datas.removeAt(position)
                    navView.datas.add(position - 1, thisItem)
                    navView.bindSlots()
                }
            }
            1 -> {
                // 右移动
                val itemSize = btns.size - 2
                if (position <= itemSize) {
                    val thisItem = navView.datas[position]
                    navView.datas.removeAt(position)
                    navView.datas.add(position + 1, thisItem)
                    navView.bindSlots()
                }
            }
        }
    }
}
