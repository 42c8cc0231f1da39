/*
 * Wires up a text-size dialog once it exists. The seek bar gets a TextSizeSeekListener built with
 * td, the btn0 button dismisses and passes td's number to the callback, and the btn1 button only
 * dismisses.
 */
package cn.obsavan.page.fv

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import cn.obsavan.utils.UDialog
import com.tugoubutu.liulanqi.R

class TextSizeDialogInit(
    private val seek: SeekBar,
    private val root: View,
    private val td: TextView,
    private val callback: (Int) -> Unit
) : (UDialog.TouchDismissDialog) -> Unit {

    override fun invoke(dialog: UDialog.TouchDismissDialog) {
        seek.setOnSeekBarChangeListener(TextSizeSeekListener(td))
        root.findViewById<View>(R.id.btn0).setOnClickListener {
            onConfirmClick(dialog, callback, td, it)
        }
        root.findViewById<View>(R.id.btn1).setOnClickListener {
            onCancelClick(dialog, it)
        }
    }

    companion object {
        private fun onConfirmClick(
            dialog: UDialog.TouchDismissDialog,
            callback: (Int) -> Unit,
            textView: TextView,
            view: View
        ) {
            dialog.dismiss()
            // The dialog is dismissed first, then the number is read back from td, so td must hold
            // plain digits such as "120"; any other text makes toInt throw NumberFormatException.
            callback(textView.text.toString().toInt())
        }

        private fun onCancelClick(dialog: UDialog.TouchDismissDialog, view: View) {
            dialog.dismiss()
        }
    }
}
