/*
 * Edits a horizontal navigation bar made of button and search-box items. Each child of vsFrame is
 * paired with the EONObject at the same index in itemdata; add, move and delete keep both lists in
 * step, and refreshIndexTags then rewrites each child's R.id.TAG to its index. showAddMenu creates
 * items with preset values, and showEditor builds the attribute panel for one index through
 * MkSetupFactory. That factory's update callback re-binds the item view from its EONObject.
 * bindBtnView and bindSearchView apply the stored values to a view and report failures as a
 * message instead of throwing.
 */
package cn.obsavan.apps.extend.mk._theme.nav

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.core.view.get
import androidx.core.view.isVisible
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.pages.TabPage
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.DialogSelectClickListener
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.EditSelectClickListener
import cn.obsavan.apps.extend.mk.tools.MkSetupFactory
import cn.obsavan.apps.utils.Widget
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.toolutils.getOnScreenX
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.ViewUtils
import com.tugoubutu.liulanqi.R
import com.blankj.utilcode.util.ColorUtils

@SuppressLint("ViewConstructor")
class QrNavLayout(context: Context?, val listener: TabPage) :
    LinearLayout(context) {
    /**
     * With this as root, inflate attaches the layout and returns this, so the lookups below search
     * its inflated children.
     */
    val view: View = View.inflate(context, R.layout.kz_mk_nav_r_layout, this)

    val vsFrame: LinearLayout = view.findViewById(R.id.vsFrame)

    val frameData: FrameLayout = view.findViewById(R.id.frameData)
    val frameAttr: LinearLayout = view.findViewById(R.id.frameAttr)

    val viewPositionTips:View = view.findViewById(R.id.viewPosition)

    /**
     * Holds one EONObject per child of vsFrame, in the same order; the positions passed to
     * showEditor, onItemLongClick and the bind methods index both lists.
     */
    val itemdata = ArrayList<EONObject>()

    companion object{
        const val FIRST_INDEX = 0

        @JvmStatic
        fun showAddMenu(layout: QrNavLayout, v: View){
            val x = ViewUtils.getX(v).toFloat()
            val y = ViewUtils.getY(v).toFloat()

            // Indexes follow the labels given last: 0 adds a button, 1 adds a search box, and 2
            // opens a selector whose pick becomes a button with that icon, plus its 点击 data
            // wrapped in EonE3 when that data is a String.
            DiaUtils.showListMenu(x, y, { it ->
                when (it) {
                    0 -> {
                        val c = EONObject()
                        c.put("权重", 1)
                        c.put("图标大小", 10)
                        c.put("图标", "img:caidan")
                        layout.addButton(c)
                    }
                    1 -> {
                        val c = EONObject()
                        c.put("权重", 3)
                        c.put("字体大小", 15)
                        c.put("文本对齐", "左")
                        layout.addSearch(c)
                    }
                    2 -> {
                        Widget.showListSelector({
                            val c = EONObject()
                            c.put("图标", it.img)
                            (it.getData("点击"))?.let { i ->
                                if(i is String){
                                    c.put("点击", EonE3(i))
                                }
                            }
                            layout.addButton(c)
                        }, ViewUtils.getX(v).toFloat(), ViewUtils.getY(v).toFloat())
                    }
                }
            }, App.getString2(R.string.按钮), App.getString2(R.string.搜索框), App.getString2(R.string.应用功能))
        }
    }

    init {
        val btnAdd = view.findViewById<View>(R.id.btnAdd)
        btnAdd.setOnClickListener{
            showAddMenu(this, it)
        }

        // The editor panel starts hidden; showEditor toggles it.
        frameData.visibility = GONE
    }

    /**
     * Index whose editor is open, or -1 before any has been opened; calling showEditor again on
     * that index while the panel is visible hides it.
     */
    var curSelPositoin = -1

    fun showEditor(position:Int){
        if(frameData.isVisible && curSelPositoin == position){
            frameData.visibility = GONE
            return
        }

        frameData.visibility = VISIBLE
        curSelPositoin = position

        val eon = itemdata[position]

        val v = vsFrame.getChildAt(position)
        // Centers the marker under the item: its on-screen x plus half its width, minus 45dp. For
        // example, x 200px and width 120px at density 3 give 200 + 60 - 135 = 125.
        viewPositionTips.x = v.getOnScreenX() + v.width / 2 - DimenUtils.dp2px(45)
        // The panel is rebuilt from scratch for every selection.
        frameAttr.removeAllViews()

        View(context).setBackgroundColor(ColorUtils.getColor(R.color.red))

        val fc = MkSetupFactory().also {
            it.context = context
            it.parent = frameAttr
            it.listener = listener
            it.eon = eon
            // Looks up the edited item's current index when it fires, so moves and deletes made
            // while the editor is open are followed. The stored type picks which bind runs.
            it.uplistener = {
                val idx = itemdata.indexOfFirst { e -> e === eon }
                if (idx >= 0) {
                    val v = vsFrame.getChildAt(idx)
                    when (eon.get("类型")) {
                        "搜索框" -> bindSearchView(eon, idx)
                        "按钮" -> bindBtnView(eon, idx)
                    }
                }
            }

            // Weight is offered for every item type; the controls for the specific type follow.
            it.addSeekbar("权重", 1, 10, 1)
            it.addDivider()
        }

        if(vsFrame.getChildAt(position) is QvNavSearch){
            // 搜索框
            fc.addColorSelectView("底色")
            fc.addColorSelectView("暗色底色")
            fc.addDivider()
            fc.addSeekbar("圆角", 0, 100, 0)
            fc.addSeekbar("高度", 8, 100, 8)
            fc.addSeekbar("字体大小", 8, 35, 15)
            fc.addTagSelectView("文本对齐", "左", "左", "中", "右")
            fc.addTagSelectView("显示内容","标题", "标题", "地址")
        }else{
            // 按钮
            fc.addImageSelectView("图标", "img:setup")
            fc.addSeekbar("图标大小", 8, 50, 16)
        }

        // Adds 左间距, 上间距, 右间距 and 下间距, each ranging from 0 to 30.
        arrayOf("左", "上", "右", "下").forEach { s->
            fc.addSeekbar("${s}间距", 0, 30, 0)
        }
        fc.addDivider()

        val upView = fc.addPlainValueItem("上滑展示模块", eon.str("上滑",""))
        upView.setOnClickListener(NavEditClickListener(upView, fc, eon, "上滑"))

        fc.addDivider()

        // Search boxes get no 点击 action, only buttons do, while 长按 is offered for both.
        if(vsFrame.getChildAt(position) !is QvNavSearch){
            fc.addE3ContentView("点击", "被点击操作")

            fc.addDivider()
        }

        fc.addE3ContentView("长按", "被长按时操作")
    }

    fun setLeft2RightPadding(dp: Int){
        // The same dp value pads left and right; top and bottom stay 0.
        vsFrame.setPadding(DimenUtils.dp2px(dp), 0, DimenUtils.dp2px(dp), 0)
    }

    fun setNavHeight(dp: Int) {
        // Above 1dp the height is shrunk by the ratio of 40dp to the screen width. At density 3 on
        // a 1080px-wide screen that ratio is 120/1080 ≈ 0.111, so 50dp = 150px becomes 150 - 16.7
        // = 133px.
        if(dp > 1){
            val py = DimenUtils.dp2pxF(40f) / AppData.screenWidth
            val h = DimenUtils.dp2px(dp)
            val n = h - h * py
            vsFrame.layoutParams.height = n.toInt()
        }else{
            // At 1 or below the value is used as is, so -1 and -2 act as MATCH_PARENT and
            // WRAP_CONTENT, while 0 and 1 are taken as pixels; anything below -2 becomes 0.
            vsFrame.layoutParams.height = if(dp < -2) 0 else dp
        }

        vsFrame.requestLayout()
    }

    fun addButton(eon: EONObject){
        eon.put("类型","按钮")
        val v = QvNavBtn(context)
        // The tag is the index the view is about to take, because childCount is read before
        // addView.
        v.setTag(R.id.TAG, vsFrame.childCount)
        // This overload takes width 0 and height MATCH_PARENT, so the view is appended at the end.
        vsFrame.addView(v, 0, -1)

        itemdata.add(eon)

        v.setOnClickListener(EditSelectClickListener(this, v, 2))
        v.setOnLongClickListener(BtnLongClickListener(this, v))

        // Binding by the new last index matches the entry just appended to itemdata.
        bindBtnView(eon, vsFrame.childCount - 1)
    }

    fun addSearch(eon: EONObject){
        eon.put("类型","搜索框")
        val v = QvNavSearch(context)
        v.ttAd.visibility = GONE
        v.setTag(R.id.TAG, vsFrame.childCount)
        vsFrame.addView(v)

        itemdata.add(eon)
        v.setOnClickListener(DialogSelectClickListener(this, v, 1))
        v.setOnLongClickListener(SearchLongClickListener(this, v))

        bindSearchView(eon, vsFrame.childCount - 1)
    }


    fun onItemLongClick(view: View, position: Int){
        DiaUtils.showViewChoice(view, {
            when (it) {
                // Moving up is ignored for the first item and moving down for the last; each move
                // shifts the view and its itemdata entry to the same new index and retags the
                // children.
                0 -> if(position > 0){
                    //上移
                    // 获取当前索引下的 View
                    val v = vsFrame.getChildAt(position)

                    // 移除当前索引下的 View
                    vsFrame.removeViewAt(position)

                    // 在上一个索引位置添加该 View
                    vsFrame.addView(v, position - 1)
                    refreshIndexTags()

                    val eon = itemdata[position]
                    itemdata.removeAt(position)
                    itemdata.add(position - 1, eon)
                }
                1 -> if(position < itemdata.size - 1){
                    //下移
                    // 获取当前索引下的 View
                    val v = vsFrame.getChildAt(position)

                    // 移除当前索引下的 View
                    vsFrame.removeViewAt(position)

                    // 在下一个索引位置添加该 View
                    vsFrame.addView(v, position + 1)
                    refreshIndexTags()

                    val eon = itemdata[position]
                    itemdata.removeAt(position)
                    itemdata.add(position + 1, eon)
                }
                2 ->{
                    //删除
                    DiaUtils.showConfirmDialog("删除确认"){
                        // Only confirm choice 0 deletes, removing the data entry and the view at
                        // position together.
                        if(it == 0){
                            itemdata.removeAt(position)
                            vsFrame.removeViewAt(position)
                            refreshIndexTags()
                        }
                    }
                }
                else -> {}
            }
        }, "上移","下移","删除")

    }

    fun bindBtnView(eon:EONObject, position: Int){
        val v = vsFrame[position]
        // A position holding a different view type is skipped without error, so the update
        // callback can call either bind.
        if(v !is QvNavBtn){
            return
        }
        try {
            // Icon URLs in the data are resolved through the TabPage listener.
            v.bind(eon){ listener.resolveUrl(it) }
            v.requestLayout()
        }catch (e:Exception){
            e.printStackTrace()
            DiaUtils.showMessage("error0:\n$e")
        }
    }

    fun bindSearchView(eon: EONObject, position: Int){
        val v = vsFrame[position]
        if(v !is QvNavSearch){
            return
        }
        try {
            v.applyAttrs(eon)

            v.requestLayout()
        }catch (e:Exception){
            e.printStackTrace()
            DiaUtils.showMessage("error2 :\n$e")
        }
    }

    /**
     * Renumbers tags from 0 in child order, so each view's tag matches its index after moves and
     * deletes.
     */
    fun refreshIndexTags(){
        var i = 0
        for (v in vsFrame.children) {
            v.setTag(R.id.TAG, i)
            ++i
        }
    }

}
