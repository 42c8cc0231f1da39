/*
 * Wraps a RadioGroup as a scriptable widget: setPar turns the keys "重力" and "对齐" into the group's
 * gravity and hands every other key to the E3V default setPar. Editor selection is delegated to
 * EvBase.
 */
package cn.obsavan.apps.extend.e3.e3v
import cn.obsavan.apps.extend.ev.E3V

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.RadioGroup
import cn.obsavan.apps.extend.ev.EvBase
import cn.obsavan.apps.extend.widgets.EvConfig

@SuppressLint("ViewConstructor")
class EvRadioGroup(context: Context) : RadioGroup(context), E3V {

    override var ev = EvConfig()

    override val typeName: String
        get() = "单选框组"

    override fun setPar(k: String, v: Any): Any? {
        return when (k) {
            "重力", "对齐" -> {
                ul {
                    gravity = toGravity(v)
                }
                // A handled key returns the view itself, not an old value; unhandled keys return
                // whatever the inherited setPar gives.
                this
            }
            else -> super.setPar(k, v)
        }
    }

    override fun setEditer2Sel(e: Boolean) {
        EvBase.setEditer2Sel(this, e)
    }

    fun isSpecial(): Boolean = false

    override fun v(): View = this

}
