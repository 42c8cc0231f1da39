/*
 * Builds an editing panel from three cards and converts it to and from an EONObject. The cards are
 * a data card that holds a source variable, a list of input-field entries and a list of button
 * entries. bindView creates the cards, wires their add and item-click handlers, then fills them
 * from the keys "数据", "输入框" and "按钮". toEon reads the same cards back under those same keys. Each
 * list entry keeps a whole EON object, serialized as text, in its name, so an edit parses that
 * text, changes fields and writes the text back. bindView must run before toEon or any menu
 * method, because the lateinit cards are assigned only there.
 */
package cn.obsavan.apps.extend.mk._manban.sousuo

import android.view.View

import cn.obsavan.toolutils.listview.ListAdapter

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.eon.eonobj.EonStrObj
import cn.obsavan.apps.extend.pages.TabPage
import cn.obsavan.apps.extend.kr.mk_card.KrCardData
import cn.obsavan.apps.extend.kr.mk_card.ListCard
import cn.obsavan.apps.extend.kr.mk_card.MkVarListItem
import cn.obsavan.apps.extend.mk.MKR
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.toolutils.toInt
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

import com.tugoubutu.liulanqi.R

class QrSouSuoMianBan(tab:TabPage) : MKR(tab){
    lateinit var mVar:KrCardData

    lateinit var mInputVf:ListCard
    lateinit var mBtnVf:ListCard

    override fun bindView(obj: EONObject?): List<View> {
        val list = mutableListOf<View>()

        // The data card starts with a single type 1 item labelled "源", added before any saved data
        // is loaded.
        mVar = KrCardData(context, getMkListener())
        mVar.addDataItem(MkVarListItem(1,"源"))
        list.add(mVar)

        mInputVf = newCardList("输入框", false)
        mInputVf.btnAdd.setOnClickListener { showInputAddDialog(it) }
        mInputVf.listView.nAdapter?.setOnItemClickListener { adapter, view, position ->
            showInputItemMenu(adapter,view,position)
        }
        mInputVf.listView.refresh()

        list.add(mInputVf)

        mBtnVf = newCardList("按钮", false)

        mBtnVf.btnAdd.setOnClickListener { showBtnAddDialog(it) }
        mBtnVf.listView.nAdapter?.setOnItemClickListener { adapter, view, position ->
            showBtnItemMenu(adapter,view,position)
        }
        mBtnVf.listView.refresh()

        list.add(mBtnVf)


        // When obj is null, the lists stay empty and only the seeded source item exists.
        if(obj != null) {
            obj.getArrayObj("数据")?.let {
                mVar.loadUserData(it)
            }
            obj.getArrayObj("输入框")?.run {
                // Only EONObject elements are kept and other element kinds are skipped. Each kept
                // element becomes a type 3 item whose name is the object's serialized text.
                datas.forEach {
                    if (it is EONObject){
                        mInputVf.addItem(EdListItem(3,it.toString(false)))
                    }
                }
            }
            obj.getArrayObj("按钮")?.run {
                datas.forEach {
                    if (it is EONObject){
                        mBtnVf.addItem(EdListItem(3,it.toString(false)))
                    }
                }
            }
        }

        return list
    }

    override fun findDataCard(): KrCardData? {
        return mVar
    }

    override fun toEon(): EONObject {
        val obj = EONObject()
        // "数据" is written only when the data card has entries, but "输入框" and "按钮" are always
        // written, as empty arrays when their lists are empty.
        if(mVar.dataList.size != 0){
            obj.put("数据",mVar.toEonArray())
        }
        val inputArray = EONArray()
        // The item name already holds serialized EON text, so it is stored as a string object
        // without being parsed again.
        for (item in mInputVf.listView.list) {
            inputArray.put(EonStrObj(item.name))
        }
        obj.put("输入框",inputArray)


        val btnArray = EONArray()
        for (item in mBtnVf.listView.list) {
            btnArray.put(EonStrObj(item.name))
        }
        obj.put("按钮",btnArray)

        return obj
    }

