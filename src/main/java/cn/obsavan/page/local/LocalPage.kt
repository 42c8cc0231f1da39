/*
 * Turns an internal url carrying an "m:" mode into a page view, and records the page's title and
 * url for the host. onCreateView reads the mode and builds a logcat, source-code or page-images
 * frame directly. For any other mode it asks PageUtils for a generic frame, gives it a canonical
 * title, feeds it the url's parameters and wraps it under a status bar when it has none. The frame
 * is kept in vueFrame, which the back, reload, bookmark and lifecycle overrides use until
 * onDestroyView clears it.
 */
package cn.obsavan.page.local

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.PageUtils
import cn.obsavan.page.settings.FvImages
import cn.obsavan.page.settings.FvLogcat
import cn.obsavan.page.settings.FvStateBar
import cn.obsavan.page.settings.FvWebCode
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.substringAfter
import cn.obsavan.toolutils.substringBefore
import cn.obsavan.toolutils.substringBetween
import com.tugoubutu.liulanqi.R

class LocalPage : Page() {
    /**
     * Frame shown by this page. It is null before onCreateView builds one and after onDestroyView,
     * and every forwarding override reaches it through null-checked calls.
     */
    private var vueFrame: LocalVueFrame? = null

    /**
     * Reads the mode name that follows "m:". If the url has a '?', the end marker is '?';
     * otherwise it is '/' when one is present, so "m:code?lp=1" calls substringBetween with "m:"
     * and "?". With neither character, everything after "m:" is taken, so "m:about" gives "about".
     */
    private fun parseMode(url: String): String? {
        if (url.contains("?") || url.contains("/")) {
            return substringBetween(url, "m:", if (url.contains("?")) "?" else "/")
        }
        return url.substringAfter("m:")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without a "url" argument there is nothing to resolve, so the error layout is returned
        // before any page state is set.
        val url = requireArguments().getString("url")
            ?: return View.inflate(inflater.context, R.layout.f_error, null) as TextView
        PAGE_URL = url

        // Kept as a non-null copy because the generic path below rewrites it into a display title.
        // A null mode becomes "" and falls to the else branch there.
        var mode = parseMode(url) ?: ""

        // Each branch matches the localized resource string as well as fixed English and Chinese
        // keys. A null mode matches no branch, which leaves vueFrame unassigned for the generic
        // path.
        when (parseMode(url)) {
            // 加载日记
            App.getString2(R.string.加载日记), "logcat", "加载日记" -> {
                PAGE_NAME = getString(R.string.加载日记)
                val p = PageUtils.parseParams(url)
                // The log frame needs at least one parameter; with none, the url is shown in an
                // error view instead.
                if (p.isEmpty()) return PageUtils.createErrorView(inflater.context, url)

                vueFrame = FvLogcat(inflater.context).apply { setItems(p) }
            }
            // 源码
            App.getString2(R.string.源码), "code", "源码" -> {
                PAGE_NAME = getString(R.string.源码)
                PAGE_URL = url
                val p = PageUtils.parseParams(url)
                if (p.isEmpty()) return PageUtils.createErrorView(inflater.context, url)
                vueFrame = FvWebCode(inflater.context).apply {

                    // The first parameter decides where the source comes from. Key "" or "lp" asks
                    // the current window for content identified by the value and passes the reply
                    // to setTmp in a callback, while "tmp" passes the value itself. Any other key
                    // leaves the frame without content.
                    if (p[0].a == "" || p[0].a == "lp") {
                        App.runWithTheme {
                            it.getCurrentWindow()?.requestPageContent(p[0].v, "code") {
                                setTmp(it)
                            }
                        }
                    } else if (p[0].a == "tmp") {
                        setTmp(p[0].v)
                    }
                }
            }

            // 页面图片管理
            "images", App.getString2(R.string.页面图片), "页面图片管理" -> {
                PAGE_NAME = "页面图片管理"

                PAGE_URL = url

                val arr = ArrayList<String>()
                // Builds the filter from the url. Text after '?' must contain '=' and splits into
                // [name, value], so "?id=5" gives ["id", "5"]; with no query part, the text after
                // '/' becomes a single sign. If the required character is missing, the result is
                // null.
                val condition = arr.let {
                    val ste = url.substringAfter("?")
                    if (ste != null) {
                        if (!ste.contains("=")) {
                            return@let null
                        }

                        arr.add(ste.substringBefore("=")?:"")
                        arr.add(ste.substringAfter("=")?:"")

                        arr
                    } else {
                        if (!url.contains("/")) {
                            return@let null
                        }
                        arr.add(url.substringAfter("/")?:"")
                        arr
                    }
                }

                if (condition == null) {
                    return (View.inflate(inflater.context, R.layout.f_error, null) as TextView).apply { text = url }
                }

                vueFrame = FvImages(inflater.context).apply {
                    // Only the single-sign form loads anything here: the sign is sent to the
                    // current window as an "images" request, and the reply goes to setTmpSign.
                    if (condition.size == 1) {
                        val sign = condition[0]
                        App.runWithTheme {
                            it.getCurrentWindow()?.requestPageContent(sign, "images") {
                                setTmpSign(it)
                            }
                        }
                    }
                }
            }
        }

        // Frames built by the branches above are returned bare, skipping the parameter feed and
        // status-bar wrapping applied to generic frames.
        if (vueFrame != null) {
            vueFrame?.setIsDialog(false)
            return vueFrame
        }
        vueFrame = PageUtils.createFrame(inflater.context, url)

        // Maps each accepted alias to one localized title, which becomes PAGE_NAME and so the
        // bookmark title. The first matching branch wins, and unknown modes keep their raw text.
        mode = when(mode) {
            // E3 简调试
            App.getString2(R.string.简调试), "e3debug", "e3", "E3调试", "简" -> App.getString2(R.string.简调试)
            // E3 简手册
            App.getString2(R.string.E3函数大全), "e3help", "E3手册" -> App.getString2(R.string.简手册)
            // 扩展市场
            App.getString2(R.string.扩展市场), "extend-shop", "扩展市场" -> App.getString2(R.string.扩展市场)
            // 书签历史
            App.getString2(R.string.书签), "bookmark", "书签" ,App.getString2(R.string.书签历史), "userdata" -> App.getString2(R.string.书签历史)
            // 关于
            App.getString2(R.string.关于), App.getString2(R.string.关于软件), "about" -> App.getString2(R.string.关于软件)
            // 数据备份
            App.getString2(R.string.数据备份), "set-backups", "数据备份" -> App.getString2(R.string.数据备份)
            // 历史记录
            App.getString2(R.string.历史), "history" -> App.getString2(R.string.历史)
            // 全局设置
            App.getString2(R.string.设置), "setup" -> App.getString2(R.string.设置)
            // 扩展
            App.getString2(R.string.扩展), "ex" -> App.getString2(R.string.扩展)
            // E2调试
            App.getString2(R.string.E2调试), "E2调试", "e2" -> App.getString2(R.string.E2调试)
            // 页面脚本
            App.getString2(R.string.网页脚本), "script", "脚本" -> App.getString2(R.string.网页脚本)

            // 引擎编辑列表
            "搜索引擎管理", "eng-list" -> App.getString2(R.string.搜索引擎管理)

            // 引擎编辑
            "编辑引擎", "eng-edit" -> App.getString2(R.string.编辑)

            // 网站设置
            App.getString2(R.string.网站设置), "网站选项", "website" -> App.getString2(R.string.网站设置)

            // 页面信息
            App.getString2(R.string.页面信息), "页面信息", "pageinfo" -> App.getString2(R.string.页面信息)
            // 隐私选项
            App.getString2(R.string.隐私设置), "set-privacy" -> App.getString2(R.string.隐私设置)
            // 个性化设置
            App.getString2(R.string.个性化设置), "set-ui" -> App.getString2(R.string.个性化设置)
            // 网页选项
            App.getString2(R.string.网页设置), "set-web" -> App.getString2(R.string.网页设置)
            // 广告拦截
            App.getString2(R.string.广告过滤), "set-ad" -> App.getString2(R.string.广告过滤)
            // 编辑规则
            App.getString2(R.string.编辑规则文件), "set-ad-file" -> App.getString2(R.string.编辑规则)
            // 下载设置
            App.getString2(R.string.下载设置), "set-download", "下载设置" -> App.getString2(R.string.下载设置)
            // 下载管理
            "下载管理", "download", App.getString2(R.string.下载管理), "下载" -> App.getString2(R.string.下载管理)

            // 扩展管理
            App.getString2(R.string.扩展), "extend-list" -> App.getString2(R.string.扩展管理)
            // 搜索设置
            App.getString2(R.string.搜索设置), "set-search", "搜索设置" -> App.getString2(R.string.搜索设置)

            // 扩展选项
            App.getString2(R.string.扩展设置), "set-extend", "扩展设置" -> App.getString2(R.string.扩展设置)

            // 批量扩展操作
            App.getString2(R.string.批量操作), "set-extend-batch", "批量操作" -> App.getString2(R.string.批量扩展操作)

            else -> mode
        }
        PAGE_NAME = mode
        vueFrame?.setIsDialog(false)
        // Generic frames receive all url parameters, unlike the special frames, which used only
        // what their branch read.
        vueFrame?.setItems(PageUtils.parseParams(url))

        if (vueFrame != null) {
            // A frame that already contains a view with the statebar id is returned as is.
            // Otherwise it is placed in a RelativeLayout under a new FvStateBar, and the clickable
            // container consumes touches on its own background.
            if (vueFrame?.findViewById<View>(R.id.statebar) == null) {
                val re = RelativeLayout(context)
                re.setBackgroundColor(App.getColor(R.color.back))
                val st = FvStateBar(context)
                st.id = R.id.statebar
                re.addView(st)
                // addView converts the frame's layout params to RelativeLayout.LayoutParams, which
                // makes the casts below valid. The rules place the frame below the status bar and
                // stretch it across the full width.
                re.addView(vueFrame!!)
                re.isClickable=true
                (vueFrame?.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, R.id.statebar)
                (vueFrame?.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
                (vueFrame?.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                return re
            }
            return vueFrame
        }
        // Reached only when createFrame returns null: progress is marked complete and upUi runs
        // before the error view is returned.
        PAGE_PROGRESS = 100
        upUi()
        return PageUtils.createErrorView(inflater.context, url)
    }

    override fun addBookmark() {
        // Saves the title and url recorded by onCreateView as a bookmark, with an empty completion
        // callback.
        DataUtils.addWebBookmark(App.getString2(R.string.添加书签), PAGE_NAME, PAGE_URL, {})
    }

    override fun goBack(): Boolean {
        // True only when a frame exists and its onBack reports the press as handled; otherwise
        // false.
        return vueFrame?.onBack() == true
    }

    override fun onPause() {
        super.onPause()
        vueFrame?.onPause()
    }

    override fun onReload() {
        vueFrame?.onReload()
    }

    override fun onResume() {
        super.onResume()
        vueFrame?.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        vueFrame?.removeAllViews()
        // Dropping the reference matters because onCreateView returns any frame still held after
        // its special branches, so a stale frame would otherwise be reused.
        vueFrame = null
    }
}
