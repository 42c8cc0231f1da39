/*
 * A FrameLayout panel that edits a menu's items, held as EONObject entries in a QvListView grid,
 * and edits the selected item in the frameAttr panel. applyConfig reads layout settings from an
 * EONObject, sets up the adapter and its click handlers, and reloads the grid from its own current
 * entries. The more button adds, clears or imports items. showItemEditor and clearAttrPanel share
 * the adapter's selectedPosition, where -2 means nothing is selected.
 */
package cn.obsavan.apps.extend.mk._theme.menu

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.ItemTouchHelper
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.pages.TabPage
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.ListenerDispatcher
import cn.obsavan.apps.extend.mk.tools.MkSetupFactory
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.ViewUtils
import com.blankj.utilcode.util.ColorUtils
import com.tugoubutu.liulanqi.R

@SuppressLint("ViewConstructor")
class QrMenuData(context: Context, val listener: TabPage): FrameLayout(context){
    /**
     * Inflating with this as the parent attaches the layout to the panel.
     */
    var root = View.inflate(context, R.layout.kz_mk_menu_r_data,this)

    var frameList = root.findViewById<FrameLayout>(R.id.frameList)
    var listView = root.findViewById<QvListView>(R.id.qvlist)
    val frameAttr = root.findViewById<LinearLayout>(R.id.frameAttr)

    init {
        // Drag handling on the grid goes to QrMenuDragCallback, which receives this panel.
        ItemTouchHelper(QrMenuDragCallback(this)).attachToRecyclerView(listView)
        findViewById<View>(R.id.btnMore).setOnClickListener { onMoreButtonClick(this, it) }
    }

    var curLongItemPosition = 0

    var longclickMenuView: LongClickMenu? = null

    var style = ""

    companion object{
        /**
         * The chosen index follows the order of the three strings passed last: 0 is add, 1 is
         * clear, 2 is import from app functions.
         */
        fun onMoreButtonClick(menu: QrMenuData, view: View){
            DiaUtils.showChoiceStrings(
                ViewUtils.getX(view).toFloat(), ViewUtils.getY(view).toFloat(),
                { index ->
                    when(index){
                        0 ->{
                            // A new item gets a default icon and title. The editor then opens at
                            // nList.size - 1, the last entry.
                            val nn = EONObject()
                            nn.put("图标","img:jia")
                            nn.put("标题","新项目")
                            menu.listView.addItem(nn)
                            menu.showItemEditor(menu.listView.nList.size - 1)
                        }
                        1 -> {
                            DiaUtils.showConfirmDialog( App.string2(R.string.清空确认)) {
                                // Only choice 0 clears. The attribute panel is also cleared, so it
                                // no longer edits an object that was removed from the list.
                                if(it==0){
                                    menu.listView.nList.clear()
                                    menu.listView.re()
                                    menu.clearAttrPanel()
                                }
                            }
                        }
                        2 -> {
                            Widget.showListSelector({ rea: ListItem ->
                                val nn = EONObject()
                                nn.put("标题", rea.name)
                                nn.put("图标", rea.img)
                                // Only String data is copied, wrapped in EonE3; keys holding any
                                // other type are left out. Unlike adding, importing does not open
                                // the editor.
                                val cc=rea.getData("点击")
                                if(cc is String){
                                    nn.put("点击", EonE3(cc))
                                }
                                val aa=rea.getData("长按")
                                if(aa is String){
                                    nn.put("长按", EonE3(aa))
                                }
                                val dd=rea.getData("选中")
                                if(dd is String){
                                    nn.put("选中", EonE3(dd))
                                }
                                menu.listView.addItem(nn)
                            },ViewUtils.getX(view).toFloat(),ViewUtils.getY(view).toFloat())
                        }
                        else -> {}
                    }
                }, App.string2(R.string.添加),App.string2(R.string.清空),
                App.string2(R.string.应用功能)
            )
        }
    }

