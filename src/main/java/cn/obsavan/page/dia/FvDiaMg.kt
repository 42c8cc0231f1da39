package cn.obsavan.page.dia

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import cn.obsavan.apps.utils.PageUtils

/**
 * Shows one of the app's pages (PageUtils.createFrame: "setup", "set-ad-file/<id>"...) as a dialog: the
 * "dia:" addresses of Mg, and the settings rows that open as windows. The dialog closes when the page opens
 * another page.
 */
class FvDiaMg : DialogFragment() {

    // Runs when the dialog has closed.
    var onCloseListener: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val url = requireArguments().getString("url") ?: ""
        val frame = PageUtils.createFrame(inflater.context, url)
            ?: return PageUtils.createErrorView(inflater.context, url)
        frame.setIsDialog(true)
        frame.setItems(PageUtils.parseParams(url))
        frame.onOpenPageListener = { dismissAllowingStateLoss() }
        return frame
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (resources.displayMetrics.heightPixels * 0.8).toInt())
            setGravity(Gravity.BOTTOM)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onCloseListener?.invoke()
    }

    companion object {
        fun create(url: String, onClose: (() -> Unit)?): FvDiaMg {
            val f = FvDiaMg()
            f.arguments = Bundle().apply { putString("url", url) }
            f.onCloseListener = onClose
            return f
        }
    }
}
