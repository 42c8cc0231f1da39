/*
 * Handles a menu choice for one ListItem of the owner's list. Choice 0 edits item.t in the code
 * editor, 1 edits name, url and msg through a three-field dialog, and 2 removes the row after
 * confirmation. Each change refreshes the row at position, and any other choice does nothing.
 */
package cn.obsavan.apps.extend.mk.tools

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils

import com.tugoubutu.liulanqi.R

class KrCardItemClick (
    private val owner: ListTouchLayout,
    private val item: ListItem,
    private val position: Int
) : (Int) -> Unit {
    /**
     * 它 is the index of the chosen menu entry.
     */
    override fun invoke(它: Int) {
        when (它) {
            0 -> {
                owner.listener.editCode(item.t, null) {
                    // Wrap the edited code according to the result type of the editor
                    item.t = when (it.index) {
                        5 -> "'" + it.code + "'"
                        6 -> "<js>" + it.code + "</js>"
                        else -> it.code
                    }
                    owner.listView.re(position)
                }
            }
            1 -> {
                // Copies the edited fields back onto the item and then redraws only that row.
                val  mCallback: (item: ListItem) -> Unit = {
                    item.name = it.name
                    item.url = it.url
                    item.msg = it.msg
                    owner.listView.re(position)
                }

                DiaUtils.showInputThree(
                    App.getString2(R.string.创建功能),
                    App.getString2(R.string.名称),
                    App.getString2(R.string.功能参数),
                    App.getString2(R.string.备注注释),
                    item?.name ?: "",
                    item?.url ?: "",
                    item?.msg ?: "",
                    App.getString2(R.string.创建),
                    App.getString2(R.string.取消),
                    1
                ) { t, p, z ->
                    if (t.trim().length > 0) {
                        // Reached only when the trimmed name is not blank, so an empty name leaves
                        // the item unchanged.
                        val item_ = item ?: ListItem()
                        item_.name = t.trim()
                        // Full-width commas become ASCII commas, so "a，b" is stored as "a,b".
                        // Unlike name and msg, this value is not trimmed.
                        item_.url = p.replace("，", ",")
                        item_.msg = z.trim()
                        mCallback(item_)
                    }
                }
            }
            2 -> {
                DiaUtils.showAlert(App.getString2(R.string.删除确认)) {
                    // Only a dialog result of 0 deletes the row.
                    if(it == 0) owner.listView.remove(position)
                }
            }
        }
    }
}
