/*
 * Exposes a set of script-callable browser actions, each taking a LocalScope first, and routes
 * each call to one of a few shared entry points: App.theme callbacks that act on the current page,
 * Mg.postLoad route strings that open built-in screens, AppConfigUtils flags, or WebUtils and
 * Widget helpers. Overloads that differ only in arity let a script pass just a url, or a name and
 * url, with missing values filled with defaults. Toggle actions flip a config flag and then
 * refresh, reload or echo the new state, while the 是否启用 queries read those same flags back. One
 * query blocks its caller until the UI thread has inspected the current page.
 */
package cn.obsavan.apps.extend.e3.app.appclass

import android.content.Intent
import cn.wellalix.page.reader.ReaderPage
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.extend.plugin.FloatBtn
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.FloatPlayerUtils
import cn.obsavan.apps.utils.FunUtils
import cn.obsavan.apps.utils.PageUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.page.VideoPage
import cn.obsavan.page.idia.FanyiDialog
import cn.obsavan.utils.AssetUtils
import cn.obsavan.utils.DimenUtils
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import com.tugoubutu.liulanqi.R
import java.io.Serializable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Implements AppClass and Serializable; it holds no fields, so all state it reads or changes lives
 * in App, AppConfigUtils and the current page.
 */
class MFun: AppClass, Serializable {

    /**
     * 退出应用
     */
    fun 退出(ctx: LocalScope) {
        App.theme {
            it.exitApp()
        }
    }

    /**
     * 窗口管理
     */
    fun 窗口管理(ctx: LocalScope) {
        val app = App

        app.logArgs("窗口管理")
        // Window management and the menu differ only in the theme event they fire at the script's
        // position: touch end here, touch start in 菜单.
        app.theme { it.onTouchEnd(ctx.posX, ctx.posY) }
    }

    /**
     * 菜单
     */
    fun 菜单(ctx: LocalScope) {
        App.theme { it.onTouchStart(ctx.posX, ctx.posY) }
    }

    /**
     * 创建窗口
     *
     * 以 首页 为载体创建窗口
     */
    fun 创建窗口(ctx: LocalScope) {
        App.theme {
            // The home page is delivered through a callback, so opening it happens only once
            // PageUtils supplies it.
            PageUtils.getHomePage { p ->
                it.openPage(p,true,false)
            }
        }
    }

    /**
     * 创建悬浮按钮
     */
    fun 创建悬浮按钮(ctx: LocalScope): FloatBtn {
        return ctx.taskData.createFloat()
    }

    /**
     * 下载
     */
    fun 下载(ctx: LocalScope) {
        App.theme { fp->
            when(AppConfigUtils.downloadMode()){
                0->{
                    Mg.postLoad(":download")
                }
                1->{
                    try {
                        val intent = Intent()
                        // If the external app is not installed, startActivity throws; the catch
                        // shows the error text with NAME replaced by the manager's label and then
                        // opens the download dialog route instead.
                        intent.setClassName("idm.internet.download.manager.plus","idm.internet.download.manager.MainActivity")
                        fp.startActivity(intent)
                    }catch (e: Exception){
                        DiaUtils.showMessage(App.getString2(R.string.openDownloadManagerError).replace("NAME","IDM"))
                        Mg.postLoad("dia:download")
                    }
                }
                2 -> {
                    try {
                        val intent = Intent()
                        intent.setClassName("com.dv.adm","com.dv.get.Main")
                        fp.startActivity(intent)
                    }catch (e: Exception){
                        DiaUtils.showMessage(App.getString2(R.string.openDownloadManagerError).replace("NAME","ADM"))
                        Mg.postLoad("dia:download")
                    }
                }
            }
        }
    }

    /**
     * 下载
     */
    fun 下载 (ctx: LocalScope, url: String){
        // The url-only overload passes a null name, while the name overload below passes an empty
        // third argument.
        WebUtils.download(null,url)
    }

    /**
     * 下载
     */
    fun 下载(ctx: LocalScope, name: String, url: String) {
        WebUtils.download(name,url,"")
    }

    /** 下载
     * @param name 文件名
     * @param url 地址
     * @param headersJson 请求头 JSON
     */
    fun 下载(ctx: LocalScope, name: String, url: String, headersJson: String) {
        // This overload runs on the activity because downloadDef receives it as its first argument
        // along with the headers JSON.
        App.runOnActivity {
            WebUtils.downloadDef(it, name, url, headersJson)
        }
    }

    /**
     * 书签
     */
    fun 书签(ctx: LocalScope) {
        Mg.postLoad(":bookmark")
    }

