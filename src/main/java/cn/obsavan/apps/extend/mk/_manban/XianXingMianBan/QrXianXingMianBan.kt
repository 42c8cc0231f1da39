/*
 * Builds the editing cards for a panel module and turns them to and from an EONObject: an
 * attribute list, an interface-operations card, a data card and a list of child view entries.
 * bindView creates the cards with defaults and, when a saved object is given, fills them from its
 * "属性", "界面操作", "数据" and "视图" entries. toEon reads the same cards back under those keys. Each
 * child entry keeps its settings as EON text in its list item's name. showLayoutDialog and
 * fillLayoutItems edit one such text through a field list that depends on its "引用" value, and the
 * companion functions open the menus, dialogs and pickers for these lists.
 */
package cn.obsavan.apps.extend.mk._manban.XianXingMianBan

import android.view.View
import android.widget.EditText

import com.blankj.utilcode.util.KeyboardUtils
import cn.obsavan.utils.ViewUtils

import cn.wellalix.frame.vue.videoplayer.ActionForwarder
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.eon.eonobj.EonStrObj
import cn.obsavan.apps.extend.mk.MKR
import cn.obsavan.apps.extend.pages.KrMoreListener
import cn.obsavan.apps.extend.pages.TabPage
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.ActionClickListener
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.ListenerDispatcher
import cn.obsavan.apps.extend.kr.mk_card.KrCardData
import cn.obsavan.apps.extend.kr.mk_card.ListCard
import cn.obsavan.apps.extend.kr.mk_card.MkVarListItem
import cn.obsavan.apps.extend.utils.ExtendUtils2
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.toolutils.toInt
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

import com.blankj.utilcode.util.ColorUtils

import com.tugoubutu.liulanqi.R

import com.chad.library.adapter.base.BaseQuickAdapter
import cn.obsavan.toolutils.listview.ListAdapter

class QrXianXingMianBan(tabPage: TabPage):MKR(tabPage) {

    /**
     * These cards are assigned only in bindView, so toEon, findDataCard, showLayoutDialog's
     * callers and the companion functions need bindView to have run first, or the lateinit access
     * throws.
     */
    lateinit var mAttr: ListCard
    lateinit var mChildView: ListCard
    lateinit var mVar: KrCardData
    lateinit var mViewVar: KrCardData
    override fun bindView(obj: EONObject?): MutableList<View> {
        val list = mutableListOf<View>()
        // Defaults are the first entry of DIRECTIONS, "0", and "false" for the type 2 item; saved
        // "属性" values overwrite them further down.
        mAttr = newCardList(App.getString2(R.string.属性),true)
        mAttr.addItem(EdListItem("方向", App.getString2(R.string.方向),DIRECTIONS[0],0))
        mAttr.addItem(EdListItem("内距", App.getString2(R.string.内距),"0",1))
        mAttr.addItem(EdListItem(2,"加载完数据再加载子视图","false"))
        mAttr.listView.nAdapter?.setOnItemClickListener(ListenerDispatcher(this,2))
        // Typed text is written straight into the backing item, so toEon sees it without any
        // refresh.
        mAttr.listView.nAdapter?.onTextChange = { t, i ->
            mAttr.listView.list[i].value = t
        }

        // The checked state is kept as the text "true" or "false", the same form as the item's
        // default.
        mAttr.listView.nAdapter?.checkListener = { z, i ->
            mAttr.listView.list[i].value = z.toString()
        }
        list.add(mAttr)
        mViewVar = KrCardData(context, getMkListener()).apply {
            setName(App.getString2(R.string.界面操作))
            setElementToolsVisible(true)
        }
        list.add(mViewVar)
        // The data card starts with a single type 1 "源" item before any saved data is loaded.
        mVar = KrCardData(context, getMkListener()).apply {
            addDataItem(MkVarListItem(1,"源"))
        }
        list.add(mVar)
        mChildView = newCardList("视图",false)
        mChildView.btnAdd.setOnClickListener(ActionClickListener(this,2))
        mChildView.listView.nAdapter?.setOnItemClickListener(ActionForwarder(this,4))
        mChildView.showAddButton()
        list.add(mChildView)

        // All four cards are already in the list, so a missing saved object still yields the full
        // set of cards at their defaults.
        obj ?:return list

        obj.getEONObj("属性")?.let {
            ExtendUtils2.INSTANCE.fillValues(mAttr.listView.list,it)
            // The refresh makes the shown values match the ones fillValues just wrote into the
            // items.
            mAttr.listView.refresh()
        }
        obj.getArrayObj("界面操作")?.let {
            mViewVar.loadUserData(it)
        }
        obj.getArrayObj("数据")?.let {
            mVar.loadUserData(it)
        }
        // Only EONObject entries become child items, and other entries are skipped. Each kept object
        // is held as its text in the item's name, which toEon writes back as a string.
        obj.getArrayObj("视图")?.let {
            it.datas.forEach { data ->
                (data as? EONObject)?.let {o->
                    val code = o.toString(false)
                    mChildView.addItem(EdListItem(3,code))
                }
            }
        }
        return list
    }


