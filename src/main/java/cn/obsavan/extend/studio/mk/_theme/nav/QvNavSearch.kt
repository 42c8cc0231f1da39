/*
 * A card-style navigation item that shows the current page's keyword, name or URL, plus a badge
 * with the page's ad count. init inflates the layout, hides the badge and picks the text colour
 * from the night-mode setting. applyConfig then reads style keys from an EON object for corners,
 * height, colours, text and layout. up() refreshes the text and badge on every call. It recomputes
 * the background only when the bar colour changes: the colour is chosen on a background thread and
 * applied on the UI thread. curBackColor and curSearchViewBackColor both prevent repeated
 * repaints.
 */
package cn.obsavan.extend.studio.mk._theme.nav

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.compose.material.k2_2

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.theme.app.Page
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.StringUtils
import cn.obsavan.utils.DpUtils
import cn.nr19.jian.`object`.EON

import com.tugoubutu.liulanqi.R

/**
 * 封装搜索框
 * */
class QvNavSearch(context: Context)
    :CardView(context)
    , PageNavItem{

    /**
     * Zero means no colour is configured; setBackColor then falls back to the touming colour
     * resource.
     */
    var bgDay = 0
    var bgNight = 0
    var bgTouming = k2_2.o("#11ffffff")
    /**
     * The last backColor passed to up(). Because it starts at 0, a first call with backColor 0
     * returns early and keeps the init text colour.
     */
    var curBackColor = 0
    /**
     * Set from the "显示内容" key. When true, up() shows PAGE_URL instead of PAGE_NAME, but only when
     * there is no keyword and the name is non-empty.
     */
    var displayText2Url = false

    // 网页广告数量
    lateinit var ttAd: TextView
    lateinit var ttName: TextView

    init {
        val v = View.inflate(context, R.layout.kz_mk_nav_v_so, null)
        ttAd = v.findViewById(R.id.ttAd)
        ttName = v.findViewById(R.id.ttName)
        addView(v)
        cardElevation = 0f

        ttAd.visibility = View.GONE

        // 判断当前色值值确定对应色彩
        ttName.setTextColor(App.getColor(
            if((AppConfigUtils.nightMode == 1))
                R.color.navBtnColorNight
            else
                R.color.navBtnColorDay)
        )
        ttName.text = App.getString(R.string.主页)
    }

    var curSearchViewBackColor= 0

    fun applyConfig(eon:EON){
        //圆角
        eon.getInt("圆角")?.apply {
            // A negative value leaves the current radius unchanged.
            if(this >= 0)
                radius = DpUtils.dp2px(this).toFloat()
        }

        // 高度
        val h = eon.getInt("高度")?.let {
            // A missing or non-positive height becomes -1, which is MATCH_PARENT for layout
            // params.
            if(it<=0)return@let null
            DpUtils.dp2px(it)
        }?:-1

        // 设置色彩值返回值
        val night = eon.get("暗色底色") as? String
        if(night.isNullOrEmpty())
            bgNight = 0
        else
            bgNight = DimenUtils.parseColor(night)

        val day = eon.get("底色") as? String
        if(day.isNullOrEmpty())
            bgDay = 0
        else
            bgDay = DimenUtils.parseColor(day)
        // Applies the background right away for the current mode; a later up() call may replace
        // it.
        setBackColor(if ((AppConfigUtils.nightMode == 1)) bgNight else bgDay)

        (eon.get("字体大小") as? Int)?.apply {
            this@QvNavSearch.ttName.textSize = this.toFloat()
        }

        (eon.get("文本对齐") as? String)?.apply {
            if (this == "左") {
                ttName.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
            }
            if (this == "中") {
                ttName.gravity = Gravity.CENTER
            }
            if (this == "右") {
                ttName.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
            }
        }

        eon.get("显示内容")?.apply {
            // Any value other than "地址" turns URL display off.
            this@QvNavSearch.displayText2Url = this == "地址"
        }
        (layoutParams as LinearLayout.LayoutParams).apply {
            width = 0
            height = h
        }
        (layoutParams as LinearLayout.LayoutParams).also {
            // The weight tries "权重" first, then "z", then defaults to 1.
            it.weight = eon.getFloat("权重") ?: eon.getFloat("z") ?: 1f
            it.leftMargin = DpUtils.dp2px(eon.int("左间距",0))
            it.topMargin = DpUtils.dp2px(eon.int("上间距",0))
            it.rightMargin = DpUtils.dp2px(eon.int("右间距",0))
            it.bottomMargin = DpUtils.dp2px(eon.int("下间距",0))
        }
        if (bgDay != 0) {
            (layoutParams as LinearLayout.LayoutParams).also {
                // These 5dp start and end margins are set only when a day colour exists, in
                // addition to the left and right margins above.
                it.marginStart = DpUtils.dp2px(5)
                it.marginEnd = DpUtils.dp2px(5)
            }
        }

        (layoutParams as LinearLayout.LayoutParams).gravity = Gravity.CENTER_VERTICAL
    }

    /**
     * 刷新状态，并通知更新draw显示
     */
    override fun up(page: Page, backColor: Int, itemColor: Int) {

        // Priority is keyword, then name (or URL), then URL, then "m". For example, an empty
        // keyword, name "News" and displayText2Url false shows "News".
        if (!StringUtils.isEmpty(page.PAGE_KEYWORD)) {
            ttName.text = page.PAGE_KEYWORD
        } else {
            if (!StringUtils.isEmpty(page.PAGE_NAME)) {
                ttName.text = if (displayText2Url) page.PAGE_URL else page.PAGE_NAME
            } else {
                ttName.text = page.PAGE_URL?:"m"
            }
        }

        // The badge shows only when ad blocking is on and the count is non-zero; otherwise it is
        // hidden again.
        if (AppConfigUtils.adblockEnabled && page.PAGE_AD_SIZE != 0) {
            ttAd.text = "${page.PAGE_AD_SIZE}"
            ttAd.visibility = View.VISIBLE
        } else {
            ttAd.visibility = View.GONE
        }
        // Text and badge are refreshed on every call, but colours only when the bar colour
        // changes.
        if (curBackColor == backColor)
            return
        ttName.setTextColor(itemColor)
        curBackColor = backColor
        App.runAsync {
            // The transparent setting wins. Otherwise k2_2.j(backColor) chooses between the day
            // and night backgrounds.
            val color = if (AppConfigUtils.navTransparent) bgTouming else if (k2_2.j(backColor)) bgDay else bgNight
            App.runOnUiThread {
                // Skips the repaint when the chosen colour is already applied.
                if(curSearchViewBackColor == color)return@runOnUiThread
                curSearchViewBackColor = color
                setBackColor(color)
            }
        }
    }

    fun setBackColor(backColor:Int){
        setCardBackgroundColor(if(backColor == 0)App.getColor(R.color.touming) else backColor)
    }
}
