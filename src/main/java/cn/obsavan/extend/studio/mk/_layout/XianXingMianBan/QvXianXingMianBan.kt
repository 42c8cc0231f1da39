/*
 * A LinearLayout page module that builds its children from the "视图" array in its module data and
 * reports load progress from 55 up to 100. onInit stores the scroll flag, onInitView sets
 * orientation, padding or an error view, and onLoad starts loading. When load completes the first
 * time, the children are built off the main thread and the callback runs again. That second pass
 * starts each MKV child's own onLoad and adds up their progress. Child views are created and sized
 * on the main thread.
 */
package cn.obsavan.extend.studio.mk._layout.XianXingMianBan

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.compose.material.k2_2

import cn.obsavan.apps.App
import cn.obsavan.extend.KZUtils
import cn.obsavan.extend.item.NetItem
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.MkContext
import cn.obsavan.utils.DpUtils
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian_view.JianView

import com.tugoubutu.liulanqi.R

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.Headers

/**
 * 说明：线性面板
 */

@SuppressLint("ViewConstructor")
class QvXianXingMianBan(context: Context, override val mkv: MkContext) : LinearLayout(context), MKV {
    /**
     * Passed to the onInit of every MKV child that addView creates.
     */
    var pageIsScroll = false


    /**
     * Set by loadView so that the second run of complete counts progress instead of building the
     * children again.
     */
    var isLoadChildView = false
    val time = System.currentTimeMillis()

    override var ev = JianViewObjectData()

    override fun getTypeName(): String {
        return "线性面板模块"
    }

    /**
     * Kept so that loadView can report 100 when no child array is defined.
     */
    var pageProgressCallback :((Int) -> Unit)? = null
    override fun onLoad(progressCallback: ((Int) -> Unit)?) {
        pageProgressCallback = progressCallback
        // 55 marks this panel as started; the children fill the range above it.
        progressCallback?.invoke(55)
        load(object :MKV.LoadCallback{
            override fun complete(result: EON, headers: Headers?, codeNetItem: NetItem?) {
                if(!isLoadChildView){
                    GlobalScope.launch {
                        val arr= this@QvXianXingMianBan.mkv.data.getArrayObj("视图")
                        loadView(arr)
                        // 子视图加载完成后再走一次，通知子视图加载
                        complete(result, headers, codeNetItem)
                    }
                    return
                }
                // Children fill 55 to 100: progress is 55 + done/childCount × 45. One of four
                // children finished reports 55 + 11 = 66. Children that are not MKV count as
                // finished at once.
                var completeSize = 0
                if (childCount == 0) {
                    progressCallback?.invoke(100)
                    return
                }
                for (i in 0 until childCount) {
                    // Only the path that defines an MKV child counts it at 100, so the total
                    // reaches 100 only when all children are done.
                    val child = getChildAt(i) ?: throw IndexOutOfBoundsException()
                    if(child is MKV){
                        child.onLoad {
                            if (it == 100) {
                                completeSize++
                                progressCallback?.invoke((completeSize / childCount.toFloat() * 45).toInt() + 55)
                            }
                        }
                    }else{
                        completeSize++
                        progressCallback?.invoke((completeSize / childCount.toFloat() * 45).toInt() + 55)
                    }
                }
            }
        })
    }



    override suspend fun onInit(isScroll: Boolean) {
        pageIsScroll = isScroll
        super<MKV>.onInit(isScroll)
    }


    override suspend fun onInitView(viewAttr: EON?, superIsScroll: Boolean) {
        // Orientation defaults to horizontal. Any "方向" value other than "水平" makes it vertical.
        withContext(Dispatchers.Main) {
            this@QvXianXingMianBan.orientation = LinearLayout.HORIZONTAL
            viewAttr?.also { attr->
                val dir = attr.getStr("方向") ?: "水平"
                if (dir == "水平") this@QvXianXingMianBan.orientation = LinearLayout.HORIZONTAL else this@QvXianXingMianBan.orientation = LinearLayout.VERTICAL
                val m = attr.getInt("内距")
                // A positive "内距" is treated as dp and applied equally to all four sides; zero,
                // negative or missing leaves the padding unchanged.
                if(m != null && m > 0){
                    val e = DpUtils.dp2px(m)
                    setPadding(e,e,e,e)
                }

            }?:let {
                // also returns the non-null attr, so this branch runs only when viewAttr is null.
                val error = App.getString(R.string.无效的页面配置)
                val tv = View.inflate(context, R.layout.f_error, null) as TextView
                tv.text=error
                addView(tv)
            }
        }

    }

    override fun onInitView(eon: EON?) {
    }

    override fun onAddView(view: View) {
    }

    suspend fun loadView(arr:ARRNode?) {

        isLoadChildView = true
        if(arr == null){
            withContext(Dispatchers.Main) {
                val error = App.getString(R.string.未定义子视图)
                val tv = View.inflate(context, R.layout.f_error, null) as TextView
                tv.text=error
                addView(tv)
            }
            // With no children there is no second counting pass, so 100 is reported here.
            pageProgressCallback?.invoke(100)
            return
        }
        withContext(Dispatchers.Main) {
            ARR(arr).forEach {
                // Entries that are not EON objects are skipped without notice.
                if (it is EON) addView(it)
            }
        }


    }

