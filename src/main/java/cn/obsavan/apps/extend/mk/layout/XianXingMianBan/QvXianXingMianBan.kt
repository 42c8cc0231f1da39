/*
 * Builds a linear panel from an MKV configuration. onInit reads the page settings to choose a
 * horizontal or vertical layout and the padding. It then creates each configured child through
 * QvUtils, adds it, and applies colour, size, weight, padding and margins, either through E3V's
 * set2 or directly on an MKV child's layout params. onLoad reports load progress: 55 at the start,
 * then the other 45 split evenly across the children once load calls back. pageIsScroll, set in
 * onInit, is passed to every MKV child, and parseQuad with parseDp turns comma-separated spacing
 * text into pixels.
 */
package cn.obsavan.apps.extend.mk.layout.XianXingMianBan

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.ev.E3V
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.mk.MKDataHolder
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.extend.item.NetItem
import cn.obsavan.utils.dp
import com.tugoubutu.liulanqi.R
import cn.obsavan.apps.extend.widgets.EvConfig
import okhttp3.Headers
import cn.obsavan.utils.ViewUtils

@SuppressLint("ViewConstructor")
class QvXianXingMianBan(context: Context, override val mkv: MKDataHolder) : LinearLayout(context), MKV {

    val time = System.currentTimeMillis()

    /**
     * 页面可否滚动
     */
    var pageIsScroll = false

    var downX = 0f
    var downY = 0f

    override fun ininRecord(record: EONObject?) {
    }

    override val record: EONObject? = null
    override val typeName: String get() = "线性面板"
    override fun v(): View = this
    override fun onAddView(v: View) {}
    override fun onInitView(obj: EONObject?) {}

    override var ev: EvConfig = EvConfig()

    /**
     * Kept so onInit can report 100 at once when no child views are defined; it stays null until
     * onLoad has run.
     */
    var pageProgressCallback: ((Int) -> Unit)? = null

    override fun onLoad(callback: ((Int) -> Unit)?) {
        pageProgressCallback = callback
        // Loading reports 55 up front, and the remaining 45 is shared out among the children as
        // each one finishes.
        callback?.invoke(55)

        load(object : MKV.ParseCallback {
            override fun onResult(result: EONObject, response: Headers?, item: NetItem?) {
                // num is shared by every child's callback, so it counts finished children in
                // whatever order they report.
                var num = 0
                // With no children there is nothing to wait for, so progress goes straight to 100.
                if (childCount == 0) {
                    callback?.invoke(100)
                    return
                }
                this@QvXianXingMianBan.children.forEach {
                    if (it is MKV) {
                        // An MKV child counts only once its own load reports 100. With 4 children,
                        // the first to finish reports 55 + 11 = 66.
                        it.onLoad { nlp ->
                            if (nlp == 100) {
                                ++num
                                val nlpr = (num.toFloat() / childCount.toFloat() * 45).toInt()
                                callback?.invoke(55 + nlpr)
                            }
                        }
                    } else {
                        // Non-MKV children, such as the error TextViews from onInit, count as done
                        // at once; with 3 such children progress goes 70, 85, 100.
                        ++num
                        val nlpr = (num.toFloat() / childCount.toFloat() * 45).toInt()
                        callback?.invoke(55 + nlpr)
                    }
                }
            }
        })
    }

