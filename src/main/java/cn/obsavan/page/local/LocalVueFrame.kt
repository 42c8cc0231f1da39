package cn.obsavan.page.local

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import cn.nr19.jian.utils.OItem
import cn.obsavan.apps.luyou.Mg

/**
 * Base of the app's own pages (settings, downloads, extensions, debug tools): a frame that LocalPage shows
 * as a page, or a dialog host shows as a dialog (setIsDialog). LocalPage hands it the address's parameters
 * (setItems) and its page events (onReload, onPause, onResume, onBack).
 */
open class LocalVueFrame(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    var isDialog = false
        private set

    // True while the frame is on screen.
    @JvmField
    var pageShown = false

    // Set by the page or dialog that shows this frame; the frame calls it when it opens another page, so a
    // dialog can close first.
    var onOpenPageListener: (() -> Unit)? = null

    open fun setIsDialog(isDialog: Boolean) {
        this.isDialog = isDialog
    }

    // The parameters of the address that opened the frame (PageUtils.parseParams).
    open fun setItems(items: MutableList<OItem>?) {}

    // Opens an address through the router (m:, qm:, http..., or :name for an app page).
    fun openUrl(url: String) {
        Mg.load(url)
    }

    // Opens one of the app's pages by its name ("set-website-all", "website/<host>"), or a full address.
    fun openPage(key: String) {
        Mg.load(if (key.contains(":")) key else ":$key")
    }

    // Loads the frame's content again.
    open fun refresh() {}

    // Loads the content when the frame has none yet; runs each time the frame is shown.
    open fun refreshIfEmpty() = refresh()

    open fun onReset() {}

    // The page was reloaded: state is reset and the content loaded again.
    open fun onReload() {
        onReset()
        refresh()
    }

    open fun onResume() {}

    open fun onPause() {}

    // The frame left the screen (page closed or dialog dismissed), then is released.
    open fun onHide() {}

    open fun onRelease() {}

    // The back key: true when the frame used it (closed a sub view).
    open fun onBack(): Boolean = false

    // Takes the frame's views off.
    open fun clear2() {
        removeAllViews()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        pageShown = true
        refreshIfEmpty()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pageShown = false
        onHide()
        onRelease()
    }
}
