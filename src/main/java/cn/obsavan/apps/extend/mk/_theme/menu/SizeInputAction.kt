package cn.obsavan.apps.extend.mk._theme.menu

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.mk.tools.MkSetupFactory
import com.tugoubutu.liulanqi.R

/**
 * A size typed for a menu row (MenuClickListener kind 0): stores it under key, shows it as
 * MkSetupFactory.sizeToText in the clicked value view, moves the row's seek bar to match (sizes
 * up to 0 sit at size + 2, larger ones at size / 20) and tells the factory's listener.
 */
class SizeInputAction(
    private val eon: EONObject,
    private val key: String,
    private val row: View,
    private val valueView: View,
    private val factory: MkSetupFactory
) : (String) -> Unit {
    override fun invoke(text: String) {
        val size = text.toInt()
        eon.put(key, size)
        (valueView as? TextView)?.text = with(factory) { size.sizeToText() }
        row.findViewById<SeekBar>(R.id.seek)?.progress = if (size <= 0) size + 2 else size / 20
        factory.notifyUpdate()
    }
}
