/*
 * Shows a floating button whose face is either a text label on a colored card or an image. Script
 * parameters arrive through setPar: the icon parameter stores a string and asks repar to redraw,
 * while the background parameter colors the card at once. The card, image and text views are
 * looked up once from the inflated layout and reused on every redraw.
 */
package cn.nr19.jian_view.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.StringUtils
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.utils.JianViewUtils

import com.tugoubutu.liulanqi.R

@SuppressLint("ViewConstructor")
class FloatBtn(context: Context) : FrameLayout(context),JianView {

    override var ev: JianViewObjectData = JianViewObjectData()

    private var strImg = ""

    private var cardView: CardView
    private var imgIc: ImageView
    private var ttImg: TextView

    init {
        // The layout must be inflated into this frame before the lookups below, because they
        // search this view's children.
        View.inflate(context,R.layout.extend_plugin_floatbtn,this)
        cardView = findViewById(R.id.card)
        imgIc = findViewById(R.id.img)
        ttImg = findViewById(R.id.textimg)
    }

    override fun getTypeName(): String {
        return "悬浮按钮"
    }

    override fun repar() {
        // Text icon in the form "t:<text>#<color>"
        if(strImg.startsWith("t:")){
            ttImg.visibility = View.VISIBLE
            imgIc.visibility = View.GONE
            val str = strImg.substring(2)
            // For "t:AB#f00", if leftOf yields "AB", the color below starts at index 4 and keeps
            // its '#', giving "#f00". If leftOf yields nothing, img is empty and the whole
            // remainder after "t:" is taken as the color.
            val img = StringUtils.leftOf(str,"#") ?: ""

            val color = strImg.substring(img.length+2)

            try {
                val colorSr = DimenUtils.parseColor(color)
                cardView.setCardBackgroundColor(colorSr)
            } catch (e: Exception) {
                // A color that fails to parse leaves the card color unchanged, but the label text
                // is still set below.
                e.printStackTrace()
            }

            ttImg.text = img

        }else{
            imgIc.visibility = View.VISIBLE
            ttImg.visibility = View.GONE
            JianViewUtils.loadImage(context,imgIc,strImg,true)
        }
    }

    override fun setPar(name: String, value: Any):Any? {
        if("图标" == name){
            strImg = value.toString()
            ul {
                repar()
            }
            return ""
        }else if("底色" == name){
            cardView.setCardBackgroundColor(DimenUtils.parseColor(value.toString()))
            return Unit
        }
        return super.setPar(name,value)
    }
}
