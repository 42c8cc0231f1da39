/*
 * Dispatches one click to one of three confirm handlers chosen by mode. Their arguments are held
 * in four untyped fields and cast back to concrete types on click.
 */
package cn.obsavan.apps.utils

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText
import kotlin.jvm.internal.Ref

// what each field holds depends on mode
class MultiClickListener : View.OnClickListener {
    val mode: Int
    val dialog: Any?
    val source: Any?
    val callback: Any?
    val v: Any?

    constructor(d: Any?, a: Any?, b: Any?, v: TextView, mode: Int){
        this.mode = mode
        dialog = d
        source = a
        callback = b
        this.v = v
    }

    /**
     * This constructor always sets mode 1 and stores b in dialog and d in callback, with the slots
     * swapped. The mode 1 branch of onClick casts them back in the same swapped way.
     */
    constructor(a: g.e_2, d: Dialog, b: Function4<*, *, *, *>, v: View) {
        this.mode = 1
        this.source = a
        this.dialog = b
        this.callback = d
        this.v = v
    }

    override fun onClick(clickedView: View) {
        when(mode){
            0 -> DiaUtils.进入混入界面点击确认(dialog as Function4<*, *, *, *>, source as FloatLabeledEditText, callback as Ref.IntRef, v as EditText, clickedView)
            1 -> DiaUtils.确定(source as g.e_2, callback as Dialog, dialog as Function4<*, *, *, *>, v as View, clickedView)
            else -> ExtendUtils.确认安装(dialog as Dialog, source as KuoZhanSql, callback as (Boolean, Int) -> Unit, v as AppCompatCheckBox, clickedView)
        }
    }
}
