/*
 * Turns app-internal addresses into screens. getHomePage reads the configured home address and
 * hands a Page to its callback, either directly or after Mg resolves it. createFrame maps an
 * address to a LocalVueFrame by its bare name, and parseParams pulls parameters from the same
 * address so the new frame can be primed with them. stripPrefix produces that bare name by peeling
 * off any run of "dia:", ":" and "m:" prefixes and cutting at the first "?" or "/".
 * createErrorView builds a text view from the f_error layout.
 */
package cn.obsavan.apps.utils

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.nr19.jian.utils.OItem
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.page.HomePage
import cn.obsavan.page.settings.AboutView
import cn.obsavan.page.settings.AdFilterPage
import cn.obsavan.page.settings.BackupView
import cn.obsavan.page.settings.BlankSettingsPage
import cn.obsavan.page.settings.DebugEditorPage
import cn.obsavan.page.settings.FvDownload
import cn.obsavan.page.settings.FvDownloadSettings
import cn.obsavan.page.settings.FvE2Debug
import cn.obsavan.page.settings.FvE3Help
import cn.obsavan.page.settings.FvExtend
import cn.obsavan.page.settings.FvExtendBatchManager
import cn.obsavan.page.settings.FvExtendShop
import cn.obsavan.page.settings.FvLocalPage
import cn.obsavan.page.settings.FvPageInfo
import cn.obsavan.page.settings.FvScriptEdit
import cn.obsavan.page.settings.FvSetADFile
import cn.obsavan.page.settings.FvSetExtend
import cn.obsavan.page.settings.FvSetPrivacy
import cn.obsavan.page.settings.FvUserDataView
import cn.obsavan.page.settings.PagerLayoutListener
import cn.obsavan.page.settings.SearchSettingsPage
import cn.obsavan.page.settings.SetupPage
import cn.obsavan.page.settings.UiSettingsPage
import cn.obsavan.page.settings.WebScriptFrame
import cn.obsavan.page.settings.WebSettingsPage
import cn.obsavan.page.settings.WebsiteSetupView
import cn.obsavan.page.settings.WebsiteSettingsPage
import cn.obsavan.page.local.LocalPage
import cn.obsavan.page.local.LocalVueFrame
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.isEmpty
import cn.obsavan.toolutils.substringAfter
import cn.obsavan.toolutils.substringBefore
import com.tugoubutu.liulanqi.R
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

object PageUtils {

