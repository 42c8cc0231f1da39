package cn.obsavan.apps.extend.e3.funs

import cn.obsavan.apps.extend.e3.run.ERunManager
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.extend.script.app.ScriptCall

/**
 * The last stop of the E3 dispatcher (EPaserUtils.dispatch): a name it does not handle itself
 * runs as the app function of that name (ERunManager.mFun, the script's "M"), or fails there.
 */
class E3Fun {
    fun run(scope: LocalScope, call: ScriptCall): Any = ERunManager.mFun.run(scope, call)
}