    /**
     * Returns the card seeded with the "源" item, not the interface-operations card.
     */
    override fun findDataCard(): KrCardData? {
        return mVar
    }

    override fun toEon(): EONObject {
        // "属性", "视图" and "界面操作" are written on every call, "视图" as an empty array when there are
        // no children; "数据" is left out while the data card has no entries.
        val eon = EONObject()
        eon.put("属性", ExtendUtils2.toEonObj(ExtendUtils2.INSTANCE, mAttr.listView.list, false, 2))
        if(mVar.dataList.size !=0) {
            eon.put("数据", mVar.toEonArray())
        }

        EONArray().apply {
            mChildView.listView.list.forEach { e->
                this.put(EonStrObj(e.name))
            }
            eon.put("视图", this)
        }
        eon.put("界面操作", mViewVar.toEonArray())

        return eon
    }

    /**
     * Opens a field list for one child's text; the callback gets the new text only on confirm, and
     * cancel closes the dialog without calling it.
     */
    fun showLayoutDialog(code:String,callback:(String)->Unit){
        val v = View.inflate(context,R.layout.qr_xianxingmianban_zi_layout,null)
        v.findViewById<View>(R.id.btnHelp).visibility = View.GONE
        val lv = v.findViewById<EdListView>(R.id.lv)
        lv.nAdapter?.onTextChange = { t, i ->
            lv.list[i].value = t
        }

        lv.nAdapter?.setOnItemClickListener(KrMoreListener(lv,this,2))


        fillLayoutItems(lv,code)

        DiaUtils.showView(v) { dialog, _ ->
             v.findViewById<View>(R.id.btn0).setOnClickListener {
                 // Position 0 always holds the "引用" item, because fillLayoutItems adds it first.
                 if(lv.list[0].value.isEmpty()){
                     DiaUtils.showMessage(App.getString2(R.string.引用模块不可为空))
                     return@setOnClickListener
                 }

                val obj = EONObject()
                 // items of type 1 are stored as numbers
                 lv.list.forEach {
                     if(it.type != 1)
                         obj.put(it.name, it.value)
                     else
                         obj.put(it.name, it.value.toInt())
                 }
                 val code = obj.toString(false,false,true)
                callback(code)
                 dialog.dismiss()
             }
            v.findViewById<View>(R.id.btn1).setOnClickListener {
                dialog.dismiss()
            }
        }

    }

    /**
     * Rebuilds the field list from scratch for the given text, then sets each field by name. For
     * example, text with "引用" set to "#图片框" gives 引用, 圆角, 图片, 宽, 高, 底色, 外距, 内距, 权重, and any field
     * missing from the text shows an empty string.
     */
    fun fillLayoutItems(lv:EdListView,code:String){
        lv.clear()
        lv.addItem(EdListItem(0,"引用"))
        var obj = EONObject(code)
        // a reference of the form "#name" adds the fields of that built-in view
        obj.getStr("引用")?.let {
            if(it.startsWith("#")){
                // Any other name after "#", or a reference without "#", adds no extra fields,
                // leaving only the common ones below.
                when(val e = it.substring(1)){
                    "图片框"-> {
                        lv.addItem(EdListItem(1,"圆角"))
                        lv.addItem(EdListItem(12,"图片"))
                    }
                    "文本框"->{
                        lv.addItem(EdListItem(12,"文本"))
                        lv.addItem(EdListItem(12,"字体颜色"))
                        lv.addItem(EdListItem(1,"字体大小"))
                    }
                }
            }
        }
        lv.addItem(EdListItem(1,"宽"))
        lv.addItem(EdListItem(1,"高"))
        lv.addItem(EdListItem(12,"底色"))
        lv.addItem(EdListItem(12,"外距","","左,上,右,下 或仅填一个数"))
        lv.addItem(EdListItem(12,"内距","","左,上,右,下 或仅填一个数"))
        lv.addItem(EdListItem(1,"权重"))
        lv.list.forEach {
            it.value = obj.getStr(it.name,true) ?: ""
        }

        lv.refresh()
    }



