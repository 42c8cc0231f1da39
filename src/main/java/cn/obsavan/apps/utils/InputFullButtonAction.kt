/*
 * Wires the two buttons of an inflated input dialog once the dialog exists. The cancel button
 * hides the keyboard and dismisses the dialog. The confirm button does the same, then hands the
 * four field texts and the checkbox state to listener.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R
import androidx.appcompat.app.AppCompatActivity

/**
 * Runs as a (Dialog, Activity) action; hiding the keyboard always goes through the activityContext
 * given at construction.
 */
internal class InputFullButtonAction(val dialogView: View, val activityContext: AppCompatActivity, val listener: (String, String, String, String, Boolean) -> Unit) : (Dialog, Activity) -> Unit {

    override fun invoke(d: Dialog, a: Activity) {
        // btn1 only closes the dialog, and listener is never called on this path.
        val btn1 = dialogView.findViewById<TextView>(R.id.btn1)
        btn1.setOnClickListener {
            DimenUtils.hideSoftInput(activityContext, it, true)
            d.dismiss()
        }

        val btn2 = dialogView.findViewById<TextView>(R.id.btn0)
        // The keyboard is hidden before dismiss, while the view is still attached. Field texts and
        // the checkbox are read after dismissal from the retained dialogView.
        btn2.setOnClickListener {
            DimenUtils.hideSoftInput(activityContext, it, true)
            d.dismiss()

            listener.invoke(
                dialogView.findViewById<TextView>(R.id.td0).text.toString(),
                dialogView.findViewById<TextView>(R.id.td1).text.toString(),
                dialogView.findViewById<TextView>(R.id.td2).text.toString(),
                dialogView.findViewById<TextView>(R.id.td3).text.toString(),
                dialogView.findViewById<android.widget.CheckBox>(R.id.check).isChecked)
        }
    }

}
