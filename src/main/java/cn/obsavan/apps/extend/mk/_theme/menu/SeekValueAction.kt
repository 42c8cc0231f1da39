/*
 * Turns a SeekBar progress into a stored value, shows it as text through the setup factory's
 * sizeToText and notifies the factory of the change.
 */
package cn.obsavan.apps.extend.mk._theme.menu

import android.widget.TextView
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.mk.tools.MkSetupFactory

/**
 * Seek Value Action
 */
internal class SeekValueAction(private val min:Int,private val thisApply:MkSetupFactory,private val eon: EONObject,private val key: String) : Function2<Int, TextView, Unit> {
    override fun invoke(progress: Int, seekValueTextView: TextView) {
        var v = progress+min
        // Only positive sums are scaled: progress 2 with min -1 gives 20, while progress 0 with
        // min -1 stays -1.
        if(v>0) v *= 20
        seekValueTextView.text = with(thisApply) { v.sizeToText() }
        eon.put(key, v)
        thisApply.notifyUpdate()
    }
}
