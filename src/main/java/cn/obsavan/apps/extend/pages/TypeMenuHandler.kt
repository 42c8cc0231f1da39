/*
 * Turns a top-level module category pick into a module type: index 0 applies the custom type
 * directly, and any other index opens a second list of type names whose pick goes to
 * KrMk.setType(String).
 */
package cn.obsavan.apps.extend.pages

import android.view.View

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.utils.ExtendUtils2
import cn.obsavan.apps.utils.DiaUtils
import com.tugoubutu.liulanqi.R

// 类型菜单项点击处理
class TypeMenuHandler(
    private val mk: KrMk,
    private val view: View
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        // Indices above 4 reuse the list type names.
        val list = when(i) {
            0 -> {
                mk.setType(App.getString2(R.string.自定义))
                return
            }
            1 -> ExtendUtils2.panelTypeNames
            2 -> ExtendUtils2.listTypeNames
            3 -> ExtendUtils2.viewTypeNames
            4 -> ExtendUtils2.navTypeNames
            else -> ExtendUtils2.listTypeNames
        }

        // The list appears at the info list's last touch x and this view's y.
        DiaUtils.showChoiceList(
            mk.mXinxi.listView.downX,
            view.y,
            list
        ) {
            mk.setType(list[it])
        }
    }
}
