/*
 * Shows a web page as simplified reader HTML. onCreateView builds an H5ReaderView whose callbacks
 * copy progress, header color and title into page state, and it always ends by calling
 * loadContent. loadContent gets raw HTML through a temporary sign and parses it with Jsoup. It
 * then picks the title and body through findText's selector lists, and htmlToText flattens each
 * pick into escaped text with a few kept tags. Pause, resume and destroy are passed on to the
 * reader's web view.
 */
package cn.wellalix.page.reader

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.page.read.H5ReaderView
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.isEmpty
import com.tugoubutu.liulanqi.R
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Entities
import org.jsoup.nodes.TextNode
import org.jsoup.safety.Safelist
import java.util.Locale

class ReaderPage : Page() {
    var readerView: H5ReaderView? = null

    private val viewCache: MutableMap<Int, View> = LinkedHashMap()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        try {
            // A missing "page" argument becomes the empty string, which getPageSign then reports.
            val sign = arguments?.getString("page")?: ""
            readerView = H5ReaderView(inflater.context, object : H5ReaderView.ReaderListener {
                override fun onProgressChanged2(progress: Int) {
                    // Each callback stores its value in the page field and calls upUi so the shown
                    // state follows it.
                    PAGE_PROGRESS = progress
                    upUi()
                }

                override fun onHeadColorChanged(color: Int) {
                    PAGE_COLOR_HEADER = color
                    upUi()
                }

                override fun onTitleReceived(title: String) {
                    PAGE_NAME = title
                    upUi()
                }

                override fun onLoadComplete() {

                }

                override fun getPageSign() = sign

            })
            return readerView!!
        }catch (e: java.lang.Exception) {
            e.printStackTrace()
            // On failure an error layout is returned instead. readerView may then stay null, and
            // the later ?. calls simply skip.
            return View.inflate(inflater.context, R.layout.f_error, null) as TextView
        }finally {
            // finally runs on both paths, after the reader view, if any, exists.
            loadContent()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        readerView?.let {
            it.listener = null
            it.mWeb.onKill()
        }
        viewCache.clear()
    }

    override fun onPause() {
        super.onPause()
        readerView?.mWeb?.onPause()
    }

    override fun onResume() {
        super.onResume()
        readerView?.mWeb?.onResume()
    }

    /**
     * Recursively builds reader HTML. Text nodes are escaped and br is kept. img and a pass
     * through a Jsoup safelist that keeps relative links and data: image sources. h1–h5 become h3,
     * while p and figcaption keep only their text. Any other child with text or an img is wrapped
     * in a div and recursed, and empty ones are dropped. For example, <div>Hi<br><b>x</b></div>
     * gives "Hi<br><div>x</div>".
     */
    fun htmlToText(html: Element): String {
        // Leaf case, which also ends the recursion: with no child elements, the whole trimmed text
        // is escaped.
        if (html.children().isEmpty()) {
            return Entities.escape(html.text().trim())
        }
        var info = ""
        for (node in html.childNodes()) {
            if (node is TextNode) {
                info += Entities.escape(node.text())
                continue
            }
            // Comments, data nodes and other non-element nodes are skipped.
            val item = node as? Element ?: continue
            when (item.tagName().lowercase(Locale.getDefault())) {
                "br" -> info += "<br>"
                "img","a" -> {
                    info += Jsoup.clean(item.outerHtml(), item.baseUri(),
                        Safelist.basicWithImages().preserveRelativeLinks(true).addProtocols("img", "src", "data"))
                }
                "h1", "h2", "h3", "h4", "h5" -> info += "<h3>" + Entities.escape(item.text().trim()) + "</h3>"
                "p" -> info += "<p>" + Entities.escape(item.text().trim()) + "</p>"
                "figcaption" -> info += "<figcaption>" + Entities.escape(item.text().trim()) + "</figcaption>"
                else -> {
                    if (item.text().trim().isNotEmpty() || item.select("img").size > 0) { //图片儿可能没有文字没有text()，但是要保留。
                        info += "<div>" + htmlToText(item) + "</div>"
                    }
                }
            }
        }
        return info
    }

    /**
     * Tries the selectors in order and returns the first match whose converted text is non-blank,
     * skipping selectors that isEmpty rejects. For example, with no #title but a .title holding
     * "Ch 1", the result is "Ch 1".
     */
    fun findText(element: Element, vararg query: String): String {
        query.forEach {
            if (!isEmpty(it)) {
                element.selectFirst(it)?.let { e ->
                    val s = htmlToText(e)
                    if (s.trim().isNotEmpty())
                        return s
                }
            }
        }
        // The fallback converts the whole element, such as the full body when no selector matched.
        return htmlToText(element)
    }

    fun loadContent() {
        val pageSign = arguments?.getString("page")
        App.runWithFp {
            // Runs with the host as it, and stops early when the page argument is empty.
            if (isEmpty(pageSign)) {
                return@runWithFp
            }

            val urlSign = requireArguments().getString("code") ?: ""
            // The result is parsed below as the page HTML.
            val html = Mg.resolveTmpSign(urlSign)
            // The URL comes from the "url" argument, else from the current window's page with this
            // sign, else from a fixed default. It also serves as Jsoup's base URI for relative
            // links.
            var url = arguments?.getString("url")?: it.getCurrentWindow()?.findPageBySign(pageSign!!)?.getPageContent("url")?: "http://www.homepage.example"
            readerView?.loadContent(url, "", "")
            // When no body is found, a failure message is shown and parsing stops.
            val element = Jsoup.parse(html, url).body()?: run {
                readerView?.setContentHtml("加载失败", "<br><br>加载失败")
                return@runWithFp
            }
            // Selectors run from exact id and class matches down to broad ~= regex matches on
            // class or id, so the narrowest match wins.
            val title = findText(element, "#title", ".title", "h1[class~=title]",
                "[class~=articleTitle]", "[class~=article-title]", "[id~=title]",
                "[class~=title]")
            // The order goes from specific containers to generic "content" classes, and the whole
            // body is the last resort.
            val content = findText(element, "#content", "div.content", "article", ".main-read-container", "div.wrap",
                "[id~=article]","[class~=articleWrap]", "[class~=article]", "[class~=content]")
            readerView?.setContentHtml(title, content)
        }
    }

    override fun onReload() {
        super.onReload()
        // A reload repeats the whole fetch, parse and display.
        loadContent()
    }

    override fun sendSign(sign: String) {
        super.sendSign(sign)
    }
}
