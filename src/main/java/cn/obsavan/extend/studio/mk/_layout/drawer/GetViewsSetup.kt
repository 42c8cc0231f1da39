/*
 * Fills a setup factory with a position tag selector, a width seekbar from 0 to 100 that starts at
 * 45, and one text action for each of two labels.
 */
package cn.obsavan.extend.studio.mk._layout.drawer

import cn.obsavan.extend.studio.mk.factory.MkSetupFactory

internal class GetViewsSetup(private val owner : MkrDrawer) : (MkSetupFactory) -> Unit
{
    override fun invoke(factory: MkSetupFactory) {
        factory.addTagSelectViewInline("显示位置","左","左","右")
        factory.addSeekbar("抽屉宽度",0,100,45,"抽屉宽度","")
        listOf("抽屉视图",
            "主视图")
            .forEach {
                factory.addTextAction(it, "", GetViewsTextAction(owner, factory, it))
            }
    }
}
