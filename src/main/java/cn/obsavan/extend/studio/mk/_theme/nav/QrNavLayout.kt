/*
 * Builds an editable navigation bar: a strip (vsFrame) of button views (QvNavBtn) and search-box
 * views (QvNavSearch), each backed by an EON entry in itemdata at the same index. Tapping an item
 * opens an attribute panel in frameData, built by MkSetupFactory, and edits flow back through
 * onUpdate, which redraws the selected child from its EON. Long-press moves or deletes items and
 * keeps vsFrame children, itemdata and the R.id.TAG indexes in step through refreshTags. The
 * btnAdd menu creates new entries with default values and feeds them to addButton or addSearch.
 */
package cn.obsavan.extend.studio.mk._theme.nav

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.compose.material.k2_2
import androidx.core.view.children
import androidx.core.view.get

import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.utils.Widget
import cn.obsavan.extend.studio.searchengine.ContextPopup
import cn.obsavan.extend.studio.mk.factory.MkSetupFactory
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.view.setup.AttrPanelBuilder
import cn.obsavan.utils.DpUtils
import cn.obsavan.utils.ViewPositions
import cn.nr19.jian.Jian
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.StrNode

import com.blankj.utilcode.util.FileIOUtils
import com.tugoubutu.liulanqi.R

@SuppressLint("ViewConstructor")
class QrNavLayout(context: Context?, val listener: ContextPopup) : LinearLayout(context) {
    val view = inflate(context, R.layout.kz_mk_nav_r_layout,this)
    val vsFrame = view.findViewById<LinearLayout>(R.id.vsFrame)
    val frameData = view.findViewById<FrameLayout>(R.id.frameData)
    val frameAttr = view.findViewById<LinearLayout>(R.id.frameAttr)
    val viewPositionTips = view.findViewById<View>(R.id.viewPosition)
    /**
     * Parallel to vsFrame's children: entry i configures child i, so every insert, move and
     * removal must touch both lists.
     */
    val itemdata = ArrayList<EON>()
    /**
     * Index of the item whose panel is open, or -1 when none is selected.
     */
    var curSelPositoin = -1

    init {
        view.findViewById<View>(R.id.btnAdd).setOnClickListener { showAddDialog(it, this) }

        // The attribute panel stays hidden until an item is tapped.
        frameData.visibility = View.GONE
    }

    /**
     * Tags the entry as a button so onUpdate can pick the matching redraw method later.
     */
    fun addButton(eon: EON){
        eon.put("类型",StrNode("按钮"))
        val c = vsFrame
        val view = QvNavBtn(context)
        // The tag is read before the add, so it equals the new child's index; for example, with
        // two children the button gets tag 2 and lands at index 2.
        view.setTag(R.id.TAG,c.childCount)
        // This overload is addView(child, width, height): width 0 with height MATCH_PARENT, so the
        // LinearLayout sizes the button by its weight.
        c.addView(view,0,-1)
        itemdata.add(eon)
        // Listeners read the tag when they fire, not when they are created, so they still see the
        // index that refreshTags writes after a move.
        view.setOnClickListener { showEditerData(it.getTag(R.id.TAG) as Int) }
        view.setOnLongClickListener {
            onItemLongClick(it.getTag(R.id.TAG) as Int,it)
            false
        }
        reBtnView(c.childCount - 1,eon)
    }

    fun addSearch(eon: EON){
        eon.put("类型",StrNode("搜索框"))
        val c = vsFrame
        val view = QvNavSearch(context)
        view.ttAd.visibility = View.GONE
        view.setTag(R.id.TAG,c.childCount)
        // Unlike buttons, the search view is added with the container's default layout params.
        c.addView(view)
        itemdata.add(eon)
        view.setOnClickListener { showEditerData(it.getTag(R.id.TAG) as Int) }
        view.setOnLongClickListener {
            onItemLongClick(it.getTag(R.id.TAG) as Int,it)
            false
        }
        reSearchView(c.childCount - 1,eon)
    }

