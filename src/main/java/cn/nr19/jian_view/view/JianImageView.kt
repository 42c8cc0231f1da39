/*
 * Wraps an AppCompatImageView as a JianView, so scripts can set its image, tint and scale mode
 * either through setPar tags or through the annotated 设置图片, 染色 and 设置样式 functions. Both paths
 * apply their changes inside ul and share the image field, which holds the last address passed to
 * JianViewUtils.loadImage and is read back by 图片. Tags other than the three handled here, and all
 * lifecycle, listener and getPar calls, fall through to the JianView defaults.
 */
package cn.nr19.jian_view.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.blankj.utilcode.util.ColorUtils
import cn.obsavan.utils.ViewUtils
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.`object`.annotation.JianVar
import cn.nr19.jian.token.J2Node
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.utils.JianViewUtils

/**
 *@className:cn.nr19.jian_view.view.JianImageView
 **/
@SuppressLint("ViewConstructor")
class JianImageView(context: Context) : AppCompatImageView(context),JianView {
    override var ev: JianViewObjectData = JianViewObjectData()
    override fun getTypeName(): String {
        return "图片框"
    }

    override fun v(): View {
        return  super.v()
    }

    override fun setEditer2Sel(isSel: Boolean) {
        super.setEditer2Sel(isSel)
    }

    /**
     * Holds the last image address set by either the 图片 tag or 设置图片, and stays empty until one of
     * them runs.
     */
    private var image = ""

    /**
     * Returns this when the tag is handled here; for any other tag it returns whatever the
     * JianView default returns.
     */
    override fun setPar(tag: String, value: Any): Any? {
        when(tag){
            "图片" ->{
                ul {
                    image = JianViewUtils.toText(value)
                    JianViewUtils.loadImage(context,this,image,false)
                }
            }
            "染色" ->{
                ul {
                    // The value is converted to text first, unlike 染色 below, which passes its
                    // string straight to ColorUtils.string2Int.
                    ViewUtils.setTint(ColorUtils.string2Int(JianViewUtils.toText(value)),this)
                }
            }
            "样式" ->{
                ul {
                    // Unrecognised text, including an empty value, falls back to FIT_XY; for
                    // example "居中缩放" gives FIT_CENTER and "缩放" gives CENTER.
                    scaleType = when (JianViewUtils.toText(value)) {
                        "居中" -> ImageView.ScaleType.CENTER_INSIDE
                        "缩放" -> ImageView.ScaleType.CENTER
                        "居中缩放" -> ImageView.ScaleType.FIT_CENTER
                        else -> ImageView.ScaleType.FIT_XY
                    }
                }
            }
            else ->{
                return super.setPar(tag,value)
            }
        }
        return this
    }

    override fun getPar(tag: String,api: JianLeiApi?): Any {
        return super.getPar(tag,api)
    }

    override fun pFun(api: JianLeiApi, par: String, pars: List<Any>): Any? {
        return super.pFun(api, par, pars)
    }

    override fun onBack(): Boolean {
        return super.onBack()
    }

    override fun addListener(tag: String, node: J2Node, api: JianLeiApi) {
        super.addListener(tag,node,api)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onKill() {
        super.onKill()
    }

    override fun onStart(){
        super.onStart()
    }

    @JianVar
    fun 图片():String{ return image }

    @JianVar
    fun 样式(): ImageView.ScaleType {
        return scaleType
    }

    @JianFun
    fun 设置图片(@JianParName(name = "图片地址") value:String){
        ul {
            this.image = JianViewUtils.toText(value)
            JianViewUtils.loadImage(context,this,this.image,false)
        }
    }

    @JianFun
    fun 染色(@JianParName(name = "颜色值") value:String){
        ul {
            ViewUtils.setTint(ColorUtils.string2Int(value),this)
        }
    }

    @JianFun
    fun 设置样式(@JianParName(info = "可选：居中、居中缩放、缩放", name = "样式") value:String){
        ul {
            // Uses the same mapping as the 样式 tag in setPar, so both routes produce identical
            // scale types for the same text.
            scaleType = when (JianViewUtils.toText(value)) {
                "居中" -> ImageView.ScaleType.CENTER_INSIDE
                "居中缩放" -> ImageView.ScaleType.FIT_CENTER
                "缩放" -> ImageView.ScaleType.CENTER
                else ->ImageView.ScaleType.FIT_XY
            }
        }
    }
}
