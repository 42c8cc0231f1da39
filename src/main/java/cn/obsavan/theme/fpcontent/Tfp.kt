package cn.obsavan.theme.fpcontent

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import cn.obsavan.apps.luyou.Mg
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

    override fun onProgressChanged(page: Page?) {
        page ?: return
        getContentFragment()?.updateProgress(page)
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
        Mg.load("so:" + (text ?: ""))
    }
}
