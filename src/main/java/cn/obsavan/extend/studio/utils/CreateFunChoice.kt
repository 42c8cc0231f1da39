/*
 * Turns a menu index into 打开 call code for the callback. The first three entries ask the user for
 * the argument, and any later index quotes the string at the same position in ls. Each path ends
 * in one callback call, except when a dialog or picker gives no result.
 */
package cn.obsavan.extend.studio.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.extend.studio.searchengine.ContextPopup
import com.tugoubutu.liulanqi.R

class CreateFunChoice(
    private val krListener: ContextPopup,
    private val x:Float, private val y:Float,
    private val callback:(code:String)->Unit, private val ls:List<String>
):(Int) -> Unit {
    override fun invoke(p1: Int) {
        when(p1) {
            0-> {
                // The name goes in unquoted as a variable, and an empty name falls back to 地址.
                DiaUtils.input(App.getString(R.string.输入变量名), "为空则地址","") {
                    if (it.isEmpty()) callback("打开(地址)")
                    else callback("打开($it)")
                }
            }
            1-> {
                DiaUtils.input(App.getString(R.string.地址), App.getString(R.string.地址),"") {
                    // Typed text becomes a quoted literal, and empty input gives 打开(地址).
                    if (it.isNotEmpty()) callback("打开(\"$it\")")
                    else callback("打开(地址)")
                }
            }
            2-> {
                krListener.pickValue(x, y,"") {
                    callback("打开(\"$it\")")
                }
            }
            else-> {
                // ls is indexed by menu position, so p1=4 reads ls[4]. An index past the end of ls
                // throws.
                callback("打开(\"${ls[p1]}\")")
            }
        }
    }
}
