package cn.wellalix.widget.elemDebug

import cn.wellalix.widget.elemDebug.ElemDebugView_ViewBinding
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.page.web.WebPageDebugListener
import com.tugoubutu.liulanqi.R

/**
 * Bottom panel of the element debug mode: shows the code of the selected element (setData) and
 * passes its buttons, bound by ElemDebugView_ViewBinding, to the page's listener.
 */
class ElemDebugView(context: Context, val listener: WebPageDebugListener) : FrameLayout(context) {

    private val ttCode: TextView
    private val btnSelect: TextView

    init {
        View.inflate(context, R.layout.page_web_elem_debug, this)
        ttCode = findViewById(R.id.ttCode)
        btnSelect = findViewById(R.id.buttonSelete)
        ElemDebugView_ViewBinding(this, this)
    }

    fun onClick(v: View) {
        when (v.id) {
            R.id.buttonSelete -> listener.toggleElementDebug()
            R.id.buttonPatent -> listener.evaluateSelected()
            R.id.buttonFullScreen -> listener.toggleElementView()
            R.id.btnExit -> listener.hideElement(ttCode.text.toString())
            // How the element code is read: H(TML), J(SON), T(ext); ad rules are only built from H.
            R.id.buttonType -> (v as TextView).text = when (v.text.toString()) { "H" -> "J"; "J" -> "T"; else -> "H" }
            // 标记为广告: the page's element-hide panel, as the long-press menu opens it.
            R.id.buttonAd -> if (findViewById<TextView>(R.id.buttonType).text.toString() == "H")
                ExtendUtils.checkAdblockEnabled { if (it) listener.web.nEventListener?.openAdblockMode(true) }
        }
    }

    /** Shows whether element selection is on. */
    fun setSelectButtonState(enable: Boolean) {
        btnSelect.isSelected = enable
        btnSelect.setTextColor(App.getColor(if (enable) R.color.select else R.color.text))
    }

    /** The code of the element now selected. */
    fun setData(code: String) {
        ttCode.text = code
    }
}
