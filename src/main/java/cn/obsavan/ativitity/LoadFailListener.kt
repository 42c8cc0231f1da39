/*
 * Implements the evaluator's error handler so that any script error during loading is shown to the
 * user as a message dialog containing the error text.
 */
package cn.obsavan.ativitity

import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.extend.script.app.EvalVisitor
import cn.obsavan.apps.utils.DiaUtils

class LoadFailListener:EvalVisitor.ErrorHandler(){
    override fun onError(err: E3Exception) {
        DiaUtils.showMessage("加载失败 \n $err")
    }
}