    /**
     * 是否存在书签
     */
    fun 书签记录是否存在(ctx: LocalScope): Boolean {
        var ret = false

        // The page lookup must run on the UI thread, so the latch makes this caller wait for it;
        // countDown sits outside the try so a thrown lookup still releases the waiter, which then
        // gets false.
        val latch = CountDownLatch(1)

        App.runOnUiThread {
            try{
                val page = App.theme?.currentPage
                ret = page != null && FunUtils.findBookmark(page) != null
            } catch (e: Exception) {

            }

            latch.countDown()
        }
        // 最多等待 10 秒
        try {
            // The await result is ignored: on timeout or interrupt the method returns whatever ret
            // holds, which stays false unless the UI task has already set it.
            latch.await(10, TimeUnit.SECONDS)
        } catch (e1: InterruptedException) {
            e1.printStackTrace()
        }

        return ret
    }

    /**
     * 保存网页
     */
    fun 保存网页(ctx: LocalScope) {
        App.theme { fp->
            val page = fp.currentPage ?: return@theme
            if(page is WebPage){
                // A WebPage whose mWeb is null ends the action silently without the echo.
                WebUtils.saveWebPage(page.mWeb?:return@theme)
            }else{
                App.echo("只可离线保存网页哦")
            }
        }
    }

    /**
     * 窗口全屏
     */
    fun 全屏模式(ctx: LocalScope) {
        App.theme { fp->
            AppConfigUtils.setFullScreenEnabled(!AppConfigUtils.fullScreen)
            fp.refreshAll()
        }
    }

     /**
     * 关于
     */
    fun 关于(ctx: LocalScope) {
        Mg.postLoad("m:about")
    }

    /**
     * 关闭
     */
    fun 关闭(ctx: LocalScope) {
        App.theme { fp ->
            fp.contentFragment?.removeWp(-1)
        }
    }

    /**
     * 分享
     */
    fun 分享(ctx: LocalScope) {
        App.theme { fp->
            val page = fp.currentPage
            // Web pages share their URL; any other page type, or no page, shares the app's share
            // text.
            val msg = if(page is WebPage){
                page.PAGE_URL
            }else{
                App.getString2(R.string.app_share)
            }

            // The share sheet is started from the theme's own context.
            DimenUtils.share(fp.ctx, null, msg)
        }
    }

    /**
     * 前进
     */
    fun 前进(ctx: LocalScope) {
        App.theme { it.goForward() }
    }

    /**
     * 历史
     */
    fun 历史(ctx: LocalScope) {
        Mg.postLoad(":history")
    }

    /**
     * 取复制内容
     */
    fun 取复制内容(ctx: LocalScope): String {
        return DimenUtils.getClipboardText()
    }

    /**
     * 后退
     */
    fun 后退(ctx: LocalScope) {
        App.theme { it.handleBack() }
    }

    /**
     * 复制
     */
    fun 复制(ctx: LocalScope, value: String) {
        DimenUtils.copyText(value)
    }

    /**
     * 调试
     */
    fun E2调试(ctx: LocalScope) {
        Mg.postLoad("m:e2")
    }
    fun E3调试(ctx: LocalScope) {
        Mg.postLoad("m:e3debug")
    }

    fun E3手册(ctx: LocalScope) {
        Mg.postLoad("m:e3help")
    }

    /**
     * 夜间模式
     */
    fun 夜间模式(ctx: LocalScope){
        // Any value other than 1 becomes 1, and 1 becomes 2; for example 0 → 1 and 1 → 2.
        if(AppConfigUtils.nightMode() == 1){
            AppConfigUtils.setNightMode(2)
        } else AppConfigUtils.setNightMode(1)
    }

    /**
     * 审查元素
     */
    fun 审查元素(ctx: LocalScope){
        App.theme { fp ->
            val page = fp.currentPage
            if(page is WebPage){
                page.openElementDebugMode(true)
            } else {
                App.echo(App.getString2(R.string.该页面不支持))
            }
        }
    }

    /**
     * 强制后退
     */
    fun 强制后退(ctx: LocalScope){
        App.theme {
            it.handleBackKey()
        }
    }

    /**
     * 悬浮视频
     */
    fun 悬浮视频(ctx: LocalScope, url:String){
        // With only a url, the url also serves as the player title.
        FloatPlayerUtils.start(url,url)
    }

    /**
     * 悬浮视频
     */
    fun 悬浮视频(ctx: LocalScope, name: String, url: String){
        FloatPlayerUtils.start(name,url)
    }

    /**
     * 打开外部应用
     */
    fun 打开外部应用(ctx: LocalScope, url: String) {
        AssetUtils.openExternalApp(App.context, url)
    }

    /**
     * 扩展
     */
    fun 扩展(ctx: LocalScope){
        // The route name comes from a localized string resource, so it follows the resource value.
        Mg.postLoad("m:${App.getString2(R.string.扩展)}")
    }

