package cn.obsavan.apps.extend.mk._manban.biaoqianji

import android.view.View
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
import cn.obsavan.toolutils.listview.ListAdapter
import com.tugoubutu.liulanqi.R

/**
 * Editor of the tag block (标签块) module: the attribute list, whose 视图 is the .mk module shown
 * for each row, the page actions (界面操作) that may change it, the data card (源, 表项 with 标题)
 * and the event card. QvBiaoQianKuai reads the same keys.
 */
class QrBiaoQianKuai(host: TabPage) : MKR(host) {
    lateinit var panel: ListCard
    lateinit var mViewVar: KrCardData
    lateinit var mVar: KrCardData
    lateinit var mEvent: KrCardFun

    override fun bindView(obj: EONObject?): List<View> {
        panel = newCardList(App.getString2(R.string.属性), true)
        panel.addItem(EdListItem("视图", "视图", "", 0))
        // Tapping 视图 picks a module file; the pick is stored in that row.
        panel.listView.nAdapter?.onItemClickListener = ListAdapter.ItemClickListener { _, _, position ->
            val item = panel.listView.list.getOrNull(position) ?: return@ItemClickListener
            host.showMenuWithFlag(panel.listView.downX, panel.listView.downY, ".mk", true,
                ViewFilePicked(item, this, position))
        }
        panel.listView.nAdapter?.onTextChange = RowTextSet(this)
        panel.listView.nAdapter?.checkListener = RowCheckSet(this)

        mViewVar = KrCardData(context, getMkListener()).apply {
            setName(App.getString(R.string.界面操作))
            setElementToolsVisible(true)
        }

        val element = MkVarListItem("表项").apply {
            addChild(MkVarListItem("标题"))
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
                ExtendUtils2.INSTANCE.fillValues(panel.listView.list, attr)
                panel.listView.refresh()
            }
            it.getArrayObj("数据")?.let { arr -> mVar.loadUserData(arr) }
            it.getArrayObj("界面操作")?.let { arr -> mViewVar.loadUserData(arr) }
            it.getArrayObj("事件")?.let { arr -> mEvent.loadFunctions(arr) }
        }
        return listOf(panel, mViewVar, mVar, mEvent)
    }

    override fun findDataCard(): KrCardData? = mVar

    override fun toEon(): EONObject {
        val eon = EONObject()
        eon.put("属性", ExtendUtils2.toEonObj(ExtendUtils2.INSTANCE, panel.listView.list, false, 2))
        eon.put("数据", mVar.toEonArray())
        eon.put("界面操作", mViewVar.toEonArray())
        // 事件 is written only when the event card has content.
        if (!mEvent.isEmpty()) eon.put("事件", mEvent.toEONArray())
        return eon
    }
}
