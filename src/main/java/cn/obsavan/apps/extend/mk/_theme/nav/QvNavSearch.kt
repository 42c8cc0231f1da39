/*
 * Provides the search box in the navigation bar, a card showing the page's keyword, name or
 * address plus an optional ad count. applyAttrs reads corner radius, height, day and dark
 * background colors, text size, alignment, display mode, weight and margins from an EONObject. up
 * refreshes the text on each page update. When the page background color changes, it picks the
 * day, dark or translucent card color on a fixed thread and applies it once the app is ready.
 */
package cn.obsavan.apps.extend.mk._theme.nav

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.isEmpty
import cn.obsavan.toolutils.parseColor
import cn.obsavan.utils.dpToPx
import com.tugoubutu.liulanqi.R

class QvNavSearch(context: Context) : CardView(context),NavUpListener {
    lateinit var ttAd:TextView
    lateinit var ttName:TextView

    /**
     * Background colors come from 底色 and 暗色底色; 0 means unset and is drawn with R.color.touming.
     */
    var bgDay = 0
    var bgNight = 0

    /// 是否显示网址
    var displayText2Url = false;

    init {
        val v = inflate(context,R.layout.kz_mk_nav_v_so,null);
        ttAd = v.findViewById(R.id.ttAd)
        ttName = v.findViewById(R.id.ttName)
        addView(v)
        cardElevation = 0f
        ttAd.visibility = View.GONE
        ttName.setTextColor(App.getColor(if(AppData.proxyEnabled) R.color.navBtnColorNight else R.color.navBtnColorDay))

        ttName.text = App.getString2(R.string.主页)
    }

    fun applyAttrs(obj: EONObject)
    {
        obj.getInt("圆角")?.let {
            if(it>=0){
                radius = it.dpToPx().toFloat()
            }
        }
        // Positive heights become pixels; a missing or non-positive value gives -1, the
        // MATCH_PARENT value.
        val h: Int = obj.getInt("高度")?.let {
            if(it>0){
                it.dpToPx()
            }else{
                -1
            }
        } ?: -1
        obj.get("暗色底色").let {
            if(it is String && it.isNotEmpty()){
                bgNight = parseColor(it)
            }else{
                bgNight = 0
            }
        }
        obj.get("底色").let {
            if(it is String && it.isNotEmpty()){
                bgDay = parseColor(it)
            }else{
                bgDay = 0
            }
        }

        setBackColor(if(AppData.proxyEnabled) bgNight else bgDay)

        (obj.get("字体大小") as? Int)?.let {
            ttName.setTextSize(it.toFloat())
        }
        (obj.get("文本对齐") as? String)?.let {
            if(it == "左"){
                ttName.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            }else if(it == "中"){
                ttName.gravity = Gravity.CENTER
            }else if(it == "右"){
                ttName.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            }
        }
        (obj.get("显示内容"))?.let {
            // Only the value 地址 makes up show the URL instead of the page name.
            displayText2Url = it == "地址"
        }

        val lp = layoutParams as LinearLayout.LayoutParams
        // Zero width lets the weight decide the horizontal share.
        lp.width = 0
        lp.height = h
        val lp2 = layoutParams as LinearLayout.LayoutParams
        lp2.weight = obj.getFloat("权重") ?:  obj.getFloat("z") ?: 1f
        lp2.leftMargin = obj.int("左间距",0).dpToPx()
        lp2.topMargin = obj.int("上间距",0).dpToPx()
        lp2.rightMargin = obj.int("右间距",0).dpToPx()
        lp2.bottomMargin = obj.int("下间距",0).dpToPx()
        // With a day background, 5 dp start and end margins are set, and these take precedence
        // over the left and right margins above.
        if(bgDay != 0){
            var margin = 5.dpToPx()
            lp.marginStart = margin
            lp.marginEnd   = margin
        }
        lp.gravity = Gravity.CENTER_VERTICAL
    }

    var curBackColor = 0
    var curSearchViewBackColor = 0

    override fun up(lp: Page, backColor: Int, textColor: Int) {
        // The keyword wins, then the name or URL depending on displayText2Url, then the URL, or m
        // if the URL is null.
        val text = if(!lp.PAGE_KEYWORD.isEmpty())
            lp.PAGE_KEYWORD
        else if(!lp.PAGE_NAME.isEmpty())
        {
            if(displayText2Url) lp.PAGE_URL else lp.PAGE_NAME
        } else lp.PAGE_URL ?: "m"

        ttName.text = text

        if(AppConfigUtils.adEnabled && lp.PAGE_AD_SIZE != 0)
        {
            ttAd.text = lp.PAGE_AD_SIZE.toString()
            ttAd.visibility = View.VISIBLE
        }else{
            ttAd.visibility = View.GONE
        }

        // Text and the ad badge refresh on every call, but text color and background work run only
        // when the background color changes.
        if(curBackColor == backColor)
            return
        ttName.setTextColor(textColor)
        curBackColor =backColor

        App.runOnFixedThread {
            // Transparent mode uses bgTouming; otherwise light page backgrounds get bgDay and dark
            // ones bgNight, so a white page picks bgDay.
            val color = if(AppConfigUtils.transparentMode)
                bgTouming
            else
                if(com.blankj.utilcode.util.ColorUtils.isLightColor(backColor)) bgDay else bgNight

            App.runWhenReady {
                // curSearchViewBackColor skips repeated writes of the same card color.
                if(curSearchViewBackColor != color) {
                    curSearchViewBackColor = color
                    setBackColor(color)
                }
            }
        }
    }

    var bgTouming = Color.parseColor("#11ffffff")
    fun setBackColor(color:Int)
    {
        this.setCardBackgroundColor(if(color == 0) App.getColor(R.color.touming) else color)
    }
}
