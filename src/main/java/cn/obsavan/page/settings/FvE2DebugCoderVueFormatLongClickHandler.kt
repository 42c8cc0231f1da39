/*
 * For the row at position: choice 0 sends its text to the vue's callback if one is set; choice 1
 * passes "m:e2/" plus Mg.saveTmp's result to Mg.postLoad; any other choice does nothing.
 */
package cn.obsavan.page.settings

import cn.obsavan.apps.luyou.Mg

internal class FvE2DebugCoderVueFormatLongClickHandler(
    private val vue: FvE2DebugCoderVue,
    private val position: Int
) : (Int) -> Unit {
    override fun invoke(which: Int) {
        when (which) {
            0 -> {
                val call = vue.callback
                if (call != null) {
                    call.invoke(vue.codeformatView.getTextAt(position))
                }
            }
            1 -> Mg.postLoad("m:e2/" + Mg.saveTmp(vue.codeformatView.getTextAt(position)))
        }
    }
}