    /**
     * Delivers the home page through the callback: directly for the "m:" local cases, and through
     * Mg for "m:video" and for addresses without "m:". Branch order matters here: "m:home" and
     * "m:video" must be tested before the general "m:" prefix, or they would open as a LocalPage.
     */
    fun getHomePage(callback: (page:Page)->Unit){
        val u = AppConfigUtils.homeUrl
        if(u.startsWith("m:home")){
            callback(HomePage.newInstance(""))
        }
        else if (u.startsWith("m:video")){
            Mg.getPage(u, "", false, callback)
        }
        else if(u.startsWith("m:")){
            // The full address, prefix included, is passed to the page under the "url" argument
            // key.
            val fr= LocalPage()
            val bundle= Bundle().apply {
                putString("url",u)
            }
            fr.arguments=bundle
            callback(fr)
            return
        }
        else{
            // When Mg returns null for the address, it is opened as a plain web page instead, so
            // the callback is invoked in both outcomes.
            Mg.resolvePage(u,"" , false){
                if (it!=null) {
                    callback(it)
                }
                else{
                    callback(WebPage.create(u, "", 0, ""))
                }
            }
    }
    }
    /**
     * Returns null for any name not listed below, so callers must handle that case. Branches are
     * tried top to bottom and the first match wins; each one accepts a localized resource string
     * plus literal aliases. Parameters are parsed from the untouched url, not from xurl, because
     * stripPrefix drops everything after "?" or "/".
     */
    public fun createFrame(ctx: Context, url: String):LocalVueFrame?{
        var r:LocalVueFrame? = null
        // For example, "dia:m:history?tab=1" becomes "history".
        var xurl=stripPrefix(url)

        when(xurl){
            "local-page","离线页面", "离线网页" -> {
                r=FvLocalPage(ctx, null, 0)
            }
            "about",App.getString2(R.string.关于软件), "关于软件" ->{
                r=AboutView(ctx)
            }
            App.getString2(R.string.书签),"bookmark","书签",App.getString2(R.string.书签历史),"userdata" ->{
               val uv= FvUserDataView(ctx)
                uv.setItems(parseParams(url))
                r=uv
            }
            App.getString2(R.string.历史),"history","历史" ->{
                val uv= FvUserDataView(ctx)
                uv.setItems(parseParams(url))
                // Page 1 is selected right away only when the pager already holds two children.
                // Otherwise a PagerLayoutListener is attached to the pager's global layout
                // callback to handle it later.
                if (uv.mViewPager.childCount == 2) {
                    uv.setCurPage(1)
                }
                else{
                    // 创建一个 ViewTreeObserver.OnGlobalLayoutListener
                    val layoutListener = PagerLayoutListener(uv)

                    // 获取 ViewTreeObserver 对象
                    val observer = uv.mViewPager.viewTreeObserver

                    // 将 OnGlobalLayoutListener 添加到 ViewTreeObserver 中
                    observer.addOnGlobalLayoutListener(layoutListener)
                }
                r=uv
            }
            App.getString2(R.string.设置),"setup","设置" ->{
                r=SetupPage(ctx, null, 0)
            }
            App.getString2(R.string.个性化设置),"set-ui","个性化" ->{
                r=UiSettingsPage(ctx, null, 0)
            }
            App.getString2(R.string.网页设置),"set-web","网页设置" ->{
                r=WebSettingsPage(ctx, null, 0)
            }
            App.getString2(R.string.数据备份),"set-backups","数据备份" ->{
                r=BackupView(ctx, null, 0)
            }
            App.getString2(R.string.网站设置管理),"set-website-all" ->{
                r=WebsiteSettingsPage(ctx, null, 0)
            }
            "脚本","script","webscript" ->{
                r= WebScriptFrame(ctx, null, 0)
            }
             "webscript-create","脚本编辑","webscript-edit" ->{
                r= FvScriptEdit(ctx, null, 0)
            }
            App.getString2(R.string.广告过滤),"set-ad","拦截设置" ->{
                r=AdFilterPage(ctx)
            }
            App.getString2(R.string.编辑规则文件),"set-ad-file" ->{
                val uv=FvSetADFile(ctx, null, 0)
                uv.setItems(parseParams(url))
                r=uv
            }
            App.getString2(R.string.隐私设置),"set-privacy","隐私设置" ->{
                r= FvSetPrivacy(ctx, null, 0)
            }
            App.getString2(R.string.搜索设置),"set-search","搜索设置" ->{
                r=SearchSettingsPage(ctx, null, 0)
            }
            App.getString2(R.string.扩展设置),"set-extend","扩展设置" ->{
                r=FvSetExtend(ctx, null, 0)
            }
            App.getString2(R.string.批量操作),"set-extend-batch", "批量操作" ->{
                r=FvExtendBatchManager(ctx)
            }
            App.getString2(R.string.下载设置),"set-download","下载设置" ->{
                r=FvDownloadSettings(ctx, null, 0)
            }
            App.getString2(R.string.扩展),"extend-list" ->{
                r=FvExtend(ctx)
            }
            App.getString2(R.string.简调试),"e3debug","e3" ->{
                r=DebugEditorPage(ctx)
            }
            App.getString2(R.string.E3函数大全),"e3help" ->{
                r=FvE3Help(ctx, null, 0)
            }
            "test" ->{
                r=BlankSettingsPage(ctx)
            }
            App.getString2(R.string.扩展市场),"extend-shop","扩展市场" ->{
                r=FvExtendShop(ctx).apply { setItems(parseParams(url)) }
            }
            App.getString2(R.string.E2调试),"e2" ->{
                val debug=FvE2Debug(ctx)
                val parms=parseParams(url)
                // Only the first parameter's value is used, whatever its key, and it is passed
                // through Mg.resolveTmpSign before it becomes the debugger's code.
                if (parms.size>0) {
                    debug.setCode(Mg.resolveTmpSign(parms[0].v))
                }
                r=debug
            }
            "下载管理","download",App.getString2(R.string.下载管理),"下载" ->{
                r=FvDownload(ctx, null, 0)
            }
            App.getString2(R.string.网站设置),"网站选项","website" ->{
                val ff=WebsiteSetupView(ctx, null, 0)
                ff.setItems(parseParams(url))
                r=ff
            }
            App.getString2(R.string.页面信息),"页面信息","pageinfo" ->{
                val ff=FvPageInfo(ctx, null, 0)
                ff.setItems(parseParams(url))
                r=ff
            }
            else ->{
                return null
            }
        }
        return r
    }

