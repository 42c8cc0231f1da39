/*
 * Builds a navigation bar from an EONObject and saves it back. bindView creates an attribute panel
 * with height and side-padding sliders, plus a QrNavLayout filled with buttons and search boxes
 * from the 数据 array, and returns both views. Slider changes push the new height and padding into
 * the layout. toEon reads the current attributes and the layout's item data, so it relies on
 * bindView having set both lateinit fields first.
 */
package cn.obsavan.apps.extend.mk._theme.nav

import android.view.View
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.eon.eonobj.EonK2V
import cn.obsavan.apps.extend.pages.TabPage
import cn.obsavan.apps.extend.kr.mk_card.KrCardAttr
import cn.obsavan.apps.extend.mk.MKR

class NavModule(host: TabPage) : MKR(host) {
    lateinit var mLayout: QrNavLayout
    lateinit var mAttr: KrCardAttr

    override fun bindView(obj: EONObject?): List<View> {
        val views = ArrayList<View>()
        // A missing obj or "属性" gives an empty EONObject, so every default applies.
        val attr = obj?.getEONObj("属性") ?: EONObject()
        val view = newAttr()
        this.mAttr = view
        // The callback can fire before mLayout is assigned further down, which is why both updates
        // check isInitialized.
        view.init(this.host,attr) {
            // 属性变化时同步导航栏高度和两侧边距
            if(::mLayout.isInitialized) mLayout.setNavHeight(attr.int("高度",50))
            if(::mLayout.isInitialized) mLayout.setLeft2RightPadding((attr.int("两侧边距",0)*0.8).toInt())
        }

        view.factory.addSeekbar("高度",20,100,50)
        view.factory.addSeekbar("两侧边距",0,50,0)
        views.add(view)

        val data = obj?.getArrayObj("数据") ?: EONArray()
        val layout = QrNavLayout(context,host)
        this.mLayout = layout

        for (item in data.datas) {
            val item2:EONObject
            val type:String
            // An item is either an EONObject with "类型" or an EonK2V of type to value. Other entries
            // and unknown types are skipped.
            when (item) {
                is EONObject -> {
                    item2 = item
                    type = item2.getStr("类型") ?: ""
                }
                is EonK2V -> {
                    type = item.name
                    item2 = (item.value as? EONObject) ?: EONObject()
                }
                else -> continue
            }
            if(type == "按钮")
            {
                layout.addButton(item2)
            }else if(type == "搜索框")
            {
                layout.addSearch(item2)
            }
        }

        views.add(layout)
        // Height falls back to 50 when either obj or its attributes are missing.
        layout.setNavHeight(obj?.getEONObj("属性")?.int("高度",50) ?: 50)
        // Side padding is 80% of the slider value, so 30 becomes 24 and the 0..50 slider yields
        // 0..40.
        layout.setLeft2RightPadding((attr.int("两侧边距",0)*0.8).toInt())
        return views
    }

    override fun toEon(): EONObject {
        val E = EONObject()
        E.put("属性",mAttr.eon)
        val arr = EONArray()
        arr.datas.addAll(mLayout.itemdata)
        E.put("数据",arr)
        return E
    }
}