    override fun onInit(scroll: Boolean) {
        pageIsScroll = scroll
        // The "属性" object is stored in data as "界面" before the "界面操作" steps run. Orientation and
        // padding below are then read back from mkv.data, not from config.
        mkv.config.getEONObj("属性")?.let {
            mkv.data.putVariable("界面", it)
        }
        mkv.config.getArrayObj("界面操作")?.let {
            startParser2(mkv.data, it, noop())
        }
        val dataPage = mkv.data.getValue("界面")
        if (dataPage is EONObject) {
            // A missing "方向" means horizontal, and any value other than "水平" gives vertical.
            val dirStr = dataPage.getStr("方向")?:"水平"
            if (dirStr == "水平") {
                orientation = HORIZONTAL
            }else {
                orientation = VERTICAL
            }
            val inner=dataPage.getInt("内距")
            // Padding is applied only for a positive value, in dp on all four sides; 6 becomes
            // 6.dp on every side.
            if(inner!=null&&inner>0){
                val iv=inner.dp
                setPadding(iv,iv,iv,iv)
            }
        } else {
            val error = App.getResString(R.string.无效的页面配置)
            addView((inflate(context, R.layout.f_error, null) as TextView).apply {
                text = error
            })
        }

        val dataViews = mkv.config.getArrayObj("视图")
        // Without a "视图" array only the error text is shown and progress is set to 100, and
        // invalidate and upViewData are not reached.
        if (dataViews == null) {
            val error = App.getResString(R.string.未定义子视图)
            addView((inflate(context, R.layout.f_error, null) as TextView).apply {
                text = error
            })
            pageProgressCallback?.invoke(100)
            return
        }

        dataViews.datas.forEach {
            if (it is EONObject) {

                val quote = it.getStr("引用")
                // 以 # 开头的引用不经 QvUtils 解析。
                val childView: View? = if (quote != null && !quote.startsWith("#")) {
                    QvUtils.createView(
                        context,
                        quote,
                        mkv.data
                    ) as View?
                } else {
                    null
                }
                // A quote that is missing, starts with "#", or for which createView returns null
                // adds nothing.
                if (childView != null) {
                    addView(childView)
                    // E3V children take the raw values through set2. The branches are exclusive,
                    // so they get no onInit and none of the layout-param handling below.
                    if(childView is E3V){
                        childView.set2("背景", it.getStr("底色"))
                        childView.set2("高度", it.getInt("高"))
                        childView.set2("宽度", it.getInt("宽"))
                        childView.set2("权重", it.getInt("权重"))
                        childView.set2("内距", it.getInt("内距"))
                        childView.set2("外距", it.getInt("外距"))
                        childView.set2("权重", it.getInt("权重"))
                    } else if (childView !is MKV) {
                        // Views that are neither E3V nor MKV keep their default layout params, and
                        // the loop moves on to the next entry.
                        return@forEach
                    } else {
                        if (childView is MKV) {
                            // onInit runs after addView, so the child is already attached to this
                            // panel while it builds itself.
                            childView.onInit(pageIsScroll)
                        }

                        // A colour string that Color.parseColor rejects throws here and leaves the
                        // background unchanged.
                        try {
                            it.getStr("底色")?.let{ node->
                                childView.setBackgroundColor(Color.parseColor(node))
                            }
                        } catch (e: Exception) {
                        }
                        // addView has already attached the child to this LinearLayout, so its
                        // params are LinearLayout.LayoutParams and are edited in place.
                        val tV = childView.layoutParams as LayoutParams

                        // Positive sizes are in dp, while zero and negatives are kept as given, so
                        // -1 and -2 act as MATCH_PARENT and WRAP_CONTENT.
                        it.getInt("宽")?.let { wStr ->
                            tV.width = if (wStr > 0) wStr.dp else wStr
                        }

                        it.getInt("高")?.let { hStr ->
                            tV.height = if (hStr > 0) hStr.dp else hStr
                        }

                        // A weight overrides the size along the orientation set earlier from "方向".
                        // In a horizontal panel, weight 2 sets the width to 1 px and the weight to
                        // 2f, so free width is shared by weight.
                        it.getInt("权重")?.let { hStr ->
                            if(orientation==VERTICAL){
                                tV.height=1
                            }else{
                                tV.width=1
                            }
                            tV.weight = hStr.toFloat()
                        }
                        // 内间距：|1,2,3,4|
                        it.getStr("内距")?.let { str ->
                            val item = parseQuad(str)
                            childView.setPadding(item[0],item[1],item[2],item[3])
                        }

                        // "外距" follows the same parseQuad rules as "内距", in left, top, right,
                        // bottom order.
                        it.getStr("外距")?.let { str ->
                            val item = parseQuad(str)
                            tV.setMargins(item[0],item[1],item[2],item[3])
                        }
                    }
                }
            }
        }
        // Reached only after every configured entry has been processed and its child added.
        invalidate()
        upViewData(true)
    }

    /**
     * Returns four values in left, top, right, bottom order. One value fills all four and two
     * repeat as a pair, so "4,8" gives 4dp, 8dp, 4dp, 8dp, while three parts or more than four
     * give all zeros.
     */
    fun parseQuad(s: String): ArrayList<Int> {
        val result = ArrayList<Int>()
        repeat(4) { result.add(0) }
        val arr = s.split(",")
        when (arr.size) {
            1 -> {
                result[0] = parseDp(s)
                result[1] = result[0]
                result[2] = result[0]
                result[3] = result[0]
            }

            2 -> {
                result[0] = parseDp(arr[0])
                result[1] = parseDp(arr[1])
                result[2] = result[0]
                result[3] = result[1]
            }

            4 -> {
                result[0] = parseDp(arr[0])
                result[1] = parseDp(arr[1])
                result[2] = parseDp(arr[2])
                result[3] = parseDp(arr[3])
            }
        }
        return result
    }

    /**
     * For example, "10" becomes 10.dp, "-5" stays -5 and "0" gives 0.
     */
    fun parseDp(s: String?): Int {
        if (s.isNullOrEmpty()) return 0
        // Text that is no integer, such as "8dp", counts as 0.
        val v = s.trim().toIntOrNull() ?: return 0
        // 正数按 dp 换算，负数原样返回
        return if (v != 0 && v >= 0) v.dp else if (v < 0 || s.startsWith("px")) v else 0
    }

    /**
     * An empty callback passed to startParser2 in onInit, so nothing is done with the results of
     * the "界面操作" steps here.
     */
    class noop : MKV.ParseCallback {
        override fun onResult(result: EONObject, response: Headers?, item: NetItem?) {
        }
    }
}
