/*
 * Handles the per-rule menu: 0 edits the rule text, 1 deletes it after confirmation. Both first
 * run the old text through RuleParser and remove each parsed rule from the owner's AdFile. An edit
 * then renames the row, redraws it and adds the new text. Both finish by rewriting the rule file
 * through saveFile.
 */
package cn.obsavan.page.settings

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.ad.RuleParser
import cn.obsavan.apps.utils.DiaUtils
import com.tugoubutu.liulanqi.R

internal class RuleItemMenu(
    private val item: ListItem,
    private val owner: FvSetADFile,
    private val position: Int
) : Function1<Int, Unit> {
    override fun invoke(p: Int) {
        if (p == 0){
            DiaUtils.showInputWithText(App.getString2(R.string.编辑), "", item.name) {
                // Empty text or unchanged text does nothing, so an unchanged rule is never removed
                // and re-added.
                if (it.isNotEmpty() && it != item.name){
                    // The old text is read from the list at position before the row is renamed, so
                    // the parsed rules being removed are the old ones.
                    val oldKey = owner.listView.getItemName(position)

                    // Drop the parsed form of the old rule before storing the edited one
                    RuleParser.parse(oldKey ?: ""){
                        owner.adFile?.removeRule(it)
                    }

                    item.name = it
                    owner.listView.re(position)
                    owner.adFile?.addRule(it)
                    owner.saveFile()
                }
            }
        }else if (p == 1){
            DiaUtils.showConfirmDialog(App.getString2(R.string.删除确认)) {
                if (it == 0){
                    val oldKey = owner.listView.getItemName(position)
                    RuleParser.parse(oldKey ?: ""){
                        owner.adFile?.removeRule(it)
                    }
                    owner.listView.removeItem(position)
                    owner.saveFile()
                }
            }
        }
    }
}