    companion object {

        /**
         * A choice index from the direction menu maps to the text stored in the item, so the order
         * here fixes index 0 as the default.
         */
        val DIRECTIONS = listOf("水平","垂直")

        @JvmStatic
        fun onAddChildClick(ban:QrXianXingMianBan, view: View) {
            // An empty result adds nothing; otherwise the returned text becomes a new type 3 child
            // item.
            ban.showLayoutDialog(""){
                if(it.isEmpty())return@showLayoutDialog
                ban.mChildView.addItem(EdListItem(3,it))
            }
        }


        @JvmStatic
        fun onAttrItemClick(ban: QrXianXingMianBan, adapter: ListAdapter, view: View, position: Int) {
            // The direction item is picked from a menu; any other attribute is edited inline in
            // its text field.
            val item = ban.mAttr.listView.list[position] ?:return
             if(item.name == App.getString2(R.string.方向)){
                 DiaUtils.showChoiceList(ban.mAttr.listView.downX,ban.mAttr.listView.downY, DIRECTIONS) {
                     item.value = DIRECTIONS[it]
                     ban.mAttr.listView.refreshItem(position)
                 }
            } else {
                val valueView = ban.mAttr.listView.nAdapter?.getViewByPosition(position,R.id.value)
                if (valueView is EditText) {
                    // Focusing the field and showing the soft keyboard lets the user type at once;
                    // onTextChange then stores the text.
                    valueView.requestFocus(); KeyboardUtils.showSoftInput(valueView)
                }
            }
        }



        @JvmStatic
        fun onChildItemClick(ban: QrXianXingMianBan, adapter: ListAdapter, view: View, position: Int) {
            val item = ban.mChildView.listView.list[position] ?: return
            val list = mutableListOf<String>()
            list += listOf(App.getString2(R.string.编辑), App.getString2(R.string.删除))

            // The menu offers only the two choices built above, matched back by their display
            // text.
            DiaUtils.showChoiceList(ban.mChildView.listView.downX, ViewUtils.getY(view), list) {
                val item_0 = list[it]
                when (item_0) {
                    App.getString2(R.string.编辑) -> {
                        // The dialog starts from the child's current text, and the result replaces
                        // that text in place at the position captured when the menu opened.
                        ban.showLayoutDialog(item.name){
                            item.name = it
                            ban.mChildView.listView.refreshItem(position)
                        }
                    }
                    App.getString2(R.string.删除) -> {
                        DiaUtils.showConfirmDialog(App.getString2(R.string.删除确认)){ ii->
                            if(ii == 0) {
                                ban.mChildView.listView.removeItem(position)
                            }
                        }
                    }
                }
            }
        }


        @JvmStatic
        fun onLayoutItemClick(
            view: EdListView,
            ban: QrXianXingMianBan,
            adapter: ListAdapter,
            itemView: View,
            position: Int
        ) {
            val item = view.list[position] ?:return
            // Position 0 is the "引用" field, which opens the host menu instead of the type-based
            // pickers below.
            if(position == 0){
                // changing the reference rebuilds the field list for the new view
                ban.host.showMenu(view.downX,ViewUtils.getY(itemView),""){
                    view.setItemValue(position,it)
                    // Current values are collected with the same number rule as the confirm
                    // button, so fields whose names remain keep their values; switching from
                    // "#图片框" to "#文本框" keeps 宽 and 高 but drops 圆角 and 图片.
                    val obj = EONObject()
                    view.list.forEach {z->
                        if(z.type != 1)
                            obj.put(z.name, z.value)
                        else
                            obj.put(z.name, z.value.toInt())
                    }
                    ban.fillLayoutItems(view,obj.toString())
                }
                return
            }
            // Only type 12 fields get a picker here; clicks on other types do nothing.
            when(item.type){
                12 -> {
                    // The choice list has a single entry, the colour picker, at index 0.
                    DiaUtils.showChoiceStrings(view.downX,ViewUtils.getY(itemView),{ i ->
                        if (i == 0) {
                            App.runOnActivity {
                                // When the current value does not parse as a colour, for example
                                // an empty field, the picker opens with 0.
                                var c = 0
                                try {
                                    c = ColorUtils.string2Int(item.value)
                                }catch (e: Exception){
                                }

                                Widget.showColorTools(
                                    c,
                                    false
                                ){
                                    // The picked colour is stored as ColorUtils' RGB string, and
                                    // the row is redrawn to show it.
                                    val value = ColorUtils.int2RgbString(it)
                                    item.value = value
                                    view.refreshItem(position)
                                }
                            }
                        }
                    },App.getString2(R.string.颜色选择器))
                }
            }
        }

    }

}
