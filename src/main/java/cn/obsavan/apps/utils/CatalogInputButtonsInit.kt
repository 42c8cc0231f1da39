/*
 * Wires the two buttons of the catalog input dialog and is handed to DiaUtils.showView by
 * CatalogInputDialogInit. Both buttons hide the keyboard and dismiss the dialog. Only btn0 then
 * reads the three fields, the folder id, the folder name and the checkbox state, and passes them
 * in that order to the listener.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import cn.obsavan.utils.DimenUtils

import com.tugoubutu.liulanqi.R

import androidx.appcompat.app.AppCompatActivity

import kotlin.jvm.internal.Ref


internal class CatalogInputButtonsInit(
    val btn1: TextView, val btn0: TextView,
    val context: AppCompatActivity,

    val v: View, val listener: Function6<String, String, String, Int, String, Boolean, Unit>,
    val sortId: Ref.IntRef,
    val textCatalog: EditText,
    val checkAdd2Home: AppCompatCheckBox

) : Function2<Dialog, Activity, Unit>
{
    override fun invoke(dialog: Dialog, it: Activity) {
        btn1.setOnClickListener { vv ->
            DimenUtils.hideKeyboard(context, vv, true)
            dialog.dismiss()
        }
        btn0.setOnClickListener { vv ->
            DimenUtils.hideKeyboard(context, vv, true)
            dialog.dismiss()
            val textTitle = v.findViewById<TextView>(R.id.td0)
            val textUrl = v.findViewById<TextView>(R.id.td1)
            val textJS = v.findViewById<TextView>(R.id.td2)

            // sortId.element is read at click time, so a folder chosen after the dialog opened is
            // the id reported, because the picker writes into this same Ref.
            listener.invoke(
                textTitle.text.toString(), textUrl.text.toString(), textJS.text.toString(),
                sortId.element, textCatalog.text.toString(), checkAdd2Home.isChecked
            )
        }
    }
}
