/*
 * FunUtils turns integer function codes into browser actions and keeps the menu catalogue that
 * pairs those codes with labels and icons. The object's initializer builds the catalogue once, and
 * getImageResId reads icons back from it by code. open runs every action inside App.runWithTheme
 * and branches on the code. Depending on the code and the current page's type, it toggles
 * AppConfigUtils flags, posts route strings to Mg.postLoad, or hands dialogs to App.runOnActivity.
 * The catalogue ids and open's branches share one numbering, so a code needs both a list entry and
 * a branch to be shown and acted on.
 */
package cn.obsavan.apps.utils

import android.content.Intent
import android.os.Bundle
import cn.wellalix.page.reader.ReaderPage
import cn.wellalix.page.web.WebPage
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.page.HomePage
import cn.obsavan.page.idia.FanyiDialog
import cn.obsavan.page.local.LocalPage
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.isEmpty
import cn.obsavan.toolutils.substringAfter
import cn.obsavan.toolutils.substringBefore
import cn.obsavan.utils.DimenUtils
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import com.tugoubutu.liulanqi.R
import org.litepal.LitePal

object FunUtils {

    /**
     * Lookups scan this list from the start, so if two entries ever shared an id, the earlier one
     * would win. Entries are appended only by the initializer below.
     */
    val menuItems: MutableList<ListItem> = mutableListOf()

    /**
     * Runs once, on first access to FunUtils. Entries made with createItemWithText receive text
     * already resolved by App.text, so their labels are fixed at that moment. Entries made with
     * createItem pass the resource id instead.
     */
    init {
        menuItems.add(ListItem.createItem(1, R.string.窗口管理, R.mipmap.chuangkou))
        menuItems.add(ListItem.createItem(2, R.string.窗口管理, R.mipmap.houtui))
        menuItems.add(ListItem.createItem(10, R.string.前进, R.mipmap.qianjin))
        menuItems.add(ListItem.createItem(3, R.string.首页, R.mipmap.zhuye))
        menuItems.add(ListItem.createItem(4, R.string.菜单, R.mipmap.caidan))
        menuItems.add(ListItem.createItem(7, R.string.刷新, R.mipmap.shuaxin))
        menuItems.add(ListItem.createItem(8, R.string.关闭, R.mipmap.x))
        menuItems.add(ListItem.createItem(17, R.string.退出, R.mipmap.tuichu))
        menuItems.add(ListItem.createItem(16, R.string.分享, R.mipmap.fenxiang))
        menuItems.add(ListItem.createItem(11, R.string.书签, R.mipmap.shuqian))
        menuItems.add(ListItem.createItem(47, R.string.书签历史, R.mipmap.shuqian))
        menuItems.add(ListItem.createItem(12, R.string.历史, R.mipmap.lishi))
        // This label is a literal string passed as is, not a string resource.
        menuItems.add(ListItem.createItemWithText(50, "网页脚本", R.mipmap.jiaoben))
        menuItems.add(ListItem.createItemWithText(34, App.text(R.string.悬浮视频), R.mipmap.xuanfushiping))
        menuItems.add(ListItem.createItemWithText(35, App.text(R.string.过滤广告), R.mipmap.lanjieguanggao))
        menuItems.add(ListItem.createItemWithText(36, App.text(R.string.无痕), R.mipmap.yinsimoshi))
        menuItems.add(ListItem.createItemWithText(37, App.text(R.string.电脑版), R.mipmap.diannaomoshi))
        menuItems.add(ListItem.createItemWithText(23, App.text(R.string.添加书签), R.mipmap.tianjiashuqian))
        menuItems.add(ListItem.createItemWithText(14, App.text(R.string.下载), R.mipmap.xiazai))
        menuItems.add(ListItem.createItemWithText(38, App.text(R.string.审查元素), R.mipmap.shenchayuanshu))
        menuItems.add(ListItem.createItemWithText(39, App.text(R.string.扩展), R.mipmap.qm))
        menuItems.add(ListItem.createItemWithText(18, App.text(R.string.设置), R.mipmap.shezhi))
        menuItems.add(ListItem.createItemWithText(24, App.text(R.string.网站设置), R.mipmap.wangzhanshezhi))
        menuItems.add(ListItem.createItemWithText(40, App.text(R.string.无图模式), R.mipmap.wutumoshi))
        menuItems.add(ListItem.createItemWithText(41, App.text(R.string.夜间), R.mipmap.yejianmoshi))
        menuItems.add(ListItem.createItemWithText(27, App.text(R.string.阅读), R.mipmap.yuedumoshi))
        menuItems.add(ListItem.createItemWithText(42, App.text(R.string.全屏), R.mipmap.quanping))
        menuItems.add(ListItem.createItemWithText(25, App.text(R.string.加载日记), R.mipmap.jiazairiji))
        menuItems.add(ListItem.createItemWithText(28, App.text(R.string.页内查找), R.mipmap.yeneichazhao))
        menuItems.add(ListItem.createItemWithText(43, App.text(R.string.E2调试), R.mipmap.e2))
        menuItems.add(ListItem.createItemWithText(44, App.text(R.string.切换UA), R.mipmap.uashezhi))
        menuItems.add(ListItem.createItem(21,R.string.查看源码, R.mipmap.yuanma))
        menuItems.add(ListItem.createItem(19,R.string.翻译, R.mipmap.fanyi))
        menuItems.add(ListItem.createItem(45, R.string.投屏, R.mipmap.touping))
        menuItems.add(ListItem.createItemWithText(48, App.text(R.string.简手册), R.mipmap.e3help))
        menuItems.add(ListItem.createItemWithText(49, App.text(R.string.简调试), R.mipmap.e3debug))
    }

