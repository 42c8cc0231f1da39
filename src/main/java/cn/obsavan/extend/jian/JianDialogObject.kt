/*
 * Wraps an Android Dialog as a script object. Every override delegates to JianObject, except
 * onKill, which also closes the dialog.
 */
package cn.obsavan.extend.jian

import android.app.Dialog
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianObject
import cn.nr19.jian.token.J2Node

class JianDialogObject : JianObject {

    var dialog : Dialog? = null

    constructor(dia : Dialog){
        dialog = dia
    }
    constructor(){

    }


    override fun pFun(api: JianLeiApi, name: String, list: List<Any>): Any? {
        return super.pFun(api, name, list)
    }

    override fun onKill() {
        super.onKill()
        // Dismissing before clearing the reference closes the window when the object is killed,
        // and nulling it lets the dialog be released.
        dialog?.dismiss()
        dialog = null
    }

    override fun getPar(name: String, api: JianLeiApi?): Any? {
        return super.getPar(name, api)
    }

    override fun setPar(name: String, o: Any): Any? {
        return super.setPar(name, o)
    }

    override fun addListener(name: String, run: J2Node, api: JianLeiApi) {
        super.addListener(name, run, api)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onPause() {
        super.onPause()
    }
}