    /**
     * 投屏
     */
    fun 投屏(ctx: LocalScope){
        // With no arguments the dialog opens with an empty name and url.
        Widget.showNamedUrlDialog("","")
    }

    /**
     * 投屏
     */
    fun 投屏(ctx: LocalScope,url:String){
        Widget.showNamedUrlDialog("",url)
    }

    /**
     * 投屏
     */
    fun 投屏(ctx: LocalScope,name: String,url: String){
        Widget.showNamedUrlDialog(name,url)
    }

    /**
     * 拦截管理
     */
    fun 拦截管理(ctx: LocalScope){
        // Delegates to 过滤广告, so both names share the same toggle behavior.
        过滤广告(ctx)
    }

    /**
     * 播放
     */
    fun 播放视频(ctx: LocalScope, url: String) {
        // As with the floating player, the url doubles as the title when no name is given.
        Mg.showPage(VideoPage.create(url, url))
    }

    /**
     * 播放视频
     */
    fun 播放视频(ctx: LocalScope, name: String, url: String) {
        Mg.showPage(VideoPage.create(name, url))
    }

    /**
     * 搜索
     */
    fun 搜索(ctx: LocalScope){
        App.theme { fp ->
            fp.onProgressChanged(fp.currentPage)
        }
    }

    /**
     * 无图模式
     */
    fun 无图模式(ctx: LocalScope) {
        App.theme { fp->
            AppConfigUtils.setNoImageEnabled(!AppConfigUtils.noImage)
            // The current page reloads so the new no-image setting takes effect; nothing reloads
            // if there is no page.
            fp.currentPage?.onReload()
        }
    }

    /**
     * 是否启用 无图 模式
     */
    fun 是否启用无图模式(ctx: LocalScope) = AppConfigUtils.noImage

    /**
     * 是否启用 夜间模式
     */
    fun 是否启用夜间模式(ctx: LocalScope) = AppConfigUtils.nightMode() == 1

    /**
     * 是否启用全屏模式
     */
    fun 是否启用全屏模式(ctx: LocalScope) = AppConfigUtils.fullScreen

    /**
     * 是否启用无痕模式
     */
    fun 是否启用无痕模式(ctx: LocalScope) = AppConfigUtils.incognito

    /**
     * 是否启用电脑版
     */
    fun 是否启用电脑版(ctx: LocalScope) = AppConfigUtils.desktopMode

    /**
     * 是否启用翻译
     */
    fun 是否启用翻译(ctx: LocalScope): Boolean{
        return false
    }

    /**
     * 翻译
     */
    fun 翻译(ctx: LocalScope){
        App.theme {fp->
            val page = fp.currentPage
            if(page is WebPage){
                // Web pages and reader pages get translation on their web view; any other page
                // opens the translation dialog under the tag "fanyi".
                WebUtils.enableGoogleTranslate(page.mWeb?:return@theme)
            }else if(page is ReaderPage){
                page.readerView?.let { WebUtils.enableGoogleTranslate(it.mWeb) }
            }else FanyiDialog().show(fp.ctx.supportFragmentManager,"fanyi")
        }
    }

    /**
     * 电脑版
     */
    fun 电脑模式(ctx: LocalScope) {
        App.theme { fp->
            val page = fp.currentPage
            // The flag flips before the echo, so the message reports the new state, and the reload
            // then applies it to the page.
            AppConfigUtils.setDesktopModeEnabled(!AppConfigUtils.desktopMode)
            App.echo("${App.getString2(if(AppConfigUtils.desktopMode) R.string.开启 else R.string.关闭)} ${App.getString2(R.string.电脑模式)}")
            page?.onReload()
        }
    }

    /**
     * 自定义UA
     */
    fun UA设置(ctx: LocalScope) {
        // The dialog opens at the script's touch position; choosing a value stores it as the
        // WebView UA and reloads through the theme.
        Widget.showUaSetupDialog(ctx.posX, ctx.posY) { value ->
            AppData.setWebViewUa(value)
            App.theme { it.onReload() }
        }
    }

    /**
     * 添加 书签
     */
    fun 添加书签(ctx: LocalScope){
        App.theme { fp ->
            fp.currentPage?.addBookmark()
        }
    }

    /**
     * 页内查找
     */
    fun 页内查找(ctx: LocalScope) {
        App.theme { fp->
            val page = fp.currentPage
            if (page is WebPage)
                // Pages that are not WebPage get no feedback here.
                WebUtils.showTextSearch(page.ctx, page)
        }
    }

