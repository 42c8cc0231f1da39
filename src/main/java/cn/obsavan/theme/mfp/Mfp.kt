package cn.obsavan.theme.mfp

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.obsavan.theme.def.so2.FpSoB
import cn.wellalix.page.web.WebPage
import cn.obsavan.theme.app.Fp
import cn.obsavan.theme.app.Page
import cn.obsavan.theme.app.fp.FpContentFragment
import cn.obsavan.theme.def.BottomCaiDan
import cn.obsavan.theme.def.BottomChuangKou
import cn.obsavan.theme.mfp.nav.MfpNavConfig
import cn.obsavan.theme.mfp.nav.MfpNavView
import com.tugoubutu.liulanqi.R

/**
 * The built-in theme 新式单栏: the windows (MfpContent) above one bottom bar (MfpNavView) that shows
 * the page's title and four function buttons; the bar's menu and window buttons open BottomCaiDan
 * and BottomChuangKou.
 */
class Mfp : Fp() {

    lateinit var nav: MfpNavView
    private val content = MfpContent()

    override fun createContentView(context: Context): View {
        val root = View.inflate(context, R.layout.mfp, null) as ViewGroup
        nav = root.findViewById(R.id.mfpNav)
        nav.set(MfpNavConfig())
        // The swipe-up panel lies over the bottom of the windows.
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        params.gravity = android.view.Gravity.BOTTOM
        root.findViewById<FrameLayout>(R.id.mfpContent).addView(nav.mNav2, params)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!viewCreated) return
        content.initViewCompleteListener = { onReady() }
        childFragmentManager.beginTransaction().replace(R.id.mfpWindows, content).commitNow()
    }

    override fun obtainContentFragment(): FpContentFragment? = if (content.isAdded) content else null

    override fun onReady() {
        onLoaded?.invoke()
    }

    override fun onTouchStart(x: Float, y: Float) {
        BottomCaiDan().showSheet(childFragmentManager, null)
    }

    override fun onTouchEnd(x: Float, y: Float) {
        BottomChuangKou().showSheet(childFragmentManager, null)
    }

    // The search callers (the nav's title, the script function 搜索, the home page's input) open the
    // search box for the page shown: a web page's address is put in.
    override fun onProgressChanged(page: Page?) {
        openSearch((page as? WebPage)?.PAGE_URL)
    }

    override fun onTabChanged() {
        updateWpState()
    }

    override fun updateUi(page: Page) {
        if (!this::nav.isInitialized) return
        nav.bindPage(page)
        getContentFragment()?.updateStatusBar(page)
    }

    override fun updateWpState() {
        val page = getCurrentPage() ?: return
        updateUi(page)
    }

    override fun openSearch(text: String?) {
        FpSoB.show(requireContext(), text)
    }

    companion object {
        @JvmStatic
        fun newInstance(): Mfp = Mfp()
    }
}
