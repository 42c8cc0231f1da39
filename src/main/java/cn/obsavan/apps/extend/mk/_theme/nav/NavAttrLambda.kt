package cn.obsavan.apps.extend.mk._theme.nav

import cn.obsavan.apps.extend.eon.eonobj.EONObj

internal class NavAttrLambda(private val navModule: NavModule, private val eon: EONObj):(EONObj)->Unit {
    /**
     * The argument is unused; values come from the eon given at construction.
     */
    override fun invoke(it: EONObj) {
        navModule.layout.setNavHeight(eon.int_("高度",50))
        val len=eon.int_("两侧边距",0)
        // A margin of 10 gives padding 8; zero or less leaves padding unchanged.
        if(len>0){
            navModule.layout.setLeft2RightPadding((len*0.8).toInt())
        }
    }
}
