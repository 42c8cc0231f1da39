/*
 * Builds a search page from an extension's main.eon. It reads the engine list, makes one child
 * fragment and one tab per engine, and shows one fragment at a time through select. onCreateView
 * fills fragments only while the list is empty, so a rebuilt view keeps its fragments and
 * curIndex; the tabs are made again on each build. select hides each other added fragment, commits
 * at once and then marks the tab. canGoBack asks only the shown engine, and only when it is a web
 * one.
 */
package cn.obsavan.page.mso

import cn.obsavan.page.mso.SoQmFragment
import cn.obsavan.page.mso.WebFragment
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.theme.app.Page
import com.blankj.utilcode.util.FileIOUtils
import com.tugoubutu.liulanqi.R
import java.net.URLEncoder

/**
 * The search page of a search-engine extension (so:<id>/<keyword>): one tab for each engine of its main.eon
 * 搜索引擎 list; a web engine's results open in a WebFragment, a 轻站 engine's page in a SoQmFragment.
 */
class MsoPage : Page() {
    /**
     * Filled in engine order, so index i is the fragment of tab i.
     */
    private val fragments = ArrayList<Fragment>()
    private val tabs = ArrayList<TextView>()
    /**
     * -1 until the first select. After that it holds the engine last shown, and a rebuilt view
     * shows that engine again.
     */
    private var curIndex = -1
    /**
     * Generated once and reused, so fragments already added under this id find their container in
     * a rebuilt view.
     */
    private var containerId = 0

    // The fragment of the engine shown.
    fun cur(): Fragment? = fragments.getOrNull(curIndex)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val id = requireArguments().getLong("id")
        val key = requireArguments().getString("key") ?: ""
        PAGE_KEYWORD = key
        PAGE_NAME = key
        PAGE_URL = "so:$id/$key"

        val ctx = inflater.context
        val root = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        val tabRow = LinearLayout(ctx).apply { orientation = LinearLayout.HORIZONTAL }
        if (containerId == 0) containerId = View.generateViewId()
        // The results frame takes all the height left (height 0, weight 1).
        root.addView(FrameLayout(ctx).apply { this.id = containerId }, LinearLayout.LayoutParams(-1, 0, 1f))
        // The engine bar above the results, or below them (聚搜引擎列表位置 底部).
        root.addView(HorizontalScrollView(ctx).apply { addView(tabRow) }, if (AppConfigUtils.listPosition == 1) 1 else 0, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        // Any failure gives an empty list, and the page then shows the error view. A missing file,
        // null text or no 搜索引擎 array each make a !! throw, which runCatching catches.
        val engines = kotlin.runCatching {
            EONObject(FileIOUtils.readFile2String("${AppData.getExtendPath2(id)}main.eon")!!)
                .getArrayObj("搜索引擎")!!.datas.filterIsInstance<EONObject>()
        }.getOrDefault(emptyList())
        if (engines.isEmpty()) {
            return (View.inflate(ctx, R.layout.f_error, null) as TextView).apply { text = "找不到对应的搜索引擎 $PAGE_URL" }
        }
        // Runs only on the first build. A 轻站 engine gets its 地址 as a file path; every other type
        // becomes a web search.
        if (fragments.isEmpty()) engines.forEachIndexed { i, e ->
            val address = e.getStr("地址") ?: ""
            fragments.add(if (e.getStr("类型") == "轻站") {
                SoQmFragment().apply {
                    arguments = Bundle().apply { putString("filePath", address); putLong("id", id); putString("KEY", key) }
                    progressListener = { upProgress(it) }
                }
            } else {
                WebFragment().apply {
                    // The words go into the address encoded in the engine's 编码 (utf-8 when unset).
                    val k = kotlin.runCatching { URLEncoder.encode(key, e.getStr("编码")?.takeIf { it.isNotEmpty() } ?: "utf-8") }.getOrDefault(key)
                    arguments = Bundle().apply {
                        // The address and the POST body both get the encoded words through
                        // Mg.buildSearchUrl. isFirst is true only for engine 0.
                        putString("url", Mg.buildSearchUrl(address, k))
                        putString("post", Mg.buildSearchUrl(e.getStr("POST") ?: "", k))
                        putBoolean("isFirst", i == 0)
                    }
                    // Progress above 100 is shown as 100.
                    progressCallback = { upProgress(it.coerceAtMost(100)) }
                }
            })
        }
        tabs.clear()
        engines.forEachIndexed { i, e ->
            tabs.add(TextView(ctx).apply {
                // A tab without a 名称 is named by its 1-based place, e.g. the third engine reads
                // "3".
                text = e.getStr("名称") ?: "${i + 1}"
                gravity = Gravity.CENTER
                setPadding(30, 20, 30, 20)
                setOnClickListener { select(i) }
                tabRow.addView(this)
            })
        }
        // Posted, so select runs after the root view is laid out. The first build shows engine 0,
        // and a rebuild shows the engine last shown.
        root.post {
            select(if (curIndex < 0) 0 else curIndex)
            initViewFinished()
        }
        return root
    }

    // Shows the engine at index; a web engine loads its results the first time it is shown.
    fun select(index: Int) {
        // Does nothing when the page is not added or the index is out of range.
        if (!isAdded || index !in fragments.indices) return
        val tr = childFragmentManager.beginTransaction()
        fragments.forEachIndexed { i, f ->
            if (i == index) {
                if (!f.isAdded) tr.add(containerId, f) else tr.show(f)
            } else if (f.isAdded) tr.hide(f)
        }
        // Committed at once so the fragment is added before loadPage runs below. Allowing state
        // loss keeps the commit from throwing after the state was saved.
        tr.commitNowAllowingStateLoss()
        curIndex = index
        // The shown tab is opaque and the others are half transparent.
        tabs.forEachIndexed { i, t -> t.alpha = if (i == index) 1f else 0.5f }
        (fragments[index] as? WebFragment)?.loadPage()
    }

    override fun canGoBack(): Boolean = (cur() as? WebFragment)?.canGoBack() == true

    companion object {
        fun create(id: Long, key: String): MsoPage {
            val p = MsoPage()
            p.arguments = Bundle().apply {
                putLong("id", id)
                putString("key", key)
            }
            return p
        }

        // Opens the search page of extension id for key.
        fun search(id: Long, key: String) {
            Mg.showPage(create(id, key))
        }
    }
}