    @JianFun
    override fun 刷新视图(): Boolean {
        刷新视图(true)
        return true
    }

    override fun getRecord(): EON? {
        return null
    }

    override fun ininRecord(eon: EON?) {
    }

    fun getPx(value: String?): Int {
        // Null, empty or non-numeric text gives 0. Positive numbers are dp, so "8" becomes
        // dp2px(8). Negative numbers such as -1 are returned unchanged.
        if (value.isNullOrEmpty()) return 0
        val px = value.trim().toIntOrNull() ?: return 0
        if (px == 0 && !value.startsWith("px")) return 0
        return if (px > 0) DpUtils.dp2px(px) else px
    }

    /**
     * 解析 1、2 或 4 个以逗号分隔的值，返回 [左, 上, 右, 下]
     */
    fun getMargin(it: String): ArrayList<Int> {
        val list = ArrayList<Int>()
        for (i in 0 until 4) list.add(0)
        // Parts are passed to getPx untrimmed, and getPx trims them. Any count other than 1, 2 or
        // 4, such as "1,2,3", leaves all four sides at 0.
        val parts = it.split(",")
        when (parts.size) {
            1 -> {
                list[0] = getPx(it)
                list[1] = list[0]
                list[2] = list[0]
                list[3] = list[0]
            }
            // "8,4" gives [8dp, 4dp, 8dp, 4dp] in px: left and right take the first value, top and
            // bottom take the second.
            2 -> {
                list[0] = getPx(parts[0])
                list[1] = getPx(parts[1])
                list[2] = list[0]
                list[3] = list[1]
            }
            4 -> {
                list[0] = getPx(parts[0])
                list[1] = getPx(parts[1])
                list[2] = getPx(parts[2])
                list[3] = getPx(parts[3])
            }
        }
        return list
    }

    suspend fun addView(eon:EON) {
        var view :View?=null
        withContext(Dispatchers.Main) {
            // Only a "引用" that does not start with "#" produces a view. Without one, the entry
            // adds nothing.
            eon.getStr("引用")?.also { cite->
                if(!cite.startsWith("#")) {
                    val jianView = KZUtils.loadJianView(context, cite, this@QvXianXingMianBan.mkv.jianRunLei)
                    if (jianView != null) view = jianView as View
                }
            }

            val v = view
            if(v == null)return@withContext


            // A child wraps along the panel's axis and fills across it. In horizontal mode that
            // means width -2 and height -1.
            if(this@QvXianXingMianBan.orientation == HORIZONTAL)addView(v,-2,-1)
            else addView(v,-1,-2)

            if(v is MKV){
                // onInit runs after the child is attached, so its layoutParams exist for the cast
                // below.
                v.onInit(this@QvXianXingMianBan.pageIsScroll)

                eon.getStr("底色")?.also {
                    try {
                        v.setBackgroundColor(k2_2.o(it))
                    }catch (e:Exception){
                        // 颜色无效时忽略
                    }
                }
                (v.layoutParams as LinearLayout.LayoutParams).also { format ->
                    eon.getInt("宽")?.also {
                        // Positive sizes are dp. Zero or negative values such as -1 or -2 pass
                        // through as the raw LayoutParams constants.
                        format.width = if(it > 0) DpUtils.dp2px(it) else it
                    }
                    eon.getInt("高")?.also {
                        format.height = if(it > 0) DpUtils.dp2px(it) else it
                    }
                    // With a weight, the size along the orientation is set to 1 px so the weight
                    // decides how space is shared.
                    eon.getInt("权重")?.also { w->
                        if(orientation == VERTICAL) format.height = 1
                        else format.width = 1
                        format.weight = w.toFloat()
                    }
                    eon.getStr("内距")?.also {
                        val i = getMargin(it)
                        v.setPadding(i[0],i[1],i[2],i[3])
                    }
                    eon.getStr("外距")?.also {
                        val i = getMargin(it)
                        format.setMargins(i[0],i[1],i[2],i[3])
                    }
                }
            }else{
                // Any non-MKV view reaching here is cast to JianView and gets its attributes
                // through setPar as raw values, without dp conversion.
                val jianView = v as JianView
                eon.getStr("底色")?.also {
                    jianView.setPar("背景", it)
                }
                eon.getInt("高")?.also {
                    jianView.setPar("高度", it)
                }
                eon.getInt("宽")?.also {
                    jianView.setPar("宽度", it)
                }
                eon.getInt("权重")?.also { w->
                    jianView.setPar("权重", w)
                }

                // Here "内距" and "外距" are read as single integers, while MKV children parse them as
                // comma-separated strings.
                eon.getInt("内距")?.also {
                    jianView.setPar("内距", it)
                }
                eon.getInt("外距")?.also {
                    jianView.setPar("外距", it)
                }

            }
        }




    }

    var downX=0f
    var downY=0f

}
