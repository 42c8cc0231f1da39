/*
 * A navigation bar view showing the current page's title, four configurable function buttons, an
 * ad-block count badge and a divider over a tinted background. set stores a MfpNavConfig and hands
 * it to the secondary MfpNav2View. bindPage reads that config on a work thread and then, inside
 * App.runWithTheme, rebuilds each button as either a window-count layout or a plain icon. On the
 * calling thread, bindPage also picks the title text, recolors the bar through setBackColor, and
 * toggles the divider and badge. The buttons stay untouched until set has been called.
 */
package cn.obsavan.theme.mfp.nav

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.utils.FunUtils
import cn.obsavan.page.HomePage
import cn.obsavan.page.idia.DvAdBlockRecord
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.isEmpty
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R

class MfpNavView(context: Context, attributeSet: AttributeSet):FrameLayout(context,attributeSet) {

    /**
     * Null until set is called; while null, bindPage skips the button update but still updates the
     * title and colors.
     */
    var nConfigs : MfpNavConfig? = null

    lateinit var mXian : View
    lateinit var mButtonFrame : View
    lateinit var mSearchFrame : LinearLayout
    lateinit var mName : TextView
    lateinit var mAdSign : TextView
    /**
     * Filled in init with bt1 to bt4 in that order. bindPage indexes it by the same positions as
     * u1..u4 and f1..f4, so it must hold four entries.
     */
    val mButtonList = mutableListOf<MfpNavBtn>()

    lateinit var mNav2 : MfpNav2View

    /**
     * Last background color applied by setBackColor, cached so repeated calls with the same color
     * do no work.
     */
    private var backColor : Int = 0

    init {
        val view = View.inflate(context,R.layout.mfp_nav,this)
        mXian = view.findViewById(R.id.navXian)
        mButtonFrame = view.findViewById(R.id.buttonFrame)
        mSearchFrame = view.findViewById(R.id.navSearchBox)
        mName = view.findViewById(R.id.navName)
        mAdSign = view.findViewById(R.id.navAdSign)
        mAdSign.setVisibility(View.GONE)
        mButtonList.add(view.findViewById(R.id.bt1))
        mButtonList.add(view.findViewById(R.id.bt2))
        mButtonList.add(view.findViewById(R.id.bt3))
        mButtonList.add(view.findViewById(R.id.bt4))

        mName.setOnClickListener { onRefreshClick(it) }
        mName.setOnLongClickListener(MfpNavViewLongClickListener(this))
        mAdSign.setOnClickListener { onAdSignClick(it) }

        mNav2 = MfpNav2View(getContext())
        setupTouchListener(mNav2)

        // Sentinel so the first setBackColor call is not skipped, unless a page color happens to
        // equal -999.
        backColor  = -999
    }