    fun showEditerData(position: Int){
        val d = frameData
        // Tapping the already open item closes the panel; tapping another item switches the panel
        // to that item.
        if(d.visibility == View.VISIBLE && curSelPositoin == position){
            d.visibility = View.GONE
        }else{
            d.visibility = View.VISIBLE
            curSelPositoin = position
            val eon = itemdata[position]
            val c = vsFrame
            val cView = c.getChildAt(position)
            // Centres the pointer tip under the tapped child, less 45dp; for example, a child at
            // x=300px with width 200px gives 400px minus 45dp.
            val f = DimenUtils.getViewX(cView) + cView.width / 2 - DpUtils.dp2px(45)
            viewPositionTips.x = f.toFloat()

            val e = frameAttr
            e.removeAllViews()
            View(context).setBackgroundColor(k2_2.d(R.color.red))
            val a = MkSetupFactory()
            a.context = context
            a.frame = e
            a.listener = listener
            a.eon = eon
            // Redraws by curSelPositoin at the moment of the edit, using the 类型 tag set in
            // addButton or addSearch to choose the redraw method.
            a.onUpdate = {
                val nview = vsFrame.getChildAt(curSelPositoin)
                val eon = itemdata[curSelPositoin]
                val type = Jian.toStr(eon["类型"] ?: "")
                if(type == "搜索框"){
                    reSearchView(curSelPositoin,eon)
                }else if(type == "按钮"){
                    reBtnView(curSelPositoin,eon)
                }
            }

            //权重
            a.addSeekbarKeyed("权重",1,10,1)

            AttrPanelBuilder.addDivider(a)

            // Search boxes get colour, corner, height, font and alignment settings; buttons get an
            // icon and an icon size.
            if(c.getChildAt(position) is QvNavSearch){
                a.addColorSelectView("底色")
                a.addColorSelectView("暗色底色")
                AttrPanelBuilder.addDivider(a)
                a.addSeekbarKeyed("圆角",0,100,0)
                a.addSeekbarKeyed("高度",8,100,8)
                a.addSeekbarKeyed("字体大小",8,35,15)
                a.addTagSelectView("文本对齐","左","左","中","右")
                a.addTagSelectView("显示内容","标题","标题","地址")
            }else{
                // A button with no 图标 value shows img:setup in the panel.
                val img = a.eon.str("图标","img:setup")
                val v = a.addIconView("图标",img)
                v.setOnClickListener {
                    // The chosen icon is written to the EON and to the panel row, so the two stay
                    // in agreement.
                    ContextPopup.showIconPickDialog(this){
                        a.eon.put("图标",it)
                        a.setVValue("图标",it)
                    }
                }
                a.addSeekbarKeyed("图标大小",8,50,16)
            }
            //按钮内间距
            arrayOf("左","上","右","下").forEach {
                a.addSeekbarKeyed("${it}间距",0,30,0)
            }
            AttrPanelBuilder.addDivider(a)
            //上滑菜单
            val moduleView = a.addValueView("上滑展示模块",eon.str("上滑",""))
            moduleView.setOnClickListener {
                showModuleChooser(moduleView,a,eon,"上滑")
            }
            AttrPanelBuilder.addDivider(a)
            //功能
            if(c.getChildAt(position) !is QvNavSearch){
                a.addSelectView("点击","被点击操作")
                AttrPanelBuilder.addDivider(a)
            }



            a.addSelectView("长按","被长按时操作")


        }
    }

    fun onItemLongClick(position: Int,view: View) {
        DiaUtils.showRadioMiniAt(view,{ it ->
            if(it == 0){
                if(position > 0) {
                    val view = vsFrame.getChildAt(position)
                    vsFrame.removeViewAt(position)
                    vsFrame.addView(view, position - 1)
                    // The view is moved first and tags are rebuilt from the new child order; then
                    // the data entry is moved the same way.
                    refreshTags()
                    val eon = itemdata[position]
                    itemdata.removeAt(position)
                    itemdata.add(position - 1, eon)
                }
            }else if(it == 1){
                if(position < itemdata.size - 1){
                    val view = vsFrame.getChildAt(position)
                    vsFrame.removeViewAt(position)
                    vsFrame.addView(view,position + 1)
                    refreshTags()
                    val eon = itemdata[position]
                    itemdata.removeAt(position)
                    itemdata.add(position + 1,eon)
                }
            }else if(it == 2){
                DiaUtils.showConfirmDialog("删除确认"){
                    if(it == 0){
                        // The data entry and the view are removed at the same index, so the two
                        // lists stay aligned.
                        itemdata.removeAt(position)
                        vsFrame.removeViewAt(position)
                        refreshTags()
                        // Keeps the selection on the same item: deleting the open item closes the
                        // panel, and deleting an earlier one shifts the index down, for example
                        // from 3 to 2 when item 1 is removed.
                        if(curSelPositoin == position){
                            frameData.visibility = View.GONE
                            curSelPositoin = -1
                        }else if(curSelPositoin > position){
                            curSelPositoin--
                        }
                    }
                }
            }
        },"上移","下移","删除")
    }

    fun reBtnView(position: Int,eon: EON){
        val nview = vsFrame[position]
        // Returns without doing anything when the child at this index is not a button, so a
        // mismatched index never redraws the wrong kind of view.
        if(nview !is QvNavBtn){
            return
        }
        try{
            nview.bindData(eon){
                // Relative paths in the entry are resolved to full paths through the popup
                // listener.
                listener.getFullPath(it)
            }
            nview.requestLayout()
        }catch (e: Exception){
            e.printStackTrace()
            // Binding failures are shown to the user as a dialog instead of being thrown.
            DiaUtils.showText("error0:\n$e")
        }

    }