    /**
     * Only web pages can match. It returns the first stored Bookmark whose url equals the page's
     * url and whose type column is 2, or null for any other page kind or when no row matches.
     */
    fun findBookmark(page: Page): Bookmark? {
        page.PAGE_URL
        if (page is WebPage) {
            // The "?" placeholder is bound to page.url by LitePal, so the url is passed as a query
            // argument rather than spliced into the SQL text.
            return LitePal.where("url=? and type=2", page.url).findFirst(Bookmark::class.java)
        }
        return null
    }

    /**
     * The current page is read once into page when the block runs, and most branches use that
     * snapshot. A code with no branch in the when does nothing.
     */
    fun open(fnType: Int) {
        App.runWithTheme {
            val page = it.currentPage
            when (fnType) {
                1 -> {
                    // Code 1 feeds a touch-end at coordinates (0, 0) into the receiver, and code 4
                    // below feeds a touch-start at the same point.
                    it.onTouchEnd(0f, 0f)
                }

                2 -> {
                    it.handleBack()
                }

                3 -> {
                    it.goHome()
                }

               4->{
                   it.onTouchStart(0f, 0f)
               }

                7->{
                    it.contentFragment?.onReload()
                }

                8->{
                    it.contentFragment?.removeWp(-1)
                }

                10->{
                    it.goForward()
                }

                11->{
                    Mg.postLoad(":bookmark")
                }

                12 -> {
                    Mg.postLoad(":history")
                }

                14->{
                    // Mode 0 uses the built-in download route, and modes 1 and 2 launch an
                    // external app by explicit package and class name. Any other value matches no
                    // branch and does nothing.
                    val type = AppConfigUtils.downloadMode()
                    when (type) {
                        0->{
                            Mg.postLoad(":download")
                        }

                        1->{//IDM
                            try {
                                val intent = Intent()
                                intent.setClassName(
                                    "idm.internet.download.manager.plus",
                                    "idm.internet.download.manager.MainActivity"
                                )
                                // If the launch throws, for example because that package is not
                                // installed, the catch shows an error with the "NAME" placeholder
                                // replaced and then falls back to posting "dia:download".
                                it.startActivity(intent)
                            } catch (e: java.lang.Exception) {
                                DiaUtils.showMessage(
                                    App.text(R.string.openDownloadManagerError).replace("NAME", "IDM")
                                )
                                Mg.postLoad("dia:download")
                            }
                        }

                        2->{//ADM
                            try {
                                val intent = Intent()
                                intent.setClassName("com.dv.adm", "com.dv.get.Main")
                                it.startActivity(intent)
                            } catch (e: java.lang.Exception) {
                                DiaUtils.showMessage(
                                    App.text(R.string.openDownloadManagerError).replace("NAME", "ADM")
                                )
                                Mg.postLoad("dia:download")
                            }
                        }
                    }
                }

                16->{
                    // Web pages share their PAGE_URL. Every other page shares a fixed text
                    // instead.
                    DimenUtils.share(it.ctx, null, if(page is WebPage)page.PAGE_URL else "呐，安利给你一款很好用的APP：M浏览器 http://app.example")
                }

                17->{
                    it.exitApp()
                }

                18->{
                    Mg.postLoad(":setup")
                }

                19->{
                    if(page is WebPage){
                        // A null web view ends the whole runWithTheme block through the labelled
                        // return, with no message. Reader pages below do the same when readerView
                        // is null.
                        val mWeb = page.mWeb ?: return@runWithTheme
                        WebUtils.enableGoogleTranslate(mWeb)
                    }else if(page is ReaderPage){
                        val readerView = page.readerView ?: return@runWithTheme
                        WebUtils.enableGoogleTranslate(readerView.mWeb)
                    }else{
                        // Pages that are neither web nor reader pages show a standalone dialog
                        // under the fragment tag "fanyi".
                        val diag = FanyiDialog()
                        val fm = it.ctx.supportFragmentManager
                        diag.show(fm,"fanyi")
                    }
                }

                21->{
                    // This branch re-enters runWithTheme and checks it.currentPage afresh instead
                    // of the page snapshot. A page whose PAGE_SIGN is "abc" posts "m:code?lp=abc".
                    App.runWithTheme {
                        if (it.currentPage is WebPage) {
                            Mg.postLoad("m:code?lp=" + it.currentPage?.PAGE_SIGN)
                        } else {
                            App.echo(App.text(R.string.该页面不支持))
                        }
                    }
                }

                23->{
                    it.currentPage?.addBookmark()
                }

                24->{
                    if (page is WebPage) {
                        val url = page.PAGE_URL
                        Mg.postLoad("m:website?url=$url&lp=" + page.PAGE_SIGN)
                    } else {
                        App.echo(App.text(R.string.该页面不支持))
                    }
                }

                25->{
                    App.runWithTheme {
                        Mg.postLoad("m:logcat?lp=" + it.currentPage?.PAGE_SIGN)
                    }
                }

                27->{
                    if (page is WebPage) {
                        // getHtml delivers the markup asynchronously. The listener therefore reads
                        // sign and url from the captured page when it fires, and defers opening
                        // until App.runWhenReady runs it.
                        page.mWeb?.getHtml(listener = { html: String ->
                            App.runWhenReady {
                                val sign = page.PAGE_SIGN
                                val url = page.url
                                // The HTML is stored through Mg.saveTmp, and only the returned
                                // code reaches the reader page's arguments alongside the source
                                // page sign and url.
                                val code = Mg.saveTmp(html)
                                val readerPage = ReaderPage().apply {
                                    // The arguments Bundle must be set first, because
                                    // requireArguments throws when arguments is null.
                                    arguments = Bundle()
                                    requireArguments().putString("page", sign)
                                    requireArguments().putString("url", url)
                                    requireArguments().putString("code", code)
                                }
                                it.openPage(readerPage)
                            }
                        })
                    } else {
                        App.echo(App.text(R.string.该页面不支持))
                    }
                }

                28->{
                    if(page is WebPage){
                        WebUtils.showTextSearch(page.ctx,page)
                    }
                }

                32->{
                    // Every home variant below opens through openPage(p, true, false).
                    val fx = { p:Page->
                        it.openPage(p,true,false)
                    }
                    val homeUrl = AppConfigUtils.homeUrl
                    if (homeUrl.startsWith("m:home")) {
                        fx(HomePage.newInstance(""))
                    } else if (homeUrl.startsWith("m:video")) {
                        Mg.getPage(homeUrl, "", false, fx)
                    } else if (homeUrl.startsWith("m:")) {
                        val p = LocalPage().apply {
                            arguments = Bundle().apply {
                                putString("url", homeUrl)
                            }
                        }
                        fx(p)
                    } else {
                        // Inside this lambda, it is the resolved page rather than the outer
                        // receiver. A null result falls back to a plain WebPage created for
                        // homeUrl.
                        Mg.resolvePage(homeUrl, "", false) { if (it != null) fx(it) else fx(WebPage.create(homeUrl, "", 0, "")) }
                    }
                    App.echo(App.text(R.string.新窗口))
                }

                33->{
                    it.handleBackKey()
                }

                34->{
                    // Flips the flag, then reports the new state: true yields the 开启 text followed
                    // by the feature name.
                    AppConfigUtils.floatVideo = !AppConfigUtils.floatVideo
                    val v = if (AppConfigUtils.floatVideo) {
                        App.text(R.string.开启)
                    } else {
                        App.text(R.string.关闭)
                    }
                    App.echo(v + " " + App.text(R.string.悬浮视频));

                }

                35 -> {
                    // Turning ad blocking off is silent. Turning it on either asks through a
                    // dialog when the plugin is not installed, or sets the flag directly. The
                    // callback passed on both paths does nothing with its Boolean.
                    if (AppConfigUtils.adblockEnabled) {
                        AppConfigUtils.adblockEnabled = false
                    } else {
                        val callback = { _: Boolean -> }
                        if (!AppConfigUtils.adblockInstalled) {
                            val textState = AdblockEnableChoice(callback)
                            val state = TextAlertDialog(
                                null,
                                App.text(R.string.未安装广告过滤插件提示),
                                App.text(R.string.安装),
                                App.text(R.string.取消),
                                textState
                            )
                            App.runOnActivity(state)
                        } else {
                            AppConfigUtils.adblockEnabled = true
                            callback(true)
                        }
                    }
                }

                36 ->{
                    AppConfigUtils.privateMode = !AppConfigUtils.privateMode
                    val v = if (AppConfigUtils.privateMode) App.text(R.string.开启) else App.text(R.string.关闭)
                    App.echo(v + " " + App.text(R.string.无痕模式))
                }

                40 ->{
                    AppConfigUtils.noImage = !AppConfigUtils.noImage
                    // Reloads so the changed image setting takes effect on the current page.
                    // Nothing reloads when page is null.
                    page?.onReload()
                }

                41 ->{
                    // Only a value of 1 moves to 2. Any other value, including 2 or an unset 0,
                    // becomes 1.
                    if (AppConfigUtils.nightMode == 1) {
                        AppConfigUtils.nightMode = 2
                    } else {
                        AppConfigUtils.nightMode = 1
                    }
                }

                42 ->{
                    AppConfigUtils.fullScreen = !AppConfigUtils.fullScreen
                    // refreshAll runs after the flag changes so the layout picks up the new
                    // full-screen state.
                    it.refreshAll()
                }

                43 ->{
                    Mg.postLoad("m:e2")
                }

                44 ->{
                    Mg.postLoad("dia:ua")
                }

                45 ->{
                    // The launcher is built with two empty strings and run through
                    // App.runOnActivity.
                    App.runOnActivity(DlnaLauncher("", ""))
                }

                46 ->{
                    Mg.postLoad("m:about")
                }

                47 ->{
                    Mg.postLoad("m:userdata")
                }

                48->{
                    Mg.postLoad("m:e3help")
                }

                49->{
                    Mg.postLoad("m:e3debug")
                }

                50->{
                    Mg.postLoad("dia:script")
                }

                37 -> {
                    // url becomes empty when there is no page or when its PAGE_URL is null. mode
                    // holds the pcMode value being requested, the opposite of the current one.
                    val url = if(page==null) "" else page.PAGE_URL ?: ""
                    val mode = !AppConfigUtils.pcMode
                    // relo reloads in place when the target equals the current url. Otherwise only
                    // a WebPage loads the new url, and other page kinds ignore it.
                    val relo: (String) -> Unit = { u:String->
                        if(url == u){
                            page?.onReload()
                        }else if(page is WebPage){
                            page.reload(u)
                        }
                    }
                    var domain = ""
                    if(!url.isEmpty()){
                        domain = if (url.contains("://")) url.substringAfter("://") ?: url else url
                        domain = if (domain.contains("/")) domain.substringBefore("/") ?: domain else domain
                        domain = if (domain.contains(":")) domain.substringBefore(":") ?: domain else domain
                    }
                    // Switch directly when no confirmation is needed, otherwise ask via the PC mode widget
                    if (!url.startsWith("http")
                        || (mode && !domain.startsWith("m."))
                        || (!mode && domain.startsWith("m."))
                    ) {
                        AppConfigUtils.pcMode = mode
                        relo(url)
                    } else {
                        val pcj = SetPcModeHandler(mode, domain, 0f, 0f, relo, url)
                        App.runOnActivity(pcj)
                    }

                }

                38->{
                    if(page is WebPage){
                        // Only web pages enter element inspection. Every other page gets the
                        // unsupported message.
                        page.openElementDebugMode(true)
                    }else{
                        App.echo(App.text(R.string.该页面不支持))
                    }
                }

                39->{
                    // The route is "m:" followed by the resolved text of the 扩展 string, so it
                    // follows that resource's value.
                    Mg.postLoad("m:" + App.text(R.string.扩展))
                }

            }
        }
    }


    /**
     * Scans menuItems in order and returns the imgId of the first item whose id matches. For
     * example, 8 yields R.mipmap.x, while 32, which has a branch in open but no menu entry, yields
     * 0, since Android never assigns 0 as a resource id.
     */
    fun getImageResId(id:Int): Int {
        menuItems.forEach {
            if(it.id == id){
                return it.imgId
            }
        }
        return 0
    }
}