    /**
     * Picks the foreground color and search box drawable. Day mode always uses the day color and
     * the transparent box. Otherwise a light background gets the day color, with the night box
     * only for pure white while the proxy is enabled, and a dark background gets night colors.
     */
    private fun setBackColor(newColor: Int){
        val drawable : Drawable?
        val color : Int
        if(backColor == newColor){
            return
        }
        try {
            if (AppConfigUtils.dayMode) {
                color = App.getColor(R.color.navBtnColorDay)
                drawable = context.getDrawable(R.drawable.mfp_nav_searchbox_touming)
                mSearchFrame.background = drawable

            } else {
                if (ColorUtils.isLightColor(newColor)) {
                    color = App.getColor(R.color.navBtnColorDay)
                    mSearchFrame.background = if(newColor == Color.WHITE && AppData.proxyEnabled){
                        context.getDrawable(R.drawable.mfp_nav_searchbox_night)
                    }else{
                        context.getDrawable(R.drawable.mfp_nav_searchbox)
                    }

                } else {
                    color = App.getColor(R.color.navBtnColorNight)
                    mSearchFrame.background = context.getDrawable(R.drawable.mfp_nav_searchbox_night)
                }
            }
            for(btn in mButtonList){
                btn.setTint(color)
            }
            mName.setTextColor(color)
            // The cache is updated only after tinting succeeded, so a call that threw is retried
            // with the same color next time.
            backColor =  newColor
            mButtonFrame.setBackgroundColor(newColor)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setupTouchListener(view: MfpNav2View){
        // Screen width and 13 dp, converted to pixels, are passed as floats.
        mName.setOnTouchListener(MfpNav2TouchListener(context, view,AppData.screenWidth.toFloat(),DimenUtils.dp2px(13).toFloat()))
    }

    fun bindPage(page : Page){
        // The ButtonState list is built off the UI thread from u1..u4; all view changes happen
        // later inside runWithTheme.
        App.runOnWorkThread {
            nConfigs ?: return@runOnWorkThread

            val list = arrayListOf(
                ButtonState(nConfigs!!.u1),
                ButtonState(nConfigs!!.u2),
                ButtonState(nConfigs!!.u3),
                ButtonState(nConfigs!!.u4)
            )
            App.runWithTheme{
                for(i in list.indices){
                    val v : ImageView
                    val btn = mButtonList[i]
                    // Maps index 0..3 to f1..f4; the else branch cannot be reached because the
                    // list has exactly four entries.
                    val configValue = when(i){
                        0 -> nConfigs!!.f1
                        1 -> nConfigs!!.f2
                        2 -> nConfigs!!.f3
                        3 -> nConfigs!!.f4
                        else -> nConfigs!!.f4
                    }
                    val kind = list[i].kind

                    // funId is refreshed on every bind, even when the continue statements below
                    // skip the visual update.
                    btn.funId = configValue

                    var imgId = 0
                    // Kind 1 shows the window-count layout instead of a plain icon.
                    if(kind == 1) {
                        btn.kind = kind
                        btn.pendingIcon = null
                        // Inflates only when the content is not already a FrameLayout, so repeated
                        // binds reuse the same views.
                        if (btn.contentView !is FrameLayout) {
                            btn.removeAllViews()
                            btn.contentView = View.inflate(it.ctx, R.layout.mfp_nav_btn_window, null)
                            btn.addView(btn.contentView)
                        }

                        val icon = btn.contentView!!.findViewById<ImageView>(R.id.icon)
                        val name = btn.contentView!!.findViewById<TextView>(R.id.name)

                        // An unchanged count skips this button entirely, including the tint step
                        // at the end.
                        if(name.text.toString() == it.windowCount.toString()){
                            continue
                        }

                        // Requires the label to hold a number. For example, an old label of "3"
                        // and a new count of 4 triggers the grow animation below.
                        val wiiw = Integer.parseInt(name.text.toString())

                        name.text = it.windowCount.toString()

                        // Only an increase animates: the text starts at double size and shrinks
                        // back over 200 ms.
                        if(wiiw < it.windowCount){
                            name.scaleX = 2f
                            name.scaleY = 2f
                            name
                                    .animate()
                                    .scaleX(1f)
                                    .scaleY(1f)
                                    .setDuration(200)
                                    .setListener(MfpNavAnimatorListener())
                                    .start()
                        }

                        // For example, 12 windows use chuangkou2 and 9 windows use chuangkou.
                        imgId = if(it.windowCount > 9) R.mipmap.chuangkou2 else R.mipmap.chuangkou
                        v = icon
                    }else {
                        // Skips the rebuild when the kind is unchanged and no pending icon was
                        // queued.
                        if(kind == btn.kind && btn.pendingIcon == null){
                            continue
                        }
                        btn.kind = kind
                        btn.pendingIcon = null
                        if (btn.contentView !is ImageView) {
                            btn.removeAllViews()
                            btn.contentView = ImageView(btn.context)
                            btn.addView(btn.contentView)
                            // A newly created ImageView is sized to a centered 19 dp square.
                            val params: LayoutParams = btn.contentView!!.layoutParams as LayoutParams
                            params.width = DimenUtils.dp2px(19)
                            params.height = DimenUtils.dp2px(19)
                            params.gravity = Gravity.CENTER
                            btn.contentView!!.layoutParams = params
                        }

                        val name: String? = null

                        if (isEmpty(name)) {
                            imgId = FunUtils.getImageResId(kind)
                            v = btn.contentView as ImageView
                        } else {
                            // Named icons are never set here: the name is always null.
                            v = btn.contentView as ImageView
                            name!!
                        }
                    }
                    v.setImageResource(imgId)

                    val tintColor = btn.tintColor
                    // NONE_INDEX means no tint. Any other value is reapplied because the content
                    // view may have just been recreated.
                    if(tintColor != NONE_INDEX) {
                        btn.setTint(tintColor)
                    }
                }
            }
        }

        // The title prefers the keyword, then the page name, then the URL, and finally "m" when
        // the URL is null.
        val text : String? = if(!isEmpty(page.PAGE_KEYWORD)){
            page.PAGE_KEYWORD
        }else if(!isEmpty(page.PAGE_NAME)){
            page.PAGE_NAME
        }else{
            page.PAGE_URL ?: "m"
        }
        mName.text = text
        // A page color of 0 falls back to the theme's back color.
        val color = if(page.PAGE_COLOR_BOTTOM == 0) App.getColor(R.color.back) else page.PAGE_COLOR_BOTTOM
        setBackColor(color)
        // The divider is hidden on the home page and in day mode.
        if(page is HomePage || AppConfigUtils.dayMode){
            mXian.visibility = GONE
        }else{
            mXian.visibility = VISIBLE
        }
        // The badge appears only when ad blocking is on and the page reports a nonzero count.
        if(AppConfigUtils.adblockEnabled && page.PAGE_AD_SIZE != 0){
            mAdSign.setText("${page.PAGE_AD_SIZE}")
            mAdSign.visibility = VISIBLE
        }else{
            mAdSign.visibility = GONE
        }
    }

    /**
     * Holds the kind taken from one of u1..u4; bindPage compares it with the button's current kind
     * to decide whether to rebuild.
     */
    class ButtonState(
            var kind : Int
    )

    companion object {
        /**
         * Tint value meaning no tint.
         */
        const val NONE_INDEX = 0

        @JvmStatic
        fun onAdSignClick(view: View) {
            App.runWithTheme { it ->
                val currentPage = it.currentPage
                if (currentPage is WebPage) {
                    val dv = DvAdBlockRecord()
                    // Nothing is shown when the page has no ad-block list; otherwise the dialog
                    // receives a mutable copy of it.
                    dv.resItems = currentPage.adblockList?.toMutableList() ?: return@runWithTheme
                    dv.show(currentPage.ctx.supportFragmentManager, null)
                }
            }
        }

        @JvmStatic
        fun onRefreshClick(view: View) {
            App.runWithTheme { it ->
                val currentPage = it.currentPage ?: return@runWithTheme
                // Reports the current page's progress again; does nothing when there is no current
                // page.
                it.onProgressChanged(currentPage)
            }
        }
    }

    /**
     * Must run before bindPage for the buttons to be populated, since bindPage reads nConfigs.
     */
    fun set(configs: MfpNavConfig){
        nConfigs = configs
        mNav2.set(configs)
    }

}
