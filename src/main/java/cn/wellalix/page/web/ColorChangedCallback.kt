/*
 * Applies a chosen color to a page. Type 0 paints the status bar view and stores the color as the
 * header color, and type 1 stores it as the bottom color; then the Fp refreshes the page's UI.
 */
package cn.wellalix.page.web

import cn.obsavan.theme.app.Fp

class ColorChangedCallback(private val type: Int,private val page:WebPage,private val color: Int): Function1<Any?, Unit> {
    override fun invoke(fp: Any?) = invoke(fp as Fp)
    fun invoke(it: Fp){
        // Any other type changes no color but still triggers updateUi.
        when(type){
            0 -> {
                page.mStateBarView!!.setBackgroundColor(color)
                page.PAGE_COLOR_HEADER = color
            }
            1 -> {
                page.PAGE_COLOR_BOTTOM = color
            }
        }
        it.updateUi(page)
    }
}
