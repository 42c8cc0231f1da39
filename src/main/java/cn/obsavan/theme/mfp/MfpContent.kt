/*
 * Mfp's window area. createView inflates mfp_content and keeps its root, and the container, float
 * layout and load bar are then found in that root by id. Page, tab and window changes are passed
 * on to the current theme through App.runWithTheme, so the theme's bar and status bar follow the
 * page shown.
 */
package cn.obsavan.theme.mfp

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import cn.obsavan.apps.App
import cn.obsavan.page.ivue.WebProgress
import cn.obsavan.theme.app.Page
import cn.obsavan.theme.app.fp.FpContentFragment
import com.tugoubutu.liulanqi.R

/**
 * Mfp's windows: one frame that hosts the Wp fragments, the load bar and the floating buttons.
 */
class MfpContent : FpContentFragment() {

    private lateinit var root: View

    override fun createView(context: Context): View {
        root = View.inflate(context, R.layout.mfp_content, null)
        return root
    }

    /**
     * Unlike getFloatLayout, this and getWebProgress expect createView to have run already, since
     * reading the lateinit root before that throws.
     */
    override fun getContainerView(): View = root.findViewById(R.id.wpFrame)

    override fun getFloatLayout(): LinearLayout? = if (this::root.isInitialized) root.findViewById(R.id.floatLayout) else null

    override fun getWebProgress(): WebProgress = root.findViewById(R.id.progress)

    override fun setPage(page: Page) {
        super.setPage(page)
        App.runWithTheme { it.updateUi(page) }
    }

    /**
     * The index is not used; the theme reads the current page itself.
     */
    override fun onTabChanged(index: Int) {
        App.runWithTheme { it.updateWpState() }
    }

    override fun onWpChanged(index: Int) {
        App.runWithTheme { it.updateWpState() }
    }
}
