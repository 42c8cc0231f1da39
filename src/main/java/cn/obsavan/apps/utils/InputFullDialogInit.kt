/*
 * Builds and shows a dialog with a title, four input fields, two buttons and an optional checkbox.
 * After filling each part it hands the view to DiaUtils.showView, along with an
 * InputFullButtonAction built from the same view, activity and listener.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText

import com.tugoubutu.liulanqi.R

import androidx.appcompat.app.AppCompatActivity



internal class InputFullDialogInit(
    val title: String?,
    val hint0: String?, val text0: String?, val inputType: Int,
    val hint1: String?, val text1: String?,
    val hint2: String?, val text2: String?,
    val hint3: String?, val text3: String?,
    val bt0: String?, val bt1: String?,
    val checkName: String?,
    val listener: Function5<String, String, String, String, Boolean, Unit>
) : Function1<AppCompatActivity, Unit>
{
    override fun invoke(it: AppCompatActivity) {
        val v = View.inflate(it, R.layout.diautils_input, null)
        v.findViewById<TextView>(R.id.title).text = title
        v.findViewById<FloatLabeledEditText>(R.id.ft0).let {
            // The single inputType applies to all four fields; there is no per-field type.
            DiaUtils.setupInputField(it,hint0, text0, inputType)
        }
        v.findViewById<FloatLabeledEditText>(R.id.ft1).let {
            DiaUtils.setupInputField(it,hint1, text1, inputType)
        }
        v.findViewById<FloatLabeledEditText>(R.id.ft2).let {
            DiaUtils.setupInputField(it,hint2, text2, inputType)
        }
        v.findViewById<FloatLabeledEditText>(R.id.ft3).let {
            DiaUtils.setupInputField(it,hint3, text3, inputType)
        }
        // A null label falls back to the app's default button strings.
        v.findViewById<TextView>(R.id.btn0).text = bt0 ?: it.getString(R.string.确定)
        v.findViewById<TextView>(R.id.btn1).text = bt1 ?: it.getString(R.string.取消)
        v.findViewById<CheckBox>(R.id.check).let { c ->
            if(checkName == null) {
                c.visibility = View.GONE
            } else {
                c.visibility = View.VISIBLE
                c.text = checkName
            }
        }

        DiaUtils.showView(v, InputFullButtonAction(v, it, listener))
    }
}
