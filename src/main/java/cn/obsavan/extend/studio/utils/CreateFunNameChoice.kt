/*
 * Menu handler that builds a call to name. Index 0 passes 地址 unquoted, and any other index asks
 * for a value and quotes it.
 */
package cn.obsavan.extend.studio.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import com.tugoubutu.liulanqi.R

class CreateFunNameChoice(
    private val callback:(code:String)->Unit, private val name:String
):(Int) -> Unit {
    override fun invoke(which: Int) {
        when(which) {
            0-> callback("$name(地址)")
            else-> {
                DiaUtils.input(App.getString(R.string.地址), App.getString(R.string.地址),"") {
                    // Empty input still gives name("").
                    callback("$name(\"$it\")")
                }
            }
        }
    }
}
