/*
 * Builds a scrolling panel from the module config. onInit stores the page settings as the "界面"
 * variable and runs any "界面操作" entries. It then calls initPage, which picks a horizontal, nested
 * vertical or unwrapped layout and fills an inner container with the child views named in "视图".
 * onInit must run before onLoad, because onLoad walks the children of the container that initPage
 * assigns. Depending on isLoadCompleteData2LoadView, child modules get onInit either as they are
 * added or after load delivers its result, and each child's onLoad gets the same progress
 * callback.
 */
package cn.obsavan.extend.studio.mk._layout.gundong

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children
import androidx.core.widget.NestedScrollView

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.MethodTag
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.eon.eonobj.EonStrObj
import cn.obsavan.apps.extend.mk.MKDataHolder
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk.NoOpResultListener
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.apps.extend.widgets.EvConfig
import cn.obsavan.extend.item.NetItem
import cn.obsavan.utils.dp

import com.tugoubutu.liulanqi.R

import okhttp3.Headers

@SuppressLint("ViewConstructor")
class QvGunMianban(context: Context, override val mkv: MKDataHolder): LinearLayout(context), MKV {

    /**
     * Holds the child views and is assigned only by initPage. It is this panel itself when a
     * vertical page sits inside a scrolling parent.
     */
    lateinit var mRoot: LinearLayout

    /**
     * The scroll state passed to each child's onInit. onInit copies it from the parent, and
     * initPage sets it to true for vertical pages.
     */
    var pageIsScroll = false
    override var ev = EvConfig()

    /**
     * Chooses when children run onInit: true defers it to onLoad's result, and false runs it in
     * initPage as each child is added.
     */
    var isLoadCompleteData2LoadView:Boolean = true

    override fun onAddView(view: View) {

    }

    override fun onInitView(eon: EONObject?) {

    }

    lateinit var scrollView: ViewGroup

    override fun onInit(superIsScroll: Boolean) {
        pageIsScroll = superIsScroll

        // The page config is stored as the "界面" variable even when "属性" is missing, so
        // initPage can read it back. An absent "属性" gives an empty object.
        mkv.data.putVariable("界面", mkv.config.getEONObj("属性") ?: EONObject())
        // Skipped when the config has no "界面操作" array. It runs before initPage builds the layout.
        mkv.config.getArrayObj("界面操作")?.let { startParser2(mkv.data, it, NoOpResultListener()) }
        initPage(superIsScroll)
        //需要重新布局
        invalidate()
        刷新视图()
    }

    override fun onLoad(b: ((Int) -> Unit)?) {
        // Reports 55 before loading starts; children later report progress through the same
        // callback.
        b?.invoke(55)
        load(object: MKV.ParseCallback {
            override fun onResult(eon: EONObject, s: Headers?, item: NetItem?) {
                // Only children that implement MKV are handled here; plain views added by initPage
                // are left as they are.
                for (view in mRoot.children) {
                    if (view is MKV) {
                        // With the flag set (the default), children run onInit here, on the main
                        // thread, before their onLoad. With it cleared, initPage has already run
                        // onInit on the main thread as each child was added.
                        if (isLoadCompleteData2LoadView) {
                            App.runWhenReady {
                                view.onInit(pageIsScroll)
                                App.runOnFixedThread { view.onLoad(b) }
                            }
                        } else {
                            view.onLoad(b)
                            // Reports 100 once for each MKV child, right after its onLoad call.
                            b?.invoke(100)
                        }
                    }
                }
            }
        })
    }

    private fun initPage(superIsScroll: Boolean) {
        // A missing or non-object "界面" value puts an error text directly into this panel instead
        // of building a container.
        val eon = mkv.data.getValue("界面") as? EONObject
        if(eon == null) {
            val msg = App.getString(R.string.无效的页面配置)
            val tv = View.inflate(context, R.layout.f_error, null) as TextView
            tv.text = msg
            addView(tv)
        } else {
            // Any direction other than "水平", including an absent one, builds a vertical page.
            val dir = eon.getStr("方向") ?: "垂直"
            if (dir == "水平") {
                scrollView = HorizontalScrollView(context).also{
                    mRoot = LinearLayout(context)
                    mRoot.orientation = HORIZONTAL
                    it.addView(mRoot, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT)
                    addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }
            } else {
                pageIsScroll = true
                // When superIsScroll is true, no NestedScrollView is added and the children go
                // straight into this panel.
                if (!superIsScroll) {
                    scrollView = NestedScrollView(context).also {
                        mRoot = LinearLayout(context)
                        it.addView(
                            mRoot,
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT
                        )
                        it.isNestedScrollingEnabled = true
                        addView(
                            it,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    }
                } else {
                    mRoot = this
                }
                mRoot.orientation = VERTICAL
            }
            //设置内间距
            val b = eon.getInt("内距")
            // Padding applies only for a positive "内距": 8 becomes 8.dp on all four sides, while 0,
            // a negative value or an absent value leaves the padding unchanged.
            if (b!=null && b > 0) {
                val x = b.dp
                mRoot.setPadding(x, x, x, x)
            }
        }

        // The "视图" list is read from the module config, not from the "界面" object.
        val viewArr = mkv.config.getArrayObj("视图")
        if (viewArr == null) {
            val msg = App.getString(R.string.未定义子视图)
            val tv = View.inflate(context, R.layout.f_error, null) as TextView
            tv.text = msg
            mRoot.addView(tv)
            return
        }

        for (value in viewArr.datas) {
            //非字符串跳过
            val viewName = (value as? EonStrObj)?.value ?: value as? String ?: continue
            //跳过以#开头的项
            if (viewName.startsWith("#")) continue

            // Names are resolved against the shared module data, and results that are not Views
            // are dropped.
            val childObj = QvUtils.createView(context, viewName,mkv.data)
            if(childObj !is View) continue
            mRoot.addView(childObj)
            if(!isLoadCompleteData2LoadView) {
                if (childObj is MKV) childObj.onInit(pageIsScroll)
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onBack(): Boolean {
        return super.onBack()
    }

    override fun onKill() {
        super.onKill()
    }

    override fun v(): View {
        return this
    }

    @MethodTag
    override fun 刷新视图() {
        // Also called at the end of onInit, after the layout has been built.
        upViewData(true)
    }

    override val record: EONObject? = null

    override fun ininRecord(eon: EONObject?) {

    }

    override val typeName: String
        get() = "滚动面板模块"
}
