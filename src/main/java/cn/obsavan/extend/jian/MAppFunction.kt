/*
 * A command set for the Jian script engine. pFun takes a command name and its script arguments and
 * uses reflection to find a public method with that name whose parameters match the argument
 * types, then calls it with the calling JianLeiApi context as the first argument. Most commands do
 * one of three things: flip a flag in AppConfigUtils and show a toast, open an internal page by
 * passing an address string to Mg.load, or act on the browser's current page inside App.withFp.
 * Overloads that share a name differ only in their trailing parameters, and pFun picks one from
 * the runtime types of the arguments.
 */
package cn.obsavan.extend.jian

import cn.wellalix.page.reader.ReaderPage
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfig
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.FloatPlayerUtils
import cn.obsavan.apps.utils.FunUtils
import cn.obsavan.apps.utils.PageUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.extend.JianRunLei
import cn.obsavan.page.VideoPage
import cn.obsavan.page.idia.FanyiDialog
import cn.obsavan.page.mso.MsoPage
import cn.obsavan.page.mso.WebFragment
import cn.obsavan.page.web.WebUtils
import cn.obsavan.utils.DpUtils
import cn.obsavan.utils.FileUtils
import cn.nr19.jian.JianUtils
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianLeiChild
import cn.nr19.jian.`object`.JianObject
import cn.nr19.jian_view.view.FloatBtn
import com.tugoubutu.liulanqi.R
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * pFun reaches these methods only by name through reflection, so static analysis sees no callers
 * for them.
 */
@Suppress("UNUSED")
class MAppFunction: JianObject {

    /**
     * Maps the configured download mode to an action: 1 and 2 open an external downloader and 0
     * opens the internal ":download" page. Any other value does nothing. pFun never reaches this
     * overload, because it always looks for a JianLeiApi first parameter.
     */
    fun 下载() {
        when (AppConfigUtils.downloadMode()) {
            1 -> {
                WebUtils.openIdmDownloader()
            }
            2 -> {
                WebUtils.openAdmDownloader()
            }
            0 -> {
                Mg.load(":download")
            }
        }
    }

    @Throws(ParserException::class)
    fun 创建悬浮按钮(lei: JianLeiApi): FloatBtn {
        // Walk up the parent chain until the running class is found
        var cur: JianLeiApi? = lei
        var runLei: JianRunLei?
        while (true) {
            // JianLei2 and JianLeiChild both step to their parent. Anything else, including a null
            // parent at the top of the chain, ends the search with no running class.
            if (cur is JianRunLei) {
                runLei = cur
                break
            }
            if (cur is JianLei2) {
                cur = cur.parent
                continue
            }
            if (cur !is JianLeiChild) {
                runLei = null
                break
            }
            cur = cur.parent
        }
        val make = runLei?.createFloatBtn()
        // The error is thrown both when no JianRunLei was found and when its createFloatBtn
        // returns null.
        return make ?: throw ParserException("该指令中无法创悬浮按钮", 0)
    }

    /**
     * Turning the flag on goes through FloatPlayerUtils.onToggle, whose callback supplies the new
     * value and shows the toast. Turning it off happens directly in the else branch.
     */
    fun 悬浮视频(lei: JianLeiApi) {
        if(!AppConfigUtils.floatVideo) {
            FloatPlayerUtils.onToggle {
                AppConfigUtils.floatVideo = it
                if (AppConfigUtils.floatVideo) App.toast(App.getString(R.string.开启) +" "+ App.getString(R.string.悬浮视频))
                else App.toast(App.getString(R.string.关闭) +" "+ App.getString(R.string.悬浮视频))
            }
        } else {
            // This branch runs only when the flag was true, so the flip turns it off and the toast
            // takes the 关闭 form.
            AppConfigUtils.floatVideo = !AppConfigUtils.floatVideo
            if (AppConfigUtils.floatVideo) App.toast(App.getString(R.string.开启) +" "+ App.getString(R.string.悬浮视频))
            else App.toast(App.getString(R.string.关闭) +" "+ App.getString(R.string.悬浮视频))
        }
    }

    fun 投屏(lei: JianLeiApi) {
        // Opens the dialog with an empty name and an empty URL.
        Widget.showNamedUrlDialog("","")
    }

