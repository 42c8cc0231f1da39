package cn.obsavan.apps.extend.e3.edit.jian

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import cn.obsavan.apps.extend.e3.eobj.EgFun
import cn.obsavan.apps.extend.e3.eobj.SuperData

/**
 * The parameter panel of the object picker: a column with the call's return line first and then
 * one row (name and JianTagContentView under R.id.value) per parameter of [callObj].
 */
@SuppressLint("ViewConstructor")
class ObjSelContentBase(
    context: Context,
    val jianData: SuperData,
    val tagListener: JianTagListener
) : LinearLayout(context) {

    /** The call whose arguments the rows edit */
    var callObj: EgFun? = null

    init {
        orientation = VERTICAL
    }
}
