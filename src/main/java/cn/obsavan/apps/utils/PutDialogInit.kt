/*
 * Builds an input dialog from the diautils_put layout, with a title, an optional tips line, four
 * floating-label fields and two buttons, then shows it through DiaUtils.showView. The shown view
 * is handed to PutButtonsInit together with the activity and the four-string listener, so button
 * handling is left to that class. Labels come from constructor values, and a null button label
 * falls back to a localized default.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.TextView
import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText
import com.tugoubutu.liulanqi.R
import androidx.appcompat.app.AppCompatActivity

class PutDialogInit(
    private val title: String,
    private val tips: String?,
    private val hint0: String?,
    private val text0: String?,
    private val inputType: Int,
    private val hint1: String?,
    private val text1: String?,
    private val hint2: String?,
    private val text2: String?,
    private val hint3: String?,
    private val text3: String?,
    private val bt0: String?,
    private val bt1: String?,
    private val listener: (String, String, String, String) -> Unit,
) : (AppCompatActivity) -> Unit {

    override fun invoke(aty: AppCompatActivity) {
        val root = View.inflate(aty, R.layout.diautils_put, null)

        root.findViewById<TextView>(R.id.title).text = title

        val tipView = root.findViewById<TextView>(R.id.tips)
        // A null tips value hides the row with GONE, so it takes no space; otherwise the row is
        // shown with the text.
        if (tips == null) {
            tipView.visibility = View.GONE
        } else {
            tipView.visibility = View.VISIBLE
            tipView.text = tips
        }

        // All four fields share the one inputType, and each gets its own hint and starting text.
        DiaUtils.setupInputField(root.findViewById<FloatLabeledEditText>(R.id.ft0), hint0, text0, inputType)
        DiaUtils.setupInputField(root.findViewById<FloatLabeledEditText>(R.id.ft1), hint1, text1, inputType)
        DiaUtils.setupInputField(root.findViewById<FloatLabeledEditText>(R.id.ft2), hint2, text2, inputType)
        DiaUtils.setupInputField(root.findViewById<FloatLabeledEditText>(R.id.ft3), hint3, text3, inputType)
        // A null label falls back to the localized confirm or cancel string.
        root.findViewById<TextView>(R.id.btn0).text = bt0 ?: aty.getString(R.string.确定)
        root.findViewById<TextView>(R.id.btn1).text = bt1 ?: aty.getString(R.string.取消)
        DiaUtils.showView(root, PutButtonsInit(root, aty, listener))
    }

}
