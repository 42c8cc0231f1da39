/*
 * Handles a pick from an input entry's menu, matched by the label ls[t]. 编辑 parses the item's name
 * as EON and opens a two-field dialog prefilled with its 标题 and 变量名 values. It passes that same
 * EON object to InputEditCallback. 删除 shows a confirm dialog whose answer goes to
 * InputDeleteConfirm.
 */
package cn.obsavan.extend.studio.mk._layout.sousuo

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.nr19.jian.`object`.EON
import cn.nr19.u.view.list.list_ed.EdListItem
import com.tugoubutu.liulanqi.R

class InputMenuCallback(
    private val ls: ArrayList<String>,
    private val item: EdListItem,
    private val owner: QrSouSuoMianBan,
    private val position: Int
) : (Int) -> Unit {
    override fun invoke(t: Int) {
        when(ls[t]){
            App.resString(R.string.编辑) -> {
                // This assumes item.name holds EON text, as written by InputAddCallback or
                // InputEditCallback.
                val eon = EON(item.name)
                DiaUtils.showInputConfirm(
                    App.resString(R.string.编辑), App.resString(
                        R.string.标题
                    ),App.resString(R.string.变量名),eon.getStr("标题")?: "",eon.getStr("变量名") ?: "",
                    InputEditCallback(eon, item, owner, position)
                )
            }
            App.resString(R.string.删除) -> {
                DiaUtils.showConfirmDialog(
                    App.resString(R.string.删除确认),
                    InputDeleteConfirm(owner, position)
                )
            }
        }
    }
}
