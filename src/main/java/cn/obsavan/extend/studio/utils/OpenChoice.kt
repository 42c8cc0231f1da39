/*
 * Menu handler that fetches a target string. Index 0 asks for an address, and index 1 opens the
 * editor's file picker at x,y. Both pass the raw string to the callback, and other indices do
 * nothing.
 */
package cn.obsavan.extend.studio.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.extend.studio.searchengine.JianEditorUtils
import com.tugoubutu.liulanqi.R

class OpenChoice(
    private val editor: JianEditorUtils,
    private val x:Float,private val y:Float,
    private val callback: (value: String) -> Unit
) :(Int)->Unit{

    override fun invoke(p1: Int) {
        when(p1) {
            0-> {
                DiaUtils.input(App.getString(R.string.地址),App.getString(R.string.地址),"") {
                    callback.invoke(it)
                }
            }
            1-> {
                editor.selectFile(x,y){
                    callback.invoke(it)
                }
            }
        }
    }

}