    fun showInputAddDialog(view: View){
        // Both fields must be non-empty, or a message is shown and nothing is added. For example,
        // title "Name" with variable "n" is stored as an object with keys 标题 and 变量名.
        DiaUtils.showInput(App.getString2(R.string.添加),App.getString2(R.string.标题) , App.getString2(R.string.变量名) ,null,null,null,null,1){ a0,a1->
            if(a0.isEmpty() || a1.isEmpty()){
                App.echo( App.getString2(R.string.值不可为空))
                return@showInput
            }
            val obj = EONObject()
            obj.put("标题", a0)
            obj.put("变量名", a1)
            mInputVf.addItem(EdListItem(3, obj.toString(false)))

        }
    }
    fun showInputItemMenu(adapter: ListAdapter, view: View, position: Int){
        // position indexes the card's own list, and the elvis return stops the menu for a null
        // entry.
        val item = mInputVf.listView.list[position] ?:return
        val selectList = mutableListOf<String>()
        selectList.addAll(listOf(App.getString2(R.string.编辑), App.getString2(R.string.删除)))
        // The choice is matched by its localized text, so the 编辑 and 删除 strings must differ.
        DiaUtils.showChoiceList(mInputVf.listView.downX, view.y, selectList){ which ->
            when(selectList[which]){
                App.getString2(R.string.编辑)->{
                    // The entry's text is parsed and used to prefill the dialog. On confirm it is
                    // rewritten and that row alone is refreshed at the same position.
                    val obj = EONObject(item.name)
                    DiaUtils.showInputConfirm(App.getString2(R.string.编辑), App.getString2(R.string.标题) , App.getString2(R.string.变量名), obj.getStr("标题")?:"",obj.getStr("变量名")?:""){ a0,a1->
                        obj.put("标题", a0)
                        obj.put("变量名", a1)

                        item.name = obj.toString(false)
                        mInputVf.listView.refreshItem(position)
                    }

                }
                App.getString2(R.string.删除)->{
                    DiaUtils.showConfirmDialog(App.getString2(R.string.删除确认)){which2->
                        if(which2 == 0){
                            mInputVf.listView.removeItem(position)
                        }
                    }
                }
            }
        }
    }

    fun showBtnAddDialog(view: View){
        // The dialog opens blank, and an empty result adds nothing.
        showItemEditDialog(""){
            if(it.isEmpty())return@showItemEditDialog
            mBtnVf.addItem(EdListItem(3,it))
        }
    }
    fun showBtnItemMenu(adapter: ListAdapter, view: View, position: Int){
        val item = mBtnVf.listView.list[position] ?:return
        val selectList = mutableListOf<String>()
        selectList.addAll(listOf(App.getString2(R.string.编辑), App.getString2(R.string.删除)))
        DiaUtils.showChoiceList(mBtnVf.listView.downX, view.y, selectList){ which ->
            when(selectList[which]){
                App.getString2(R.string.编辑)->{
                    // The dialog is prefilled from the entry's current text, and its result
                    // replaces that text.
                    showItemEditDialog(item.name){
                        item.name = it
                        mBtnVf.listView.refreshItem(position)
                    }

                }
                App.getString2(R.string.删除)->{
                    DiaUtils.showConfirmDialog(App.getString2(R.string.删除确认)){which2->
                        if(which2 == 0){
                            mBtnVf.listView.removeItem(position)
                        }
                    }
                }
            }
        }
    }
    /**
     * Shows a dialog with two editable rows, 标题 at index 0 and 视图 at index 1. On confirm it passes
     * their values to callback as one serialized EON object.
     */
    fun showItemEditDialog(value:String, callback:(t:String)->Unit){
        val v = View.inflate(context,R.layout.qr_xianxingmianban_zi_layout,null)

        v.findViewById<View>(R.id.btnHelp).visibility = View.GONE

        val listView = v.findViewById<EdListView>(R.id.lv)

        // Typing writes straight into the row's value, and that value is what the confirm button
        // reads.
        listView.nAdapter?.onTextChange = { t: String, position: Int ->
            listView.list[position].value = t
        }
        listView.nAdapter?.setOnItemClickListener(
            ListItemClickListener(
                listView,
                this,
                0
            )
        )

        // Row order matters because the emptiness check and the prefill address the rows by index
        // 0 and 1.
        listView.addItem(EdListItem(12, "标题"))
        listView.addItem(EdListItem(0, "视图"))


        DiaUtils.showView(v){ dialog, _ ->
            v.findViewById<View>(R.id.btn0).setOnClickListener {
                // Only the 标题 row is required; when it is empty, a message is shown and the dialog
                // stays open.
                if(listView.list[0].value.isEmpty()) {
                    DiaUtils.showMessage(App.getString2(R.string.引用模块不可为空))
                    return@setOnClickListener
                }
                val obj = EONObject()
                // Each row name becomes a key. The rows here have types 12 and 0, so the toInt
                // branch is not taken for them.
                for (item in listView.list) {
                    // type 1 items are stored converted by toInt
                    obj.put(item.name, if (item.type != 1) item.value else toInt(item.value))
                }

                callback(obj.toString(false, false, true))

                dialog.dismiss()
            }
            // Cancelling dismisses the dialog without calling callback.
            v.findViewById<View>(R.id.btn1).setOnClickListener {
                dialog.dismiss()
            }
        }

        // A blank value leaves both rows empty. Otherwise the stored 标题 and 视图 fill rows 0 and 1.
        if(value.isNotEmpty()){
            EONObject(value).run {
                listView.setItemValue(0, getStr("标题"))
                listView.setItemValue(1, getStr("视图"))
            }
        }
    }
}
