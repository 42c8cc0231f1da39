package cn.obsavan.page.idia

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.tugoubutu.liulanqi.R

/**
 * Bottom sheet the app's dialogs build on: it inflates layoutId (a title bar over a content frame)
 * as rootLayout, then runs initView, which fills it through setTitle and setContentView.
 */
open class BaseDialog : BottomSheetDialogFragment() {
    lateinit var ctx: Context
    lateinit var rootLayout: View
    open var layoutId = R.layout.f_lp_b
    var initView: (() -> Unit)? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootLayout = inflater.inflate(layoutId, container, false)
        initView?.invoke()
        return rootLayout
    }

    /** Puts view into the content frame in place of what it held. */
    fun setContentView(view: View) {
        val frame = rootLayout.findViewById<ViewGroup>(R.id.frameContent)!!
        frame.removeAllViews()
        frame.addView(view)
    }

    fun setTitle(title: String) {
        rootLayout.findViewById<TextView>(R.id.ttTitle)!!.text = title
    }
}
