/*
 * Extension float-button view: it inflates a card holding an image view and a text view and, as an
 * E3V, receives settings through setPar by tag. The 图标 tag stores the icon string and switches
 * between a text icon with an optional card color and an image loaded through Widget. 底色 colors
 * the card directly, and other tags fall through to the E3V default.
 */
package cn.obsavan.apps.extend.plugin

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import cn.obsavan.apps.extend.widgets.EvConfig
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.ev.E3V
import cn.obsavan.apps.utils.Widget
import cn.obsavan.utils.StringUtils
import com.tugoubutu.liulanqi.R

@SuppressLint("ViewConstructor")
class FloatBtn(context : Context) : FrameLayout(context),E3V{
    override val typeName: String
        get() = "悬浮按钮"

    override var ev: EvConfig = EvConfig()

    lateinit var cardView: CardView
    lateinit var imageView: ImageView
    lateinit var textView: TextView

    var icon = ""

    init {
        inflate(context, R.layout.extend_plugin_floatbtn,this)
        cardView = findViewById(R.id.card)
        imageView = findViewById(R.id.img)
        textView = findViewById(R.id.textimg)

        icon = ""
    }

    override fun v(): View = this

    override fun setPar(tag: String, value: Any): Any? {
        return when(tag){
            "图标"->{
                icon = toStr(value)
                // icon is assigned at once, while the view changes are deferred into App.runUi.
                App.runUi {
                    // "t:" 开头为文字图标，"#" 之后为底色
                    if(icon.startsWith("t:")){
                        textView.visibility = View.VISIBLE
                        imageView.visibility = View.GONE
                        var ln = icon.substring(2)
                        val img =  StringUtils.getLeft(ln,"#")?: ""

                        // Starting at img.length + 2 keeps the '#': for t:A#FF0000, if getLeft
                        // yields A, color is #FF0000, the form Color.parseColor takes.
                        val color = icon.substring(img.length + 2)
                        // An unparsable color is ignored, which keeps the previous card color
                        // while the text is still shown.
                        try {
                            cardView.setCardBackgroundColor(Color.parseColor(color))
                        } catch (e: Exception){
                        }
                        textView.text = img
                    } else {
                        imageView.visibility = View.VISIBLE
                        textView.visibility = View.GONE
                        Widget.loadImage(context,imageView,icon,true)
                    }
                }
                ""
            }
            "底色"->{
                cardView.setCardBackgroundColor(toColor(value))
            }
            else ->{
                super.setPar(tag, value)
            }
        }
    }

}
