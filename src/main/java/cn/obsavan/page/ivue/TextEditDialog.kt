/*
 * A dialog that shows a text editor. Its companion show method sets the layout, hands setup to a
 * ShowAction built from the arguments and callback, and shows the dialog through the activity's
 * support fragment manager.
 */
package cn.obsavan.page.ivue

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.tugoubutu.liulanqi.R
import cn.obsavan.page.idia.BaseDialog

class TextEditDialog : BaseDialog() {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    lateinit var mRoot: View

    companion object {
        /**
         * The ctx must be an AppCompatActivity, or the cast throws ClassCastException before
         * anything is shown.
         */
        fun show(ctx: Context, mode: Int, title: String?, v: String?, callback: (String) -> Unit) {
            val dlg = TextEditDialog()
            dlg.layoutId = R.layout.f_lp_b_dialog
            dlg.initView = ShowAction(dlg, title, ctx, mode, v, callback)
            dlg.show((ctx as AppCompatActivity).supportFragmentManager, null)
        }
    }

    fun getRoot(): View {
        // Throws UninitializedPropertyAccessException if mRoot has not been assigned yet.
        return mRoot
    }

}
