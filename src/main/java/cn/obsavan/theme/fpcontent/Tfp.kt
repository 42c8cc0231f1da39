package cn.obsavan.theme.fpcontent

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import cn.obsavan.theme.def.so2.FpSoB
import cn.wellalix.page.web.WebPage
import cn.obsavan.theme.app.Fp
import cn.obsavan.theme.app.Page
import cn.obsavan.theme.app.fp.FpContentFragment
import com.tugoubutu.liulanqi.R

/**
 * A custom theme: the bars come from the extension whose id is in the arguments ("id"), laid out by
 * TFpContent from the "主题" object of its main.eon.
 */
class Tfp : Fp() {

    private val content = TFpContent()

    override fun createContentView(context: Context): View {
        return FrameLayout(context).apply { id = R.id.fp_theme }
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!viewCreated) return
        content.arguments = requireArguments()
        childFragmentManager.beginTransaction().replace(R.id.fp_theme, content).commitNow()
    }

    override fun obtainContentFragment(): FpContentFragment? = if (content.isAdded) content else null

    override fun onReady() {
        onLoaded?.invoke()
    }

    override fun onTouchStart(x: Float, y: Float) {
        cn.obsavan.theme.def.BottomCaiDan().showSheet(childFragmentManager, null)
    }

    override fun onTouchEnd(x: Float, y: Float) {
        cn.obsavan.theme.def.BottomChuangKou().showSheet(childFragmentManager, null)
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
        getContentFragment()?.up(page)
        getContentFragment()?.updateStatusBar(page)
    }

    override fun updateWpState() {
        updateUi(getCurrentPage() ?: return)
    }

    override fun openSearch(text: String?) {
        FpSoB.show(requireContext(), text)
    }
}