    fun 播放视频(lei: JianLeiApi, url: String) {
        // The URL is used as both the title and the address.
        Mg.showPage(VideoPage.create(url, url))
    }

    fun 无痕模式(lei: JianLeiApi) {
        AppConfigUtils.incognito = !AppConfigUtils.incognito
        if (AppConfigUtils.incognito) App.toast(App.getString(R.string.开启) + " " + App.getString(R.string.无痕模式))
        else App.toast(App.getString(R.string.关闭) + " " + App.getString(R.string.无痕模式))
    }

    fun 是否启用全屏模式(lei: JianLeiApi) : Boolean { return(AppConfigUtils.fullscreen) }

    fun 是否启用悬浮视频(lei: JianLeiApi) : Boolean { return(AppConfigUtils.floatVideo) }

    fun 是否启用无图模式(lei: JianLeiApi) : Boolean { return(AppConfigUtils.noPicMode) }

    fun 是否启用无痕模式(lei: JianLeiApi) : Boolean { return(AppConfigUtils.incognito) }

    fun 是否启用电脑版(lei: JianLeiApi) : Boolean { return(AppConfigUtils.desktopMode) }

    fun 是否启用过滤广告(lei: JianLeiApi) : Boolean { return(AppConfigUtils.adBlock()) }

    /**
     * Unlike the other queries, this one reads no stored flag. It is true only when the current
     * page is a ReaderPage, and a null page gives false.
     */
    fun 是否启用阅读模式(lei: JianLeiApi) : Boolean { return App.main().page?.currentPage is ReaderPage }

    fun 视频投屏(lei:JianLeiApi,url:String) {
        App.withActivity {
            Widget.showNamedUrlDialog(url, url)
        }
    }

    fun 过滤广告(lei: JianLeiApi) {
        // Disabling ad blocking takes effect at once. Enabling it goes through
        // ExtendUtils.requireAdblock, and its completion callback is not used.
        if(AppConfigUtils.adBlock()){
            AppConfigUtils.adBlock(false)
        } else {
            ExtendUtils.requireAdblock {

            }
        }
    }

    fun 隐私模式(lei: JianLeiApi) {
        // Alias that shares the incognito toggle.
        无痕模式(lei)
    }

    fun 下载(lei: JianLeiApi) {
        下载()
    }

    fun 投屏(lei: JianLeiApi,url:String) {
        Widget.showNamedUrlDialog("",url)
    }

    fun 播放视频(lei: JianLeiApi,name:String,url:String) {
        Mg.showPage(VideoPage.create(name, url))
    }

    fun 视频投屏(lei:JianLeiApi,name:String,url:String) {
        App.withActivity {
            Widget.showNamedUrlDialog(name, url)
        }
    }

    fun 下载(lei: JianLeiApi,url:String) {
        // Passes a null name, leaving naming to startDownloadWithAgent.
        WebUtils.startDownloadWithAgent(null,url)
    }

    fun 投屏(lei: JianLeiApi,name:String,url:String) {
        Widget.showNamedUrlDialog(name,url)
    }

    fun 下载(lei: JianLeiApi,name:String,url:String) {
        WebUtils.startDownloadWithAgent(name,url,"")
    }

    /**
     * pFun selects this overload when the argument's runtime class is EON. The headers reach the
     * dialog as the EON's toString form, matching the String overload below.
     */
    fun 下载(lei: JianLeiApi,name:String,url:String,headers:EON) {
        App.withActivity {
            WebUtils.showDownloadDialog(it,name,url,headers.toString())
        }
    }

    fun 悬浮视频(lei: JianLeiApi,url:String) {
        FloatPlayerUtils.play(url, url)
    }

    fun 下载(lei: JianLeiApi,name:String,url: String,headersEON:String) {
        App.withActivity {
            WebUtils.showDownloadDialog(it,name, url, headersEON)
        }
    }

    fun 悬浮视频(lei: JianLeiApi,name: String,url: String) {
        FloatPlayerUtils.play(name, url)
    }

    fun E2调试(lei: JianLeiApi) {
        Mg.load("m:e2")
    }

