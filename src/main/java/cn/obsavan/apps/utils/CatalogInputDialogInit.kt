/*
 * Builds and shows a dialog with three text fields, a folder field and an optional add-to-home
 * checkbox. It inflates the layout and fills each part, then passes the view to DiaUtils.showView
 * with a CatalogInputButtonsInit that wires the buttons. One Ref.IntRef carries the folder id: the
 * picker callback writes it and the confirm click reads it, so both must get the same instance.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import cn.obsavan.apps.App
import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText

import com.tugoubutu.liulanqi.R

import androidx.appcompat.app.AppCompatActivity

import kotlin.jvm.internal.Ref


internal class CatalogInputDialogInit(
    val title: String?,
    val hint0: String?, val text0: String?,
    val hint1: String?, val text1: String?, val hint2: String?, val text2: String?,
    val catalogId: Int, val catalogName: String,
    val bt0: String?, val bt1: String?,
    val add2Home: Int,
    val catalogButtonClickListener: Function4<View, Int, String, Function2<Int, String, Unit>, Unit>,
    val listener: Function6<String, String, String, Int, String, Boolean, Unit>
) : Function1<AppCompatActivity, Unit>
{
    override fun invoke(it: AppCompatActivity) {
        val v = View.inflate(it, R.layout.diautils_input2catalog, null)
        v.findViewById<TextView>(R.id.title).text = title
        v.findViewById<FloatLabeledEditText>(R.id.ft0).let {
            // The input type is fixed at 1 for all three fields here, unlike InputFullDialogInit,
            // which takes it as a parameter.
            DiaUtils.setupInputField(it, hint0, text0, 1)
        }
        v.findViewById<FloatLabeledEditText>(R.id.ft1).let {
            DiaUtils.setupInputField(it, hint1, text1, 1)
        }
        v.findViewById<FloatLabeledEditText>(R.id.ft2).let {
            DiaUtils.setupInputField(it, hint2, text2, 1)
        }

        // A mutable holder starting at catalogId lets the picker callback change the id after
        // invoke has returned.
        val ref = Ref.IntRef()
        ref.element = catalogId
        v.findViewById<FloatLabeledEditText>(R.id.buttonCatalog).let { buttonCatalog ->
            buttonCatalog.hint = App.getResString(R.string.文件夹) + "："
            v.findViewById<EditText>(R.id.textCatalog).let { text ->
                text.setText(catalogName)
                text.setOnClickListener {
                    // The picker gets the labelled field view plus the current id and name, and it
                    // reports a choice through the trailing lambda.
                    catalogButtonClickListener.invoke(buttonCatalog, ref.element, text.text.toString()) { catalogId, name->
                        // Ignore blank folder names
                        if(name.isNotEmpty() && name.replace("\\s".toRegex(),"") != "") {
                            // Name and id are updated together or not at all, so they stay in
                            // step. A choice of "  " strips to empty and keeps the old folder.
                            text.setText(name)
                            ref.element = catalogId
                        }
                    }
                }
            }
        }
        v.findViewById<TextView>(R.id.btn0).let { btn0 ->
            v.findViewById<TextView>(R.id.btn1).let { btn1 ->
                btn0.text = bt0 ?: it.getString(R.string.确定)
                btn1.text = bt1 ?: it.getString(R.string.取消)

            }
        }

        // 0 hides the box, 1 shows it checked, anything else shows it unchecked
        v.findViewById<AppCompatCheckBox>(R.id.checkAdd2Home).let {
            if(add2Home == 0) {
                it.visibility = View.GONE
            }else {
                it.visibility = View.VISIBLE
                it.isChecked = add2Home == 1
            }
        }
        DiaUtils.showView(v, CatalogInputButtonsInit(v.findViewById<TextView>(R.id.btn1),
            v.findViewById(R.id.btn0), it,
            v, listener, ref,
        v.findViewById(R.id.textCatalog), v.findViewById(R.id.checkAdd2Home)))
    }
}
