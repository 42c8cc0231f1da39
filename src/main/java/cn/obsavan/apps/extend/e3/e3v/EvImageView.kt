/*
 * Lets an AppCompatImageView be set through string-keyed properties via E3V. 图片 loads an image
 * from a path through Widget.loadImage, 样式 picks a ScaleType and 染色 passes a colour to
 * ViewUtils.tint. Other tags go to the E3V default.
 */
package cn.obsavan.apps.extend.e3.e3v
import cn.obsavan.apps.extend.ev.E3V

import android.annotation.SuppressLint
import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import cn.obsavan.apps.utils.Widget
import cn.obsavan.utils.ViewUtils
import cn.obsavan.apps.extend.widgets.EvConfig

@SuppressLint("ViewConstructor")
class EvImageView(context: Context):AppCompatImageView(context),E3V {
    override var ev=EvConfig()

    override fun v(): android.view.View = this

    /**
     * Holds the last path given to 图片 so getPar can return it; it stays empty until that tag is
     * set.
     */
    var imagePath = ""
    /**
     * 属性
     */
    override fun setPar(tag:String,value:Any):Any?{
        when(tag){
            "图片"->ul { imagePath=toStr(value); Widget.loadImage(context,this,imagePath,false);}
            "样式"->ul {
                val v=toStr(value)
                // Any unlisted name, including an empty string, selects FIT_XY.
                scaleType=when(v){
                    "居中"->ScaleType.CENTER_INSIDE
                    "缩放"->ScaleType.CENTER
                    "居中缩放"->ScaleType.FIT_CENTER
                    else->ScaleType.FIT_XY
                }
            }
            "染色"->ul{
                ViewUtils.tint(this,toColor(value))
            }
            else -> return super<E3V>.setPar(tag, value)
        }
        return this
    }

    override fun getPar(tag: String): Any? {
        // For 样式 this returns the ScaleType value itself, not the Chinese name that setPar
        // accepts.
        return if(tag=="样式")scaleType else if(tag=="图片")imagePath  else super<E3V>.getPar(tag)
    }

    override fun isContainer(): Boolean {
        return false
    }

    override val typeName: String="图片框"
}
