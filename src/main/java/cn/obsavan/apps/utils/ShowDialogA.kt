/*
 * Wraps a caller's view in the dialog_frame_a layout under the title name and shows it through
 * Widget.showUDialog at the given position and size. Once the dialog exists, the caller receives
 * the frame, the dialog and its add, complete and cancel controls, and wires their behavior
 * itself.
 */
package cn.obsavan.apps.utils

import android.app.Dialog
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.tugoubutu.liulanqi.R
import androidx.appcompat.app.AppCompatActivity

class ShowDialogA(
    private val name: String,
    private val view: View,
    private val x: Float,
    private val y: Float,
    private val width: Int,
    private val height: Int,
    private val callback: (View, Dialog, ImageView, TextView, TextView) -> Unit
) : (AppCompatActivity) -> Unit {
    override operator fun invoke(it: AppCompatActivity) {
        val dialogView = View.inflate(it, R.layout.dialog_frame_a, null)
        dialogView.findViewById<TextView>(R.id.ttName).text = name
        val viewFrame = dialogView.findViewById<FrameLayout>(R.id.viewFrame)
        // The view must not already have a parent, or addView throws.
        viewFrame.addView(view)
        // Inside this lambda, it is the dialog from showUDialog rather than the activity, and the
        // callback receives that dialog.
        Widget.showUDialog(dialogView, x, y, width, height) {
            val btnAdd = dialogView.findViewById<ImageView>(R.id.btnAdd)
            val btnComplete = dialogView.findViewById<TextView>(R.id.btnComplete)
            val btnCancel = dialogView.findViewById<TextView>(R.id.btnCancel)
            callback.invoke(dialogView, it, btnAdd, btnComplete, btnCancel)
        }
    }

}
