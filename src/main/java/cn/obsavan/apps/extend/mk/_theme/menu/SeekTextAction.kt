/*
 * Handles a typed seek value. It parses the text to an integer, stores it under the key, moves the
 * SeekBar and label to match, then notifies the setup factory.
 */
package cn.obsavan.apps.extend.mk._theme.menu

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.mk.tools.MkSetupFactory
import cn.obsavan.toolutils.toInt
import com.tugoubutu.liulanqi.R

/**
 * SeekBar Text Action
 */
internal class SeekTextAction(private val eon: EONObject,private val key: String,private val rowView:View,private val seekValueView: View,private val thisApply:MkSetupFactory) : Function1<String, Unit> {
    override fun invoke(it: String) {
        val v = toInt(it)
        eon.put(key, v)
        // Reverses the ×20 scale, so "100" gives progress 5, and zero or negative values pin the
        // bar at 0.
        rowView.findViewById<SeekBar>(R.id.seek).progress = if(v<=0) 0 else v/20
        (seekValueView as TextView).text = with(thisApply) { v.sizeToText() }

        thisApply.notifyUpdate()
    }
}