    /**
     * 源码
     */
    fun 源码(ctx: LocalScope){
        App.theme { fp ->
            if(fp.currentPage is WebPage){
                // The code route carries the page's PAGE_SIGN in the lp parameter.
                Mg.postLoad("m:code?lp=" + fp.currentPage?.PAGE_SIGN)
            }else App.echo(App.getString2(R.string.该页面不支持))
        }
    }

    /**
     * 页面信息
     */
    fun 页面信息(ctx: LocalScope){
        App.theme { fp ->
            val page = fp.currentPage
            if(page is WebPage){
                // Both the sign and the URL go into the query string as they are.
                Mg.postLoad("m:pageinfo?lp=" + page.PAGE_SIGN + "&url=${page.PAGE_URL}")
            }else App.echo("无法查看该页信息")
        }
    }

    /**
     * 视频投屏
     */
    fun 视频投屏 (ctx: LocalScope, url: String) {
        // Both 视频投屏 overloads open the same dialog as 投屏, but from within runOnActivity; the
        // url-only form also uses the url as the name.
        App.runOnActivity {
            Widget.showNamedUrlDialog(url, url)
        }
    }

    /**
     * 视频投屏
     */
    fun 视频投屏 (ctx: LocalScope, name: String, url: String) {
        App.runOnActivity {
            Widget.showNamedUrlDialog(name, url)
        }
    }

    /**
     * 资源记录
     */
    fun 资源记录(ctx: LocalScope){
        App.theme { fp ->
            Mg.postLoad("m:logcat?lp=" + (fp.currentPage?.PAGE_SIGN))
        }
    }

    /**
     * 无痕模式
     */
    fun 无痕模式(ctx: LocalScope){
        // 无痕模式 and 隐私模式 behave the same: they flip incognito and echo the new state.
        AppConfigUtils.setIncognitoEnabled(!AppConfigUtils.incognito)

        App.echo("${App.getString2(if(AppConfigUtils.incognito) R.string.开启 else R.string.关闭)} ${App.getString2(R.string.无痕模式)}")
    }

    /**
     * 隐私模式
     */
    fun 隐私模式(ctx: LocalScope) {
        AppConfigUtils.setIncognitoEnabled(!AppConfigUtils.incognito)

        App.echo("${App.getString2(if(AppConfigUtils.incognito) R.string.开启 else R.string.关闭)} ${App.getString2(R.string.无痕模式)}")
    }

    /**
     * 过滤广告
     */
    fun 过滤广告(ctx: LocalScope){
        // Turning ad blocking off is direct; when it is off, this calls requireAdblock with an
        // empty callback instead of setting the flag here.
        if (AppConfigUtils.adBlock){
            AppConfigUtils.setAdBlockEnabled(false)
        } else {
            ExtendUtils.requireAdblock {  }
        }
    }

    /**
     * 是否启用过滤广告
     */
    fun 是否启用过滤广告(ctx: LocalScope): Boolean{
        return AppConfigUtils.adBlock
    }

    /**
     * 是否启用悬浮视频
     */
    fun 是否启用悬浮视频(ctx: LocalScope): Boolean{
        return AppConfigUtils.floatVideo
    }

    /**
     * 悬浮视频
     */
    fun 悬浮视频(ctx: LocalScope){
        // This no-argument overload toggles the floating-video setting rather than starting
        // playback like the overloads above.
        AppConfigUtils.setFloatVideoEnabled(!AppConfigUtils.floatVideo)

        App.echo("${App.getString2(if(AppConfigUtils.floatVideo) R.string.开启 else R.string.关闭)} ${App.getString2(R.string.悬浮视频)}")
    }

    /**
     * 输出
     */
    fun 输出(ctx: LocalScope,str: String): String{
        // The text only goes to the log; the script always receives an empty string.
        App.logArgs("输出",str)
        return ""
    }

    /**
     * 是否启用阅读模式
     */
    fun 是否启用阅读模式(ctx: LocalScope): Boolean{
        // Reader mode is read from the current page type rather than a config flag, and a missing
        // theme yields false.
        return App.theme?.currentPage is ReaderPage
    }

    /**
     * 阅读模式
     */
    fun 阅读模式(ctx: LocalScope){
        // Opens the reader through FunUtils with the fixed code 27.
        FunUtils.open(27)
    }

    /**
     * 离线页面
     */
    fun 离线页面(ctx: LocalScope){
        Mg.postLoad(":离线页面")
    }

    /**
     * 首页
     */
    fun 首页(ctx: LocalScope){
        App.theme { fp->
            fp.goHome()
        }
    }

    /**
     * 设置
     */
    fun 设置(ctx: LocalScope){
        Mg.postLoad(":setup")
    }

    /**
     * 脚本
     */
    fun 脚本(ctx: LocalScope){
        Mg.postLoad(":script")
    }
}