    /**
     * Reads two address forms. With "?", each "&"-separated pair becomes an OItem of key and
     * URL-decoded value, so "m:e2?code=a%20b" gives ("code", "a b"). Without "?" but with "/",
     * everything after the first "/" becomes one item with an empty key, so "m:website/x.com"
     * gives ("", "x.com"). Any other address gives an empty list.
     */
    fun parseParams(_url_:String):ArrayList<OItem>{
        val params = ArrayList<OItem>()
        var url=_url_
        var k=false
        // A non-null result from substringAfter is what marks the query as present and switches to
        // pair parsing.
        url.substringAfter("?")?.let {
            url=it
            k=true
        }
        if (k) {
            url.split("&").forEach { kv ->
                var key = kv.substringBefore("=") ?: ""
                // A pair without "=" keeps the whole pair text as its value.
                var value = kv
                val after = kv.substringAfter("=")
                if (after != null) {
                    value = after
                }
                if (!isEmpty(value)){
                    // Decoding failures are logged and the raw value is kept, so one bad escape
                    // never drops a pair from the list.
                    value = try {
                        URLDecoder.decode(value, "utf-8")
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                        value
                    } catch (e: IllegalArgumentException) {
                        e.printStackTrace()
                        value
                    }
                }
                params.add(OItem(key.toString(), value))
            }
            return params
        }
        else{
            if (url.contains("/")){
                var value=url.substringAfter("/") ?: ""
                if (!isEmpty(value)){
                    value = try {
                        URLDecoder.decode(value, "utf-8")
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                        value
                    }
                }
                params.add(OItem("",value ))
            }
        }
        return params
    }

    /**
     * Recursion removes the prefixes in any order and any number, so "dia::m:x" and "m:dia:x" both
     * reduce to "x". After that, "?" is checked before "/", so "a/b?c" gives "a/b" rather than
     * "a".
     */
    fun stripPrefix(str:String):String{
        var s=str
        if (s.startsWith("dia:")){
            s=s.substring(4)
            return stripPrefix(s)
        }
        else if (s.startsWith(":")){
            s=s.substring(1)
            return stripPrefix(s)
        }
        else if (s.startsWith("m:")){
            s=s.substring(2)
            return stripPrefix(s)
        }
        if (s.contains("?")){
            return s.substringBefore("?") ?: s
        }
        else if (s.contains("/")){
            return s.substringBefore("/") ?: s
        }
        return s
    }

    /**
     * The layout root is cast to TextView, so f_error must have a TextView at its root. With a
     * null code, the layout's own text is left in place.
     */
    public fun createErrorView(ctx: Context,code:String?):View{
        val v= View.inflate(ctx, R.layout.f_error,null) as TextView
        if (code != null) {
            v.text=code
        }
        return v
    }


}
