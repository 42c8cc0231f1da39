/*
 * Edits a row of up to five touch-navigation slots, each backed by one EONObject in datas at the
 * same index. setStyle inflates the chosen slot layout into frameContent, pads datas, attaches
 * click and long-click listeners to the slot views, then binds the icons and clears any selection.
 * onSlotClick records the tapped slot in curSelect, highlights its icon and rebuilds the attribute
 * panel in frameAttr through SetupFactory. The listeners in that panel edit the selected slot's
 * data object, and a curSelect of -1 means no slot is selected.
 */
package cn.obsavan.apps.extend.mk._theme.touchNav

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ColorUtils

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.pages.TabPage
import cn.obsavan.apps.extend.kr.editor.EditorToggleClick
import cn.obsavan.apps.utils.Widget
import cn.obsavan.toolutils.view.setup.SetupFactory
import cn.obsavan.utils.DimenUtils

import com.tugoubutu.liulanqi.R

@SuppressLint("ViewConstructor")
class TouchNavView(context: Context, val listener: TabPage) : FrameLayout(context) {
    /**
     * Entry i backs slot view v{i+1}s and icon view v{i+1}, so the order must follow the slots.
     */
    val datas = ArrayList<EONObject>()

    var frameContent: FrameLayout

    var frameAttr: LinearLayout
    /**
     * resetSelection sets this to -1 when nothing is selected.
     */
    var curSelect = 0

    init {
        View.inflate(context, R.layout.kz_mk_touchnav_r_data, this)
        frameContent = findViewById(R.id.frameContent)
        frameAttr = findViewById(R.id.frameAttr)

    }

        /**
         * Hides the attribute panel, tints every ImageView among v1 to v5 white and hides its
         * v{i}x marker. Ids the current layout lacks are skipped.
         */
        fun resetSelection() {
            curSelect = -1
            frameAttr.visibility = GONE
            for (i in 1..5){
                val vxi = frameContent.findViewById<View>(context.resources.getIdentifier("v$i","id", context.packageName)) ?: continue
                if(vxi is ImageView) {
                    val mc = ColorUtils.getColor(android.R.color.white)
                    if (vxi is ImageView)vxi.imageTintList = ColorStateList.valueOf(mc)
                    else if(vxi is TextView)vxi.setTextColor(mc)
                    frameContent.findViewById<View>(context.resources.getIdentifier("v$i" + "x", "id", context.packageName))?.run { visibility = GONE }
                    vxi.requestLayout()
                }
            }
        }

    /**
     * Needs datas to hold an entry at index. The icon becomes a square whose side comes from
     * "图标大小" in dp, defaulting to 15, so a value of 20 gives width and height of dp2px(20).
     */
    fun bindIcon(index:Int){
        val vxi = findViewById<ImageView>(DimenUtils.getResId(context, "v${(index + 1)}", "id"))
        datas[index].getStr("图标")?.let { Widget.loadImage(context, vxi, it, true) }
        val sz = datas[index].int("图标大小",15)
        vxi.layoutParams.width = DimenUtils.dp2px(sz)
        vxi.layoutParams.height = DimenUtils.dp2px(sz)
        vxi.requestLayout()
    }

    /**
     * A default entry is appended whenever datas is shorter than the slot count, so bindIcon never
     * reads past its end.
     */
    fun bindSlots(){
        getAllBtn().forEachIndexed { index, it ->
            it.setTag(R.id.POSITION, index)
            if (datas.size < index + 1)datas.add(EONObject("{图标:\"img:qm\",操作:''}"))
            bindIcon(index)
        }
    }

    /**
     * Collects v1s to v5s in order and stops at the first one the layout lacks, so a layout with
     * three slots yields three views.
     */
    fun getAllBtn():List<View>{
        val rId = listOf(R.id.v1s,R.id.v2s,R.id.v3s,R.id.v4s,R.id.v5s)
        val result = ArrayList<View>()
        for (i in rId.indices) {
            val stubView = frameContent.findViewById<View>(rId[i]) ?: break
            result.add(stubView)
        }
        return result
    }

