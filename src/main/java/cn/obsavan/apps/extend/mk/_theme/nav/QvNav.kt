/*
 * Builds a horizontal navigation bar from the module's config. inin reads the "属性" object for
 * height and side padding, then walks the "数据" array and adds one button or search box per entry.
 * An entry that also has an "上滑" string gets a view from QvUtils.createEv, which goes to the
 * caller's callback with the new child if it is a QvTouchNav. frameHeight, set by inin and
 * upHeight, fixes the measured height. up passes page colors to children that are NavUpListeners
 * while holding the write lock.
 */
package cn.obsavan.apps.extend.mk._theme.nav

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.core.view.children

import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.eon.eonobj.EonK2V
import cn.obsavan.apps.extend.widgets.EvConfig
import cn.obsavan.apps.extend.mk.MKDataHolder
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk._theme.touchNav.QvTouchNav
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.page.idia.DvAdBlockRecord
import cn.obsavan.theme.app.Page
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.ViewUtils

import java.util.concurrent.locks.ReentrantReadWriteLock

@SuppressLint("ViewConstructor")
public class QvNav(context: Context, public override val mkv: MKDataHolder) :
    LinearLayout(context), MKV, NavUpListener {

    public override var ev: EvConfig = EvConfig()


    /**
     * Stays at 50dp until inin reads "高度" or upHeight copies the laid-out height.
     */
    public var frameHeight = DimenUtils.dp2px(50)

    public val TYPE_SEARCH = 1

    public var TYPE_BTN = 0
        private set

    /**
     * Only the write half of the read-write lock is kept, so every holder excludes every other.
     */
    public val lock = ReentrantReadWriteLock().writeLock()

    public fun inin(isInit: Boolean, callback: (QvTouchNav, View) -> Unit) {
        gravity = Gravity.CENTER_VERTICAL

        // If the "属性" object is missing, the method returns before sizing or adding anything, so
        // even the "数据" entries are skipped.
        val conf = mkv.config.getEONObj("属性") ?: return

        // A "高度" of 44 gives dp2px(44), and a missing key falls back to 50dp.
        frameHeight = DimenUtils.dp2px(conf.getInt("高度") ?: 50)
        // Before the bar is attached to a parent, layoutParams is null, and only onMeasure applies
        // frameHeight.
        if (layoutParams != null) {
            layoutParams.height = frameHeight
        }
        // Only left and right padding are set, and a missing key leaves the current padding
        // unchanged.
        val lpad = conf.getInt("两侧边距")?.let { DimenUtils.dp2px(it) }
        if (lpad != null)
            this.setPadding(lpad, 0, lpad, 0)

        val data = mkv.config.getArrayObj("数据") ?: return
        // Entries are added in array order, so they appear left to right in the horizontal layout.
        data.datas.forEach {

            var view:View? = null
            var upSlide:String? = null

            // An entry takes one of two shapes: an object whose "类型" value names its kind, or a
            // name-value pair whose name does. An unknown kind adds no child.
            if(it is EONObject){
                when(it["类型"]) {
                    "按钮" -> {
                        view = addBtn(it)
                    }
                    "搜索框" -> {
                        view = addSearch(it)
                    }
                }
                upSlide = it.getStr("上滑")

            }else if(it is EonK2V){
                val item = it.value
                if(item is EONObject){
                    when(it.name) {
                        "按钮" -> {
                            view = addBtn(item)
                        }
                        "搜索框" -> {
                            view = addSearch(item)
                        }
                    }
                    upSlide = item.getStr("上滑")
                }

            }

            // With no child added, any "上滑" value is ignored.
            if(view != null && upSlide != null){
                val tn = QvUtils.createEv(context,upSlide,mkv.data)
                if (tn is QvTouchNav) {
                    callback(tn,view)
                }
            }

        }
    }
    override fun onBack(): Boolean {
        return false
    }

    public override fun onInit(isInit: Boolean) {
        // The callback is empty, so views built from "上滑" are created and then dropped.
        inin(false){touchNavView: QvTouchNav, btnView: View ->

        }
    }

    public override fun onInitView(parent: EONObject?) {

    }

    public override val typeName: String
        get() = "导航栏模块"
    public override val record: EONObject?
        get() = null

    public override fun ininRecord(obj: EONObject?) {
    }
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The height is forced to frameHeight whatever the children ask for.
        setMeasuredDimension(widthMeasureSpec,frameHeight)
    }

    public override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }

    public override fun up(lp: Page, bgColor: Int, textColor: Int) {
        try {
            lock.lock()
            children.forEach {
                // Children that do not implement NavUpListener keep their colors.
                if (it is NavUpListener) {
                    it.up(lp, bgColor, textColor)
                }
            }
            setBackgroundColor(bgColor)
        } finally {
            lock.unlock()
        }
    }

    public fun addBtn(eon:EONObject): View {
        val item = QvNavBtn(context)
        // Width is wrap_content (-2) and height is match_parent (-1).
        addView(item, -2, -1)
        // The click action is read at click time, so values set later by bind still apply. It runs
        // at the view's on-screen X and Y.
        item.setOnClickListener {
            val bk = item.item.onClick ?: return@setOnClickListener
            runTask(bk,null,ViewUtils.getX(it).toFloat(),ViewUtils.getY(it).toFloat())
        }
        item.setOnLongClickListener {
            // Returning false when there is no action leaves the long press unhandled.
            val ck = item.item.onLongClick ?: return@setOnLongClickListener false
            runTask(ck,null,ViewUtils.getX(it).toFloat(),ViewUtils.getY(it).toFloat())
            true
        }
        // Every bound string passes through replaceVars on the module's data first.
        item.bind(eon) { mkv.data.replaceVars(it) }
        return item
    }

    public fun addSearch(eon:EONObject): View {
        val item = QvNavSearch(context)
        // A tap re-sends the current page to onProgressChanged. Nothing happens when there is no
        // current page.
        item.setOnClickListener {
            App.withFp {
                val page = it.currentPage ?: return@withFp
                it.onProgressChanged(page)
            }
        }
        item.ttAd.setOnClickListener(NavActionClickListener.ACTION_QV)
        addView(item)
        item.applyAttrs(eon)
        return item
    }

    public override fun setItemInfo(parentId: Long, parserFilePath: String) {
    }

    public override fun onAddView(view: View) {
    }

    public fun upHeight(pro: Float) {
        // Copies the current laid-out height, so frameHeight matches whatever size the bar already
        // has.
        frameHeight = height
        if (layoutParams != null) {
            layoutParams.height = frameHeight
        }
    }

    public override fun v(): View {
        return this
    }

    companion object {
        /** The search bar's ad count: the current web page's blocked-resource record. */
        @JvmStatic
        fun onAdBlockClicked(view: View) {
            App.withFp {
                val ap = it.currentPage ?: return@withFp
                // Only web pages open the dialog, and a null adblockList shows nothing.
                if (ap is WebPage) {
                    DvAdBlockRecord().apply {
                        resItems = ap.adblockList?.toMutableList() ?: return@withFp
                    }.show(ap.ctx.supportFragmentManager, null)
                }
            }
        }
    }
}
