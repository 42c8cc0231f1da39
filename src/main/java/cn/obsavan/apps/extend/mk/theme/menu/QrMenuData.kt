/*
 * A FrameLayout panel for building a custom menu as a list of items, each item's msg holding EON
 * text with icon, title, click and long-press entries. Tapping an item opens an edit/delete menu.
 * Edit goes through editBtn, which fills a form dialog from the item's EON; on confirm it writes
 * the form back, updates the list and mirrors the change into qvlist. Deletions are mirrored into
 * qvlist by position, and the items-changed hook renumbers every item. toEonArray collects each
 * item's msg for saving, and onRefresh runs from the refresh button and on checkbox changes.
 */
package cn.obsavan.apps.extend.mk.theme.menu

import cn.obsavan.apps.extend.mk.MenuAction
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.eon.eonobj.EonStrObj
import cn.obsavan.apps.extend.mk.MKR
import cn.obsavan.apps.extend.utils.EObjUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.ViewPosition
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.tugoubutu.liulanqi.R

/**
 * 在界面自定义的菜单
 */
@SuppressLint("ViewConstructor")
class QrMenuData(context: Context,
                 val listener: MKR.PopupMenuHelper,
                 onRefresh: () -> Unit) : FrameLayout(context) {

    /**
     * Passing this as the parent attaches the layout to the panel, which the findViewById calls
     * below rely on.
     */
    var root = inflate(context,R.layout.kz_mk_menu_r_data,this)
    var listView: ListView = root.findViewById(R.id.listView)
    var qvlist = root.findViewById<QvListView>(R.id.qvlist)
    var checkView = root.findViewById<CheckBox>(R.id.checkView)
    var btnRefresh = root.findViewById<View>(R.id.btnRefresh)

    init {

        listView.setItemLayout(R.layout.kz_mk_nav_r_layout_itemdata)
        listView.nAdapter?.onItemClick = { _, view, position ->
            clickItem(ViewPosition.getX(view).toFloat(), ViewPosition.getY(view).toFloat(), position)
        }
        // 列表变动后按顺序重新编号
        listView.setOnItemsChanged {
            // Names follow list order: removing "1" from "0","1","2" leaves "0","1".
            var i = 0
            for (item in listView.list) item.name = "${i++}"
            listView.notifyItemsChanged()
        }

        // Menu positions 0, 1 and 2 map to the add, clear and select branches of MoreMenuCallback.
        findViewById<View>(R.id.btnMore).setOnClickListener { view ->
            DiaUtils.showMenu(ViewPosition.getX(view).toFloat(), ViewPosition.getY(view).toFloat(),
                MoreMenuCallback(this, view),
                *arrayOf(
                    App.getString(R.string.添加),
                    App.getString(R.string.清空),
                    App.getString(R.string.选择)
                ))
        }

        // Checking the box first passes an empty value to qvlist.setDataPop. Unchecking only
        // triggers the refresh.
        checkView.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked) {
                qvlist.setDataPop("")
            }
            onRefresh()
        }

        btnRefresh.setOnClickListener { onRefresh() }
    }

    var style: String = ""

    /**
     * Shows an edit/delete menu at the given screen coordinates for the item at position.
     */
    fun clickItem(x:Float,y:Float,position: Int){

        val ss = arrayOf(
            App.getString(R.string.编辑),
            App.getString(R.string.删除)
        )

        DiaUtils.showMenu(x,y,{
            when(it){
                0 -> {
                    // The non-null assertion throws if position no longer has an item.
                    val test = listView.getItem(position)!!
                    editBtn(position,test.msg){ text->
                        test.msg = text
                        listView.notifyItemChanged(position)

                        // qvlist gets the parsed EON at the same index, so both lists must stay
                        // aligned by position.
                        qvlist.re(position, EONObject(text))
                    }
                }
                1 -> {
                    DiaUtils.confirm(App.getString(R.string.删除确认)){num->
                        if(num==0){
                            listView.removeItem(position)
                            // The bounds check keeps a shorter qvlist from throwing. The listView
                            // removal above happens either way.
                            if(position>=0 && position<qvlist.list.size){
                                qvlist.list.removeAt(position)
                                qvlist.refreshAll()
                            }
                        }
                    }
                }
            }
        },*ss)

    }

    /**
     * position only labels the dialog. t is the item's current EON text, and callback receives the
     * new EON text on confirm.
     */
    fun editBtn(position: Int,t:String, callback: (String) -> Unit){
        val inflate = View.inflate(context, R.layout.kz_mk_nav_r_layout_item, null)
        inflate.apply {
            findViewById<TextView>(R.id.ttName).text = "${position}"
        }
        DiaUtils.showView(inflate){dialog,_->
            val lv = inflate.findViewById<EdListView>(R.id.listView)

            lv.addItem(EdListItem("图标",App.getString(R.string.图标),0))
            lv.addItem(EdListItem("标题",App.getString(R.string.标题),12))
            lv.addItem(EdListItem("点击",App.getString(R.string.点击),0))
            lv.addItem(EdListItem("长按",App.getString(R.string.长按),0))

            // Click and long-press rows open the action picker seeded with the row's current type
            // and value. The icon row opens a text editor. Other rows are edited in place.
            lv.nAdapter?.onItemClick = { _, view, position->
                val item = lv.list[position]
                if (item != null) {
                    when(item.sign){
                        "点击","长按"->{

                            listener.showActionMenu(lv.downX,ViewPosition.getY(view).toFloat(),MenuAction(item.valueType,item.value)){
                                item.value = it.value
                                item.valueType = it.type

                                lv.refreshItem(position)
                            }
                        }
                        "图标"->{
                           listener.showTextEdit(lv.downX,ViewPosition.getY(view).toFloat(),false,item.value){nv->
                               item.value = nv

                               lv.refreshItem(position)
                           }
                        }
                    }
                }

            }
            // Typed text is stored straight into the row's value, so serialization picks it up.
            lv.nAdapter?.onValueChanged = { name, position ->
                val v = lv.list[position]
                (v as EdListItem).value = name
            }

            // If t does not parse, the exception is printed and the form keeps its defaults.
            try {
                EObjUtils.fill(lv.list,EONObject(t))
                lv.notifyDataChanged()
            }catch (e:Exception){
                e.printStackTrace()
            }

            // The confirm button serializes the form rows back into EON and hands the text to
            // callback. The other button dismisses without calling it.
            inflate.findViewById<View>(R.id.btn0).setOnClickListener {
                dialog.dismiss()
                val t = EObjUtils.toEon(lv.list)
                callback(t.toString())
            }
            inflate.findViewById<View>(R.id.btn1).setOnClickListener { dialog.dismiss() }
        }

    }

    /**
     * Wraps each item's msg as an EonStrObj, in list order.
     */
    fun toEonArray(): EONArray {
        val arr = EONArray()

        for (i in listView.list){
            arr.put(EonStrObj(i.msg))
        }

        return arr
    }

}