    /**
     * "R2", "A3", "A5" and "L2" pick their own layouts, and any other name falls back to the a1
     * layout.
     */
    fun setStyle(fn:String){
        frameContent.removeAllViews()
        val v = when(fn){
            "R2" -> inflate(context,R.layout.kz_mk_nav2_r2,null)
            "A3" -> inflate(context,R.layout.kz_mk_nav2_a3,null)
            "A5" -> inflate(context,R.layout.kz_mk_nav2_a5,null)
            "L2" -> inflate(context,R.layout.kz_mk_nav2_l2,null)
            else -> inflate(context,R.layout.kz_mk_nav2_a1,null)
        }
        frameContent.addView(v)
        val stubStringResources = getAllBtn()
        // Every slot of the layout needs a data entry
        while (datas.size <= stubStringResources.size)datas.add(EONObject("{图标:\"img:qm\",操作:''}"))
        stubStringResources.indices.forEach {
            stubStringResources[it].setTag(R.id.POSITION,it)
            stubStringResources[it].setOnClickListener(EditorToggleClick(this,5))
            stubStringResources[it].setOnLongClickListener(TouchNavLongClickListener(this,stubStringResources))
        }
        // Runs after the listeners are attached, so every slot has a data entry and an icon before
        // it can be tapped.
        bindSlots()
        // A selection made under the previous layout is cleared, because its index may not exist
        // in the new one.
        resetSelection()
    }

    companion object {
        fun onSlotClick(it: TouchNavView, v: View) {

            // Relies on the Int POSITION tag set in setStyle and bindSlots; a view without it
            // fails this cast.
            val i = v.getTag(R.id.POSITION) as Int
            // Tapping the selected slot again only clears the selection
            if(i == it.curSelect) {
                it.resetSelection()
                return
            }
            it.resetSelection()
            it.curSelect = i

            it.frameAttr.visibility = VISIBLE
            it.frameContent.requestLayout()
            // Slot index i maps to icon v{i+1}, so tag 0 tints v1 and shows v1x.
            val iconView = it.frameContent.findViewById<View>(it.context.resources.getIdentifier("v${i+1}", "id", it.context.packageName))
            if (iconView != null && iconView is ImageView) {
                val mc = ColorUtils.getColor(R.color.select)
                if (iconView is ImageView)iconView.imageTintList = ColorStateList.valueOf(mc)
                else if(iconView is TextView)iconView.setTextColor(mc)
                it.frameContent.findViewById<View>(it.context.resources.getIdentifier("v${i+1}" + "x", "id", it.context.packageName))?.run { visibility = VISIBLE }
            }
            // The panel is rebuilt from scratch so rows from the previously selected slot do not
            // pile up.
            it.frameAttr.removeAllViews()

            val obj = it.datas[i]
            val f = SetupFactory().apply { context = it.context; parent = it.frameAttr }
            f.addDivider()
            var p = obj.str("图标", "")
            val view = f.addClickValueItem("图标", p)
            view.setOnClickListener(TouchNavValueClickListener(it,p,obj,"图标",view,i))

            val sz = obj.int("图标大小", 15)
            // The value passed is sz - 5 and the listener is built with 5, so both use the same
            // offset of 5; the default of 15 is passed as 10.
            f.addSeekItem("图标大小", sz.toString(), sz - 5, 40,
                TouchNavSeekListener(5,obj,"图标大小",it,i)
            )

            f.addDivider()
            // The "操作" text is shown only when the stored value is an EonE3; anything else shows
            // as empty.
            p = obj.get("操作").let { o -> if (o is EonE3) o.value else "" }
            val _view = f.addPlainValueItem("选中操作", p)
            _view.setOnClickListener(TouchNavEditClickListener(obj,"操作",it,_view,i))

            return
        }
    }
}