    fun E3手册(lei: JianLeiApi) {
        Mg.load("m:e3help")
    }

    fun E3调试(lei: JianLeiApi) {
        Mg.load("m:e3debug")
    }

    fun UA设置(lei: JianLeiApi) {
        // The conf values "x" and "y" go through JianUtils.toInt and are then converted to Float
        // for the dialog.
        Widget.showUaSetupDialog(JianUtils.toInt(lei.getConf("x")).toFloat(), JianUtils.toInt(lei.getConf("y")).toFloat()) {
            // The chosen UA is set in memory and persisted under "webviewUa", and then the current
            // content fragment reloads.
            AppData.setWebViewUa(it)
            AppConfig.putString("webviewUa", it)
            App.withFp { fp ->
                fp.contentFragment?.onReload()
            }
        }
    }

    // Resolves the command method by name and argument types, falling back to the default handler
    override fun pFun(data: JianLeiApi, name: String, pars: List<Any>): Any? {
        // The context is always the first parameter type. For example, name "投屏" with pars
        // ["a","b"] builds the types [JianLeiApi, String, String] and resolves 投屏(lei, name, url).
        val types = ArrayList<Class<*>>()
        val values = ArrayList<Any>()
        types.add(JianLeiApi::class.java)
        values.add(data)
        for (par in pars) {
            // Kotlin's Boolean, Int, Double and Float classes are the primitive types here, so the
            // arguments match the methods' primitive parameters. Int and Long both look up an Int
            // parameter.
            when (par) {
                is Boolean -> types.add(Boolean::class.java)
                is String -> types.add(String::class.java)
                is Int, is Long -> types.add(Int::class.java)
                is Double -> types.add(Double::class.java)
                is Float -> types.add(Float::class.java)
                is JianLeiApi -> types.add(JianLeiApi::class.java)
                else -> types.add(par.javaClass)
            }
            // Values keep their original objects. Only the lookup types are normalised.
            values.add(par)
        }
        return try {
            val method = javaClass.getMethod(name, *types.toTypedArray())
            // Methods returning Unit come back from reflection as null, so script callers get an
            // empty string instead.
            method.invoke(this, *values.toTypedArray()) ?: ""
        } catch (e: InvocationTargetException) {
            // Unwraps exceptions thrown inside a command, so a ParserException from 创建悬浮按钮 reaches
            // the script engine itself rather than as a reflection wrapper.
            throw e.cause ?: e
        } catch (e: Exception) {
            // Any other failure, such as no method matching the name and types, falls back to the
            // inherited handler.
            super.pFun(data, name, pars)
        }
    }

    fun 书签(lei: JianLeiApi) {
        Mg.load(":bookmark")
    }

    fun 书签记录是否存在(lei: JianLeiApi) : Boolean {
        // The lookup runs on the UI thread while the calling thread waits on the latch for at most
        // 10 seconds.
        val lock = CountDownLatch(1)
        var b = false
        App.runUi {
            try {
                val page = App.main().page?.currentPage
                // Exceptions are swallowed here so that countDown still runs and the waiting
                // thread is released.
                b = page != null && FunUtils.findReader(page) != null
            }catch (ignored:Exception){ }
            lock.countDown()
        }
        try {
            lock.await(10, TimeUnit.SECONDS)
        }catch (e: InterruptedException){
            e.printStackTrace()
        }
        // Returns false if the UI block has not set b by the time the wait ends, whether by
        // timeout or interruption.
        return b
    }

    fun 保存网页(lei: JianLeiApi) {
        App.withFp { BrowserView ->
            BrowserView.currentPage?.let { page ->
                if(page is WebPage) {
                    // A WebPage with a null mWeb is skipped silently, and a null current page does
                    // nothing at all.
                    page.mWeb?.let {
                        WebUtils.saveWebPage(it)
                    }
                }else {
                    App.toast("只可离线保存网页哦")
                }
            }
        }
    }

    fun 全屏模式(lei: JianLeiApi) {
        App.withFp {
            // The flag is flipped first so that updateLayout reads the new value.
            AppConfigUtils.fullscreen = !AppConfigUtils.fullscreen
            it.updateLayout()
        }
    }

    fun 关于(lei: JianLeiApi) {
        Mg.load("m:about")
    }