    /**
     * Missing settings fall back to width 0, one column and icon size 0. For example, 宽度 120 gives
     * dp2px(120), while 0 or a negative value gives MATCH_PARENT.
     */
    fun applyConfig(eon: EONObject){
        val pd=eon.getInt("高度")?:0
        val pw=eon.getInt("宽度")?:0
        val lie=eon.getInt("列数")?:1
        val hang=eon.getInt("行数")?:0
        val iconSize=eon.getInt("图标大小")?:0
        val sizeZiSize= eon.getInt("字体大小")?:0

        // A missing or unknown style uses the same layout as 上图下文.
        val layout = when(eon.getStr("项目样式")){
            "上图下文" -> R.layout.mk_theme_menu_v_item_stxw
            "左图右文" -> R.layout.mk_theme_menu_v_o_ztyw
            else -> R.layout.mk_theme_menu_v_item_stxw
        }

        listView.layoutParams.width = if (pw <= 0) ViewGroup.LayoutParams.MATCH_PARENT else DimenUtils.dp2px(pw)


        listView.setupGrid(layout, lie)


        listView.nAdapter?.appId = listener.getId()
        listView.nAdapter?.basePath = listener.getTitle()

        listView.nAdapter?.selectedColor = ColorUtils.getColor(R.color.select)
        listView.nAdapter?.normalColor = ColorUtils.getColor(R.color.name)

        listView.nAdapter?.selectedPosition = -2 // 无选中项

        // An icon size of 0 sets both image dimensions to 0 rather than leaving earlier values.
        if (iconSize != 0) {
            listView.nAdapter?.imageHeight = DimenUtils.dp2px(iconSize)
            listView.nAdapter?.imageWidth = DimenUtils.dp2px(iconSize)
        } else {
            listView.nAdapter?.imageHeight = 0
            listView.nAdapter?.imageWidth = 0
        }

        listView.nAdapter?.titleSize = sizeZiSize

        listView.nAdapter?.onItemClickListener = QrMenuItemClickListener(this)

        listView.nAdapter?.onItemLongClickListener = ListenerDispatcher(this, 5)

        // The grid is reloaded from its own entries through toEonArray, so the items are kept
        // while the layout and adapter settings change.
        listView.set(toEonArray())

    }

    /**
     * Clearing first removes the previous selection and its editor views, so only one item is
     * highlighted and edited at a time.
     */
    fun showItemEditor(index: Int){
        clearAttrPanel()
        frameAttr.visibility = VISIBLE
        // index must be inside nList, and the entry must be an EONObject or this cast throws.
        val item = listView.nList[index] as EONObject
        listView.nAdapter?.selectedPosition = index
        listView.re(index) // 刷新以更新选中状态视图

        // The factory is given the panel context, frameAttr as its parent and the item before any
        // field is added. Each field is tied to a key of this item, and any update calls re on the
        // same index.
        val factory = MkSetupFactory()
        factory.context = context
        factory.parent = frameAttr
        factory.listener = listener
        factory.eon = item
        factory.uplistener = {
            listView.re(index)
        }
        factory.addDivider()
        factory.addTextInputView("标题", "未命名")
        factory.addImageSelectView("图标", "img:setup")
        factory.addDivider()
        factory.addE3ContentView( "选中", "是否选中")
        factory.addDivider()
        factory.addE3ContentView( "点击", "点击操作")
        factory.addDivider()
        factory.addE3ContentView( "长按", "长按操作")
    }

    fun toEonArray(): EONArray{
        val array = EONArray()
        listView.nList.forEach {
            // Every entry must be an EONObject, or the cast throws and nothing is returned.
            array.put(it as EONObject)
        }
        return array
    }

    fun clearAttrPanel() {
        // With no adapter the value is -1, and with no selection it is -2; both skip the reset,
        // and only a real position is cleared.
        val oldPos = listView.nAdapter?.selectedPosition ?: -1 // 获取旧的选中位置
        if (oldPos >= 0) {
            listView.nAdapter?.selectedPosition = -2 // 清除当前选中状态
            listView.re(oldPos) // 更新旧选中项的视图，以移除选中状态的visibility或其他变化
        }
        // The panel is emptied and hidden whether or not anything was selected.
        frameAttr.removeAllViews()
        frameAttr.visibility = GONE
    }

}
