/*
 * Supplies the editor side of the drawer component: a default class info holding one "界面"
 * attribute, plus the property, data and function cards shown when an instance is edited. The
 * property card stores its values under the labels 显示位置, 抽屉宽度, 抽屉视图 and 主视图, the same keys
 * MkvDrawer.onInitView reads back.
 */
package cn.obsavan.apps.extend.mk._manban.drawer

import android.view.View
import app.script.ast.TypeNode
import app.script.ast.VarDecl2
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.pages.TabPage
import cn.obsavan.apps.extend.kr.mk_card.KrCardData
import cn.obsavan.apps.extend.kr.mk_card.MkVarListItem
import cn.obsavan.apps.extend.mk.MKR
import cn.obsavan.toolutils.getOnScreenX
import cn.obsavan.toolutils.getOnScreenY
import cn.obsavan.apps.extend.mk.ClassAttr

class MkrDrawer(host: TabPage): MKR(host) {
    override fun buildDefaultInfo(): ClassAttr {
        val info = buildInfo(null)

        // The single default attribute is typed "界面" and points at a new, empty ClassAttr as its
        // reference type.
        val item = VarDecl2()
        item.name = "界面"
        val refAttr = ClassAttr()
        item.type = TypeNode().apply {
            name = "界面"
            refType = refAttr
        }
        info.attrs.add(item)

        return info
    }

    override fun bindView(obj: EONObject?): List<View> {
        val card = newAttr("属性")
        cards.add(card)
        card.listener = host
        card.factory.apply {
            // Default is 左, so the drawer sits on the left unless 右 is chosen, matching
            // MkvDrawer's check for exactly 右.
            addTagSelectView2("显示位置", "左", "左", "右")
            // Range 0 to 100 percent with default 45, the same fallback MkvDrawer keeps in
            // drawerWidthD.
            addSeekbar("抽屉宽度", 0, 100, 45, "%")
            listOf("抽屉视图", "主视图").forEach { key2 ->
                addClickView(key2, "") {
                    // The picked key is shown on the clicked view and stored under that view's
                    // label, so each label doubles as its EON key.
                    listener.showMenuWithFlag(it.getOnScreenX(),it.getOnScreenY(), ".mk", true) { key ->
                        it.text = key
                        setEonValue(key2, key)
                    }
                }
            }
        }

        val item = KrCardData(context, getMkListener())
        cards.add(item)
        item.setName("数据")
        listOf("源", "标题", "正文").forEach { key ->
            item.addDataItem(
                MkVarListItem(1,key)
            )
        }

        newFun("功能")

        newFun("事件")

        return bindValues(obj)
    }
}
