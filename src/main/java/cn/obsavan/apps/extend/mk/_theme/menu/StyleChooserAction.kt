/*
 * Opens a choice dialog anchored on the value view that lists every style, and hands the picked
 * index to StyleSelectAction, which stores and applies it.
 */
package cn.obsavan.apps.extend.mk._theme.menu

import android.widget.TextView
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.utils.DiaUtils

/**
 * 样式选择器Action
 */
internal class StyleChooserAction(private val styles: List<String>, private val eon: EONObject, private val key: String,private val page:QrMenu) : Function1<TextView, Unit> {
    override fun invoke(valueview: TextView) {
        DiaUtils.showViewChoice(valueview, StyleSelectAction(styles,valueview, eon, key,page),*styles.toTypedArray())
    }
}
