package cn.obsavan.apps.extend.mk._shuju.LieBiao

import android.view.View
import android.widget.EditText
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.kr.mk_card.KrCardData
import cn.obsavan.apps.extend.kr.mk_card.ListCard
import cn.obsavan.apps.extend.kr.mk_card.MkVarListItem
import cn.obsavan.apps.extend.mk.MKR
import cn.obsavan.apps.extend.mk.tools.KrCardFun
import cn.obsavan.apps.extend.pages.TabPage
import cn.obsavan.apps.extend.utils.ExtendUtils2
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.toolutils.listview.ListAdapter
import com.blankj.utilcode.util.KeyboardUtils
import com.tugoubutu.liulanqi.R

/**
 * Editor of the list (列表 / 通用列表) module: the attribute list with the keys the list view reads
 * under 属性 (样式, picture size and corners, columns, order, waterfall, picture headers, filters,
 * header view, page buttons), the page actions (界面操作), the data card (源, 表项 with 标题, 地址,
 * 图片) and the event card (点击表项, 长按表项...).
 */
class ListCardPanel(host: TabPage) : MKR(host) {
    lateinit var mAttr: ListCard
    lateinit var mViewVar: KrCardData
    lateinit var mVar: KrCardData
    lateinit var mEvent: KrCardFun

    override fun bindView(obj: EONObject?): List<View> {
        mAttr = newCardList(App.getString2(R.string.属性), true)
        mAttr.addItem(EdListItem("样式", App.getString2(R.string.样式), styles[0], 0))
        mAttr.addItem(EdListItem("列数", "列数", "1", 1, 3))
        mAttr.addItem(EdListItem("图片宽度", "图片宽度", "0", 1, 3))
        mAttr.addItem(EdListItem("图片高度", "图片高度", "0", 1, 3))
        mAttr.addItem(EdListItem("图片圆角", "图片圆角", "0", 1, 3))
        mAttr.addItem(EdListItem("数据倒序", "数据倒序", false, 2))
        mAttr.addItem(EdListItem("瀑布流", "瀑布流", false, 2))
        mAttr.addItem(EdListItem("分页按钮模式", "分页按钮模式", false, 2))
        mAttr.addItem(EdListItem("图片协议头", "图片协议头", "", 1))
        mAttr.addItem(EdListItem("筛选", "筛选", "", 1))
        mAttr.addItem(EdListItem("头部视图", "头部视图", "", 1))
        mAttr.listView.nAdapter?.onItemClickListener = ListAdapter.ItemClickListener { _, _, position ->
            onAttrClick(position)
        }
        // Text edits write back without a redraw; check changes are stored as "true"/"false".
        mAttr.listView.nAdapter?.onTextChange = { value, position -> mAttr.listView.list[position].value = value }
        mAttr.listView.nAdapter?.checkListener = { value, position -> mAttr.listView.list[position].value = value.toString() }

        mViewVar = KrCardData(context, getMkListener()).apply {
            setName(App.getString(R.string.界面操作))
            setElementToolsVisible(true)
        }

        val element = MkVarListItem("表项").apply {
            addChild(MkVarListItem("标题"))
            addChild(MkVarListItem("地址"))
            addChild(MkVarListItem("图片"))
            getChildList().forEach { it.type = 1 }
            type = 2
        }
        mVar = KrCardData(context, getMkListener()).apply {
            addDataItem(MkVarListItem(1, "源"))
            addDataItem(element)
            flattenAll()
        }

        mEvent = KrCardFun(context, getMkListener()).apply { updateTitle("事件") }

        // Saved values load over the defaults; a null obj or a missing key keeps them.
        obj?.let {
            it.getEONObj("属性")?.let { attr ->
                ExtendUtils2.INSTANCE.fillValues(mAttr.listView.list, attr)
                mAttr.listView.refresh()
            }
            it.getArrayObj("数据")?.let { arr -> mVar.loadUserData(arr) }
            it.getArrayObj("界面操作")?.let { arr -> mViewVar.loadUserData(arr) }
            it.getArrayObj("事件")?.let { arr -> mEvent.loadFunctions(arr) }
        }
        return listOf(mAttr, mViewVar, mVar, mEvent)
    }

    /** 样式 opens the style list at the touch point; other rows focus their value for typing. */
    private fun onAttrClick(position: Int) {
        val item = mAttr.listView.list.getOrNull(position) ?: return
        if (item.sign == "样式") {
            DiaUtils.showChoiceList(mAttr.listView.downX, mAttr.listView.downY, styles) {
                item.value = styles[it]
                mAttr.listView.refreshItem(position)
            }
            return
        }
        val display = mAttr.listView.nAdapter?.getViewByPosition(position, R.id.value) ?: return
        if (display is EditText) {
            display.requestFocus(); KeyboardUtils.showSoftInput(display)
        }
    }

    override fun findDataCard(): KrCardData? = mVar

    override fun toEon(): EONObject {
        val eon = EONObject()
        eon.put("属性", ExtendUtils2.toEonObj(ExtendUtils2.INSTANCE, mAttr.listView.list, false, 2))
        eon.put("数据", mVar.toEonArray())
        eon.put("界面操作", mViewVar.toEonArray())
        // 事件 is written only when the event card has content.
        if (!mEvent.isEmpty()) eon.put("事件", mEvent.toEONArray())
        return eon
    }

    companion object {
        /** The list's row styles; the list view matches 样式 against these names. */
        val styles: List<String> = listOf("单文", "单图", "左图右文", "左图右文B", "左图右文H",
            "左文右图", "上文下图", "上图下文", "上图下文2", "上图下文3")
    }
}
