/*
 * Provides a navigation button view that is configured from an EONObject and restyled on each page
 * update. bind stores the click, long-press and icon values and sizes the icon. It loads the icon
 * from a local file or through Widget, and sets weight and margins on the button's LinearLayout
 * params. up tints the text and icon. For the window button it also shows the window count from
 * the theme and pops the number when it grows.
 */
package cn.obsavan.apps.extend.mk._theme.nav

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.utils.Widget
import cn.obsavan.theme.app.Fp
import cn.obsavan.theme.app.Page
import cn.obsavan.utils.dpToPx
import cn.obsavan.utils.setTint
import com.tugoubutu.liulanqi.R
import java.io.File

/// 导航按钮控件
class QvNavBtn(context: Context) : FrameLayout(context), NavUpListener {
    /**
     * True when the click value's string form equals the exact expression tested in bind. It makes
     * the name text visible and enables the count updates in up.
     */
    var winBtn = false;
    var item = Item()
    var icImg:ImageView
    var ttName:TextView

    init {
        inflate(context,R.layout.kz_mk_nav_v_btn,this)
        ttName = findViewById(R.id.name)
        ttName.visibility = View.GONE


        icImg = findViewById(R.id.icon)

    }

    fun bind(obj: EONObject,resolve: (s: String) -> String)
    {
        item.onClick = obj.get("点击")
        item.onLongClick = obj.get("长按")
        item.icon = obj.getStr("图标")?:""
        winBtn = EONObject.valueToString(item.onClick?:"") == "M.窗口管理()"
        if(winBtn)
        {
            ttName.visibility = View.VISIBLE
        }else{
            ttName.visibility = View.GONE
        }
        obj.getInt("图标大小")?.let {
            // Non-positive sizes leave the icon size from the layout unchanged.
            if(it > 0){
                val size = it.dpToPx()
                icImg.layoutParams.width = size
                icImg.layoutParams.height = size
                icImg.requestLayout()
            }
        }

        // 本地文件直接显示，其余交给 Widget 加载
        val src = resolve(item.icon)
        var exists = false
        try {
            exists = File(src).exists()
        }catch (e:Exception){
        }
        if(exists){
            icImg.setImageURI(Uri.fromFile(File(src)))
        }else{
            Widget.loadImage(icImg.context, icImg, src, true)
        }

        // The cast requires LinearLayout params to be set already, so the button must be added to
        // the row before bind is called.
        val lp = layoutParams as LinearLayout.LayoutParams
        // Weight tries 权重, then z, then defaults to 1.
        lp.weight = obj.getFloat("权重") ?:  obj.getFloat("z") ?: 1f
        lp.leftMargin = obj.int("左间距",0).dpToPx()
        lp.topMargin = obj.int("上间距",0).dpToPx()
        lp.rightMargin = obj.int("右间距",0).dpToPx()
        lp.bottomMargin = obj.int("下间距",0).dpToPx()
    }

    override fun up(lp: Page, index: Int, color: Int) {
        ttName.setTextColor(color)
        icImg.setTint(color)

        if(winBtn){
            App.runWithTheme{ fp: Fp ->
                if(ttName.text.toString() == fp.getWindowCount().toString()){
                    return@runWithTheme;
                }
                val backup = ttName.text.toString().toInt()
                ttName.text = fp.getWindowCount().toString()
                // The pop runs only on increases: going from 3 to 4 starts at double scale and
                // shrinks to normal over 200 ms, while decreases just replace the text.
                if(backup < fp.getWindowCount()) {
                    //动画
                    //放大
                    ttName.scaleX = 2f
                    ttName.scaleY = 2f
                    //动画效果缩小
                    ttName.animate().scaleX(1f).scaleY(1f)
                        .setDuration(200)
                        .setListener(object :AnimatorListenerAdapter(){
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                            }
                        })
                        .start()
                }
            }

        }
    }

    class Item{
        var icon:String = ""
        var onClick:Any? = null
        var onLongClick:Any? = null
    }
}