    fun reSearchView(position: Int,eon: EON){
        val nview = vsFrame[position]
        if(nview !is QvNavSearch){
            return
        }
        try {
            nview.applyConfig(eon)
            nview.requestLayout()
        }catch (e: Exception){
            e.printStackTrace()
            DiaUtils.showText("error2 :\n"+e)
        }

    }

    fun refreshTags(){
        val p = vsFrame
        var i = 0
        p.children.forEach {
            // Writes each child's current index as its tag, so click handlers map back to the
            // right itemdata entry.
            it.setTag(R.id.TAG,i++)
        }
    }

    fun setLeft2RightPadding(dp: Int){
        vsFrame.setPadding(DpUtils.dp2px(dp), 0,DpUtils.dp2px(dp),0)
    }

    fun setNavHeight(dpHeight: Int){
        val c = vsFrame
        // Values above 1 are dp, shrunk by the share of screen height that a 40dp bar takes; for
        // example, at 3x density with a 2400px screen, 50dp gives 150 - 150 * 120/2400 = 142px.
        if(dpHeight > 1){
            val navHeight = DpUtils.dp2pxFloat(40f)
            val height = navHeight / AppData.screenHeight
            c.layoutParams.height = (DpUtils.dp2px(dpHeight) - DpUtils.dp2px(dpHeight) * height).toInt()
        }else if(dpHeight < -2){
            c.layoutParams.height = 0
        }else {
            // Values from -2 to 1 are used as raw pixel values, so -1 and -2 act as MATCH_PARENT
            // and WRAP_CONTENT; values below -2 collapse the strip to 0.
            c.layoutParams.height = dpHeight
        }
        c.requestLayout()

    }

    companion object {

        private fun showModuleChooser(view: View,a: MkSetupFactory, eon: EON,key: String){
            DiaUtils.showRadioMiniStrings(DimenUtils.getViewX(view), DimenUtils.getViewY(view), {
                if (it == 0) {
                    a.listener.selectModule({
                        var type = ""
                        try {
                            // Reads the chosen module file and parses it as EON; if reading or
                            // parsing fails, type stays empty and the module is rejected below.
                            type = EON(FileIOUtils.readFile2String(a.listener.getFullPath(it)))
                                    .getStr("类型") ?: ""
                        }catch (e: Exception){
                            e.printStackTrace()
                        }
                        // Only modules whose 类型 is 手势导航 are accepted; any other choice clears both
                        // the shown value and the stored key.
                        if(type != "手势导航"){
                            DiaUtils.showText("暂仅支持模块类型为手势导航的模块")
                            view.findViewById<TextView>(R.id.value).text = ""
                            eon.put(key,null)
                        }else {
                            view.findViewById<TextView>(R.id.value).text = it
                            eon.put(key, StrNode(it))
                        }
                        a.notifyUpdate()
                        a.notifyUpdate()
                    },DimenUtils.getViewX(view),DimenUtils.getViewY(view),"")
                }else if(it == 1){
                    // The second option, 不设定, clears the stored module and tells the panel to
                    // update.
                    view.findViewById<TextView>(R.id.value).text = ""
                    eon.put(key,null)
                    a.notifyUpdate()
                }
            },"选择模块","不设定")
        }

        const val DEFAULT_POSITION = 0
        private fun showAddDialog(c: View, l: QrNavLayout) {
            DiaUtils.showRadioMiniStrings(ViewPositions.getX(c).toFloat(), ViewPositions.getY(c).toFloat(),{ index ->
                if(index == 0) {
                    val eon = EON()
                    // New buttons start with weight 1, icon size 10 and the img:caidan icon.
                    eon.put("权重",1)
                    eon.put("图标大小",10)
                    eon.put("图标","img:caidan")
                    l.addButton(eon)
                }else if(index == 1){
                    val eon = EON()
                    // New search boxes start with weight 3, so they take three times the space of
                    // a default button.
                    eon.put("权重",3)
                    eon.put("字体大小",15)
                    eon.put("文本对齐","左")
                    l.addSearch(eon)
                }else if(index == 2){
                    Widget.showListSelector(ViewPositions.getX(c).toFloat(),ViewPositions.getY(c).toFloat()){
                        val eon = EON()
                        eon.put("图标",it.img)
                        val d = it.getData("点击")
                        // The picked app function's click data is stored only when it is a String,
                        // wrapped as an E3Node; otherwise the button gets just the icon.
                        if(d != null && d is String){
                            eon.put("点击",E3Node(d))
                        }
                        l.addButton(eon)
                    }
                }
            },App.getStr(R.string.按钮), App.getStr(R.string.搜索框), App.getStr(R.string.应用功能))
        }
    }
}
