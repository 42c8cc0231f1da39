/*
 * Applies the menu's edited settings to its list view: width, item layout and column count,
 * colours, icon and text size, and a click listener. The settings list is first turned into an EON
 * object keyed by setting name, and then the items are reloaded. A missing number becomes zero,
 * except the column count, which defaults to one.
 */
package cn.obsavan.apps.extend.mk.theme.menu

import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import cn.wellalix.widget.elemDebug.DebugItemClickListener
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.utils.EObjUtils
import cn.obsavan.utils.DpUtils
import com.tugoubutu.liulanqi.R

internal class QrMenuGetDataView1(
    private val menu: QrMenu
) : () -> Unit {

    override fun invoke() {
        val data = menu.getMenuData()
        val eon: EONObject = EObjUtils.itemsToEon(menu.getEditView().listView.getList())
        val h = eon.getInt("高度") ?: 0
        val w = eon.getInt("宽度") ?: 0
        val cs = eon.getInt("列数") ?: 1
        val hs = eon.getInt("行数") ?: 0
        val iconSize = eon.getInt("图标大小") ?: 0
        val ziSize = eon.getInt("字体大小") ?: 0
        // A missing or unknown style falls back to the same layout as the first style.
        val uiStyle = when (eon.getStr("项目样式")) {
            "上图下文" -> R.layout.mk_theme_menu_v_item_stxw
            "左图右文" -> R.layout.mk_theme_menu_v_o_ztyw
            else -> R.layout.mk_theme_menu_v_item_stxw
        }
        // A positive width is converted from dp; zero or a missing width makes the list fill its
        // parent.
        if (w > 0) {
            data.qvlist.layoutParams.width = DpUtils.dp2px(w)
        } else {
            data.qvlist.layoutParams.width = MATCH_PARENT
        }
        data.qvlist.setItemLayout(uiStyle, cs)
        data.qvlist.nAdapter?.apply {
            textColor = data.listener.getTextColor()
            backColor = data.listener.getBackColor()
        }
        data.qvlist.nAdapter?.apply {
            // A size of zero clears the icon dimensions to 0 instead of keeping the adapter's
            // earlier values.
            if (iconSize != 0) {
                iconWidth = DpUtils.dp2px(iconSize)
                iconHeight = DpUtils.dp2px(iconSize)
            } else {
                iconWidth = 0
                iconHeight = 0
            }
            textSize = ziSize
            onItemClickListener = DebugItemClickListener(data, 6)
        }
        // Items are loaded only after the layout and adapter have been configured.
        data.qvlist.set(data.toEonArray())
    }
}
