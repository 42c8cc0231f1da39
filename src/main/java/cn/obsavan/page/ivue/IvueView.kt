package cn.obsavan.page.ivue

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import cn.obsavan.toolutils.TimerCounter
import com.tugoubutu.liulanqi.R

/**
 * The bar that asks whether a page may open another app (buttonOpen / buttonCancel). It closes
 * itself through its listener when the countdown ends.
 */
class IvueView(context: Context) : FrameLayout(context) {

    interface IvueListener {
        fun onClick(id: Int, showDialog: Boolean)
        fun close()
    }

    var listener: IvueListener? = null

    val countdown = TimerCounter(object : TimerCounter.CountListener {
        override fun count(ci: Int) {}
        override fun finish() {
            post {
                if (visibility == View.VISIBLE) listener?.close()
            }
        }
    })

    init {
        View.inflate(context, R.layout.ivue_open_app, this)
    }
}
