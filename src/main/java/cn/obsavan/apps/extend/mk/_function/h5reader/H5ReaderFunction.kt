package cn.obsavan.apps.extend.mk._function.h5reader

import android.view.View
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.kr.mk_card.KrCardData
import cn.obsavan.apps.extend.kr.mk_card.MkVarListItem
import cn.obsavan.apps.extend.mk.MKR
import cn.obsavan.apps.extend.pages.TabPage

/**
 * Editor of the H5 reader (H5阅读框) module. MkvH5Reader reads the first page from 属性 (referer,
 * head, body) and each loaded page's 标题 and 正文 from the data source.
 */
class H5ReaderFunction(host: TabPage) : MKR(host) {

    override fun bindView(obj: EONObject?): List<View> {
        val card = newAttr("属性")
        cards.add(card)
        card.listener = host
        card.factory.apply {
            addTextInputView("referer", "")
            addTextInputView("head", "")
            addTextInputView("body", "")
        }

        val item = KrCardData(context, getMkListener())
        cards.add(item)
        item.setName("数据")
        listOf("源", "标题", "正文").forEach { key ->
            item.addDataItem(MkVarListItem(1, key))
        }

        newFun("事件")

        return bindValues(obj)
    }
}
