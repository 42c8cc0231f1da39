package cn.obsavan.apps.extend.mk._manban.gundong

import android.view.View
import android.widget.EditText
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.eon.eonobj.EonStrObj
import cn.obsavan.apps.extend.evlayout.SwitchClickListener
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.ListenerDispatcher
import cn.obsavan.apps.extend.kr.mk_card.KrCardData
import cn.obsavan.apps.extend.kr.mk_card.ListCard
import cn.obsavan.apps.extend.kr.mk_card.MkVarListItem
import cn.obsavan.apps.extend.mk.MKR
import cn.obsavan.apps.extend.mk._manban.gundong.AttrBoolSet
import cn.obsavan.apps.extend.mk._manban.gundong.AttrTextSet
import cn.obsavan.apps.extend.mk._manban.gundong.AttrValueSelect
import cn.obsavan.apps.extend.mk._manban.gundong.ChildItemAdd
import cn.obsavan.apps.extend.mk._manban.gundong.ChildMenuClick
import cn.obsavan.apps.extend.pages.TabPage
import cn.obsavan.apps.extend.utils.ExtendUtils2
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.toolutils.listview.ListAdapter
import cn.obsavan.utils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import com.blankj.utilcode.util.KeyboardUtils
import com.tugoubutu.liulanqi.R

/**
 * Settings editor of the scroll panel (滚动面板, shown by QvGunMianban): the attributes 方向 and 内距,
 * the 界面操作 and 数据 cards, and 视图, the names of the modules it stacks in order. toEon writes
 * the same keys bindView reads.
 */
class QrGunDongMianBan(val tabPage: TabPage) : MKR(tabPage) {

    lateinit var mAttr: ListCard
    lateinit var mChildView: ListCard
    lateinit var mVar: KrCardData
    lateinit var mViewVar: KrCardData

    fun attrPanel(): ListCard = mAttr

    fun childPanel(): ListCard = mChildView

    override fun bindView(obj: EONObject?): List<View> {
        val list = mutableListOf<View>()
        mAttr = newCardList(App.getString2(R.string.属性), true)
        mAttr.addItem(EdListItem("方向", App.getString2(R.string.方向), selectOptions[0], 0))
        mAttr.addItem(EdListItem("内距", App.getString2(R.string.内距), "0", 1))
        mAttr.listView.nAdapter?.setOnItemClickListener(ListenerDispatcher(this, 3))
        mAttr.listView.nAdapter?.onTextChange = AttrTextSet(this)
        mAttr.listView.nAdapter?.checkListener = AttrBoolSet(this)
        list.add(mAttr)

        mViewVar = KrCardData(context, getMkListener()).apply {
            setName(App.getString2(R.string.界面操作))
            setElementToolsVisible(true)
        }
        list.add(mViewVar)
        mVar = KrCardData(context, getMkListener()).apply {
            addDataItem(MkVarListItem(1, "源"))
        }
        list.add(mVar)

        // Each child row holds one module name; the add button picks one (onPanelClick).
        mChildView = newCardList("视图", false)
        mChildView.btnAdd.setOnClickListener(SwitchClickListener(this, 1))
        mChildView.listView.nAdapter?.setOnItemClickListener { _, view, position ->
            onChildItemClick(this, view, position)
        }
        mChildView.showAddButton()
        list.add(mChildView)

        // With no saved object the cards keep their defaults.
        obj ?: return list

        obj.getEONObj("属性")?.let {
            ExtendUtils2.INSTANCE.fillValues(mAttr.listView.list, it)
            mAttr.listView.refresh()
        }
        obj.getArrayObj("界面操作")?.let { mViewVar.loadUserData(it) }
        obj.getArrayObj("数据")?.let { mVar.loadUserData(it) }
        // QvGunMianban reads 视图 as strings, so only those become rows.
        obj.getArrayObj("视图")?.datas?.forEach {
            val name = when (it) {
                is EonStrObj -> it.value
                is String -> it
                else -> return@forEach
            }
            mChildView.addItem(EdListItem(3, name))
        }
        return list
    }

    override fun findDataCard(): KrCardData? = mVar

    override fun toEon(): EONObject {
        val eon = EONObject()
        eon.put("属性", ExtendUtils2.toEonObj(ExtendUtils2.INSTANCE, mAttr.listView.list, false, 2))
        // "数据" only when it has entries; "视图" and "界面操作" always.
        if (mVar.dataList.size != 0) {
            eon.put("数据", mVar.toEonArray())
        }
        EONArray().apply {
            mChildView.listView.list.forEach { put(it.name) }
            eon.put("视图", this)
        }
        eon.put("界面操作", mViewVar.toEonArray())
        return eon
    }

    companion object {
        /** The values of 方向; the first is the default. */
        @JvmField
        val selectOptions: List<String> = listOf("垂直", "水平")

        /** An attribute row: 方向 opens its choices, any other row starts editing its value. */
        @JvmStatic
        fun handleItemClick(owner: QrGunDongMianBan, adapter: ListAdapter?, view: View?, position: Int) {
            val lv = owner.attrPanel().listView
            val item = lv.list.getOrNull(position) ?: return
            if (item.sign == "方向") {
                DiaUtils.showChoiceList(lv.downX, lv.downY, selectOptions, AttrValueSelect(item, owner, position))
                return
            }
            val valueView = lv.nAdapter?.getViewByPosition(position, R.id.value)
            if (valueView is EditText) {
                valueView.requestFocus(); KeyboardUtils.showSoftInput(valueView)
            }
        }

        /** The add button of 视图: the picked module name becomes a new row. */
        @JvmStatic
        fun onPanelClick(owner: QrGunDongMianBan, v: View?) {
            owner.tabPage.showMenu(ViewUtils.getX(v), ViewUtils.getY(v), "", ChildItemAdd(owner))
        }

        /** A child row offers 切换 (pick another module) and 删除. */
        @JvmStatic
        fun onChildItemClick(owner: QrGunDongMianBan, view: View, position: Int) {
            val item = owner.childPanel().listView.list.getOrNull(position) ?: return
            val options = arrayListOf(App.getString2(R.string.切换), App.getString2(R.string.删除))
            DiaUtils.showChoiceList(owner.childPanel().listView.downX, ViewUtils.getY(view), options,
                ChildMenuClick(options, owner, view, item, position))
        }
    }
}
