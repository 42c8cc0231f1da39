/*
 * Lays out a drawer at runtime from a saved EON record. onInitView loads the drawer view and the
 * main view by the names stored in the record, adds each one as a child, and initialises it when
 * it is itself an MKV. The drawer child gets left or right gravity and a width percentage, which
 * onMeasure turns into pixels. The remaining MKV members do nothing or return fixed values.
 */
package cn.obsavan.apps.extend.mk._manban.drawer

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.widgets.EV
import cn.obsavan.apps.extend.widgets.EvConfig
import cn.obsavan.apps.extend.mk.MKDataHolder
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.toolutils.joinArgs

class MkvDrawer(context: Context, override val mkv: MKDataHolder): DrawerLayout(context), MKV {
    override var ev: EvConfig = EvConfig()

    override fun onInitView(obj: EONObject?) {
        // Nothing is added when the key is missing or loadView returns null.
        obj?.getStr("抽屉视图")?.let {
            QvUtils.loadView(context, it,mkv.data)?.let { view ->
                drawerMenu = view
                addView(view as View)
                (view as? MKV)?.onInit()

                // Any value other than 右, including a missing key, gives Gravity.LEFT. The cast
                // relies on addView above having given the child DrawerLayout.LayoutParams.
                val isRight = obj.getStr("显示位置") == "右"
                (view.layoutParams as LayoutParams).gravity = if(isRight) Gravity.RIGHT else Gravity.LEFT

                // Stays at 45 unless the record holds an integer.
                obj.getInt("抽屉宽度")?.let { drawerWidthD = it }
            }
        }
        obj?.getStr("主视图")?.let {
            QvUtils.loadView(context, it,mkv.data)?.let { view ->
                drawerMain = view
                addView(view as View)
                (view as? MKV)?.onInit()
            }
        }
    }
    /**
     * Percent of the measured width given to the drawer child.
     */
    private var drawerWidthD = 45
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        joinArgs("width", width)
        // Example: a 1080 px spec at 45 gives 1080*45/100 = 486 px, with integer division
        // truncating. The width is set after super.onMeasure has measured the children, so it only
        // takes effect on a later measure pass.
        if(width>100) {
            val width2 = width * drawerWidthD / 100
            val drawer = drawerMenu as? View

            if (drawer != null) {
                val lp = drawer.layoutParams
                lp.width = width2
            }
        }
    }

    override fun onAddView(view: View) {

    }

    private var drawerMain: EV?=null

    private var drawerMenu: EV?=null

    /**
     * The layout itself is the view handed to hosts.
     */
    override fun v(): View {
        return this
    }

    override val typeName: String
        get() = "抽屉布局"

    override fun setItemInfo(id: Long, parserFilePath: String) {

    }

    override val record: EONObject?
        get() = null

    override fun ininRecord(env: EONObject?) {

    }

    /**
     * Returning false leaves back handling to the caller, and an open drawer is not closed here.
     */
    override fun onBack(): Boolean {
        return false
    }
}
