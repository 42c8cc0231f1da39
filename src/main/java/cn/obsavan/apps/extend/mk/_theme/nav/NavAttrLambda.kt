/*
 * Sets a nav layout's height and side padding from the stored EONObject, ignoring invoke's own
 * argument.
 */
package cn.obsavan.apps.extend.mk._theme.nav

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject

internal class NavAttrLambda(private val navModule: NavModule, private val eon: EONObject):(EONObject)->Unit {
    override fun invoke(it: EONObject) {
        navModule.layout.setNavHeight(eon.int("高度",50))
        val len=eon.int("两侧边距",0)
        // Padding is 80% of the configured margin, truncated, so 15 gives 12; zero or a negative
        // value leaves the padding unchanged.
        if(len>0){
            navModule.layout.setLeft2RightPadding((len*0.8).toInt())
        }
    }
}