    fun 关闭(lei: JianLeiApi) {
        App.withFp {
            // Passes -1 as the position to contentFragment.setPosition.
            it.contentFragment?.setPosition(-1)
        }
    }

    fun 分享(lei: JianLeiApi) {
        App.withFp { BrowserView ->
            val page = BrowserView.currentPage
            // Web pages share their URL. Any other page type, or none, shares the app's share text
            // instead.
            DpUtils.share(BrowserView.ctx, if (page is WebPage) page.PAGE_URL else App.getString(R.string.app_share))
        }
    }

    fun 创建窗口(lei: JianLeiApi) {
        App.withFp { fp ->
            PageUtils.getHomePage { page ->
                fp.openPage(page, true, false)
            }
        }
    }

    fun 刷新(lei: JianLeiApi) {
        App.withFp {
            it.contentFragment?.onReload()
        }
    }

    fun 前进(lei: JianLeiApi) {
        App.withFp {
            it.navigator?.goForward()
        }
    }

    fun 历史(lei: JianLeiApi) {
        Mg.load(":history")
    }

    fun 取复制内容(lei: JianLeiApi) : String {
        return(DpUtils.getClipboard())
    }

    fun 后退(lei: JianLeiApi) {
        App.withFp { BrowserView ->
            BrowserView.onBack()
        }
    }

    fun 复制(lei: JianLeiApi, value: String) {
        DpUtils.setClipboard(value)
    }

    fun 夜间模式(lei: JianLeiApi) {
        // Toggles between 1 and 2. Any value other than 1, including 0, becomes 1.
        if (AppConfigUtils.nightMode() == 1) {
            AppConfigUtils.setNightMode(2)
        } else {
            AppConfigUtils.setNightMode(1)
        }
    }

    fun 审查元素(lei: JianLeiApi) {
        App.withFp { BrowserView ->
            if(BrowserView.currentPage is WebPage) {
                (BrowserView.currentPage as WebPage).openElementDebugMode(true)
            }
            else if(BrowserView.currentPage is MsoPage) {
                // For an MsoPage, the element inspector opens only when its current fragment is a
                // WebFragment. A null web does nothing.
                if ((BrowserView.currentPage as MsoPage).cur() is WebFragment) {
                    ((BrowserView.currentPage as MsoPage).cur() as WebFragment).web?.openElementDebugMode(
                        true)
                } else {
                    App.toast(App.getString(R.string.该页面不支持))
                }
            }
            else {
                App.toast(App.getString(R.string.该页面不支持))
            }
        }
    }

    fun 强制后退(lei: JianLeiApi) {
        App.withFp { BrowserView ->
            BrowserView.forceBack()
        }
    }

    fun 打开外部应用(lei: JianLeiApi,url: String) {
        FileUtils.openExternal(App.context,url)
    }

    fun 扩展(lei: JianLeiApi) {
        // The internal page address is built from a localised string resource.
        Mg.load("m:"+App.getString(R.string.扩展))
    }

    fun 拦截管理(lei: JianLeiApi) {
        // Alias that shares the ad-blocking toggle.
        过滤广告(lei)
    }

    fun 搜索(lei: JianLeiApi) {
        App.withFp {
            it.search(it.currentPage)
        }
    }

    fun 无图模式(lei: JianLeiApi) {
        App.withFp {
            val noPic = AppConfigUtils.noPicMode
            val enable = !noPic
            // enable is always the negation of noPic, so each call flips the flag, persists it
            // under "noPicMode" and reloads the page.
            if (noPic != enable) {
                AppConfigUtils.noPicMode = enable
                AppConfig.putBoolean("noPicMode", enable)
            }
            it.currentPage?.onReload()
        }
    }

    /**
     * Only mode 1 counts as enabled, matching the toggle in 夜间模式.
     */
    fun 是否启用夜间模式(lei: JianLeiApi) : Boolean { return AppConfigUtils.nightMode() == 1 }

    /**
     * Always reports translation as off.
     */
    fun 是否启用翻译(lei: JianLeiApi) : Boolean { return false }

    fun 添加书签(lei: JianLeiApi) {
        App.withFp {
            it.currentPage?.addBookmark()
        }
    }

