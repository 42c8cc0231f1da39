/*
 * Builds an input entry from a title and a variable name, stored as EON text under the keys 标题 and
 * 变量名, and appends it to the input panel.
 */
package cn.obsavan.extend.studio.mk._layout.sousuo

import cn.obsavan.apps.App
import cn.nr19.jian.`object`.EON
import cn.nr19.u.view.list.list_ed.EdListItem
import com.tugoubutu.liulanqi.R

class InputAddCallback(
    private val owner: QrSouSuoMianBan
) : (String, String) -> Unit {
    override fun invoke(td0: String, td1: String) {
        // If either field is empty, a toast is shown and nothing is added; for example, title "A"
        // with name "" is rejected.
        if (td0.length <= 0 || td1.length <= 0){
            App.toast(App.resString(R.string.值不可为空))
            return
        }
        val eon = EON()
        eon.put("标题", td0)
        eon.put("变量名", td1)
        owner.inputPanel().addItem(EdListItem(3, eon.toString(true)))
    }
}
