/*
 * A DrawerLayout that builds its content view and its drawer view from the strings "主视图" and
 * "抽屉视图" in its attributes. The suspending onInitView must run first: it creates both views,
 * attaches them on the main thread and records the side and width percentage. onLoad then passes
 * loading on to the drawer view and opens the drawer. onMeasure sizes the drawer from
 * drawerWidthD.
 */
package cn.obsavan.extend.studio.mk._layout.drawer

import android.content.Context
import android.view.Gravity
import android.view.View

import androidx.drawerlayout.widget.DrawerLayout

import cn.obsavan.extend.KZUtils
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.MkContext
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian_view.JianView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MkvDrawer(context: Context, override val mkv: MkContext) : DrawerLayout(context) , MKV {
    override var ev: JianViewObjectData = JianViewObjectData()
    override val typeName: String
        get() = "抽屉布局"
    override val record: EON?
        get() = null

    private var drawerMenu: JianView? = null
    private var drawerMain: JianView? = null

    var isLeft:Boolean = true

    override suspend fun onInitView(viewAttr: EON?, superIsScroll: Boolean) {
        // With no attributes, neither view is created, so showDrawer later does nothing.
        if (viewAttr == null) return

        viewAttr.getStr("主视图")?.let {
            val v = KZUtils.createView(context,it,mkv.runLei)
            if(v != null) {
                // The string entry is replaced by the created view object.
                viewAttr.put("主视图",v)
                drawerMain = v
               // This function is suspending and may run off the main thread, so the view is
               // attached and set up on Main, as the drawer view is.
               withContext(Dispatchers.Main) {
                   addView(v as View)
                   (v as? MKV)?.onInit(false)
               }
            }
        }
        viewAttr.getStr("抽屉视图")?.let {
            val v = KZUtils.createView(context,it,mkv.runLei)
            if(v != null) {
                viewAttr.put("抽屉视图",v)
                drawerMenu = v
                withContext(Dispatchers.Main) {
                    addView(v as View)
                    (v as? MKV)?.onInit(false)
                    val str = viewAttr.getStr("显示位置")
                    // Any value other than "右", including a missing one, puts the drawer on the
                    // left.
                    isLeft = str != "右"

                    // Setting a gravity here is what makes DrawerLayout treat this child as the
                    // drawer rather than as the content.
                    val par = (v as View).layoutParams as DrawerLayout.LayoutParams
                    par.gravity = if(isLeft) Gravity.LEFT else Gravity.RIGHT
                    // This is a percentage of the layout width, applied in onMeasure.
                    viewAttr.getInt("抽屉宽度")?.let { i ->
                        drawerWidthD = i
                    }
                }

            }
        }
    }

    override fun onInitView(it: EON?) {
    }

    override fun ininRecord(eon: EON?) {
    }

    // 抽屉宽度，占总宽度的百分比
    private var drawerWidthD = 45

    /**
     * Calls the Boolean overload with true and always reports true.
     */
    @JianFun
    override fun 刷新视图(): Boolean {
        刷新视图(true)
        return true
    }

    override fun onAddView(view: View) {

    }

    override fun onLoad(callback: ((Int) -> Unit)?) {
        super.onLoad(callback)
        val menu = drawerMenu
        if (menu is MKV) {
            menu.onLoad(callback)
            // The drawer is opened only if no drawer is already open.
            if(!isOpen) {
                showDrawer()
            }
        }
    }



    fun showDrawer() {
        // Both views must exist, or the toggle does nothing.
        if(drawerMenu == null || drawerMain == null) return
        val grav = if(isLeft) Gravity.LEFT else Gravity.RIGHT
        if (isOpen) closeDrawer(grav) else openDrawer(grav)
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 获取真实宽度
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        // Widths of 100 or less leave the drawer width unchanged. For example, a width of 1000 at
        // 45 gives 1000 * 45 / 100 = 450 px.
        if(width>100) {
            val px = width * drawerWidthD/100

            val menu = drawerMenu
            if (menu is View) {
                (menu as View).layoutParams.width = px
            }
        }


    }

}