    fun 源码(lei: JianLeiApi) {
        App.withFp {
            if (it.currentPage is WebPage) {
                // The page's PAGE_SIGN is passed to the code page as the lp parameter.
                Mg.load("m:code?lp=" + it.currentPage?.PAGE_SIGN)
            } else {
                App.toast(App.getString(R.string.该页面不支持))
            }
        }
    }

    fun 电脑模式(lei: JianLeiApi) {
        App.withFp { BrowserView ->
            val page = BrowserView.currentPage

            // The flag flips before the reload so that the reloaded page picks it up. No reload
            // happens when there is no current page.
            AppConfigUtils.desktopMode = !AppConfigUtils.desktopMode

            if (AppConfigUtils.desktopMode) App.toast(App.getString(R.string.开启) +" "+ App.getString(R.string.电脑模式))
            else App.toast(App.getString(R.string.关闭) +" "+ App.getString(R.string.电脑模式))
            if (page != null) {
                page.onReload()
            }
        }
    }

    fun 离线页面(lei: JianLeiApi) {
        Mg.load(":离线页面")
    }

    fun 窗口管理(lei: JianLeiApi) {
        App.withFp {
            JianUtils.toInt(lei.getConf("x"))
            JianUtils.toInt(lei.getConf("y"))
            it.showWindowManager()
        }
    }

    fun 网站设置(lei: JianLeiApi) {
        App.withFp { BrowserView ->
            val page = BrowserView.currentPage
            if(page is WebPage) {
                // Both the page sign and the URL are concatenated into the query string.
                Mg.load("m:website?lp=" + page.PAGE_SIGN + "&url=" + page.PAGE_URL)
            } else {
                App.toast(App.getString(R.string.该页面不支持))
            }
        }
    }

    fun 翻译(lei: JianLeiApi) {
        App.withFp {
            val p = it.currentPage
            if(p is WebPage) {
                WebUtils.enableWebTranslate(
                    p.mWeb ?: return@withFp
                )
            } else if(p is ReaderPage) {
                p.fanyi()
            } else {
                // Any other page, including a null one, opens FanyiDialog on the activity's
                // fragment manager.
                FanyiDialog().show(it.ctx.supportFragmentManager, "fanyi")
            }
        }
    }

    fun 脚本(lei: JianLeiApi) {
        Mg.load(":script")
    }

    fun 菜单(lei: JianLeiApi) {
        App.withFp {
            // The menu opens at the conf values "x" and "y", converted by JianUtils.toInt.
            it.showMenu(JianUtils.toInt(lei.getConf("x")), JianUtils.toInt(lei.getConf("y")))
        }
    }

    fun 设置(lei: JianLeiApi) {
        Mg.load(":setup")
    }

    fun 资源记录(lei: JianLeiApi) {
        App.withFp {
            Mg.load("m:logcat?lp=" + it.currentPage?.PAGE_SIGN)
        }
    }

    fun 输出(lei: JianLeiApi, str: String) : String {
        // Writes the string to the app log under the tag "输出" and returns an empty string, so
        // scripts get a value back.
        App.log("输出",str)
        return("")
    }

    fun 退出(lei: JianLeiApi) {
        App.withFp {
            it.exit()
        }
    }

    fun 阅读模式(lei: JianLeiApi) {
        FunUtils.exec(27)
    }

    fun 页内查找(lei: JianLeiApi) {
        App.withFp { BrowserView ->
            BrowserView.let {
                val page = it.currentPage
                // Pages other than WebPage are ignored without a toast.
                if (page is WebPage)
                    WebUtils.showTextSearchView(
                        page.ctx,
                        page
                    )
            }
        }
    }

    fun 页面信息(lei: JianLeiApi) {
        App.withFp { BrowserView ->
            val page = BrowserView.currentPage
            if(page is WebPage) {
                // Same query shape as 网站设置, but it opens the page-info screen.
                Mg.load("m:pageinfo?lp="+page.PAGE_SIGN+"&url="+page.PAGE_URL)
            }else
                App.toast("无法查看该页信息")
        }
    }

    fun 首页(lei: JianLeiApi) {
        App.withFp {
            it.home()
        }
    }
}
