/*
 * JianLogger that shows the same message dialog for errors and failures, with a load-failure line
 * above the message, and discards all log calls.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import cn.obsavan.apps.utils.DiaUtils
import cn.nr19.jian.JianLogger

class LoadErrorListener: JianLogger {
    override fun onError(msg: String) {
        DiaUtils.showMessage("加载失败 \n $msg")
    }

    override fun onFailure(msg: String) {
        DiaUtils.showMessage("加载失败 \n $msg")
    }

    override fun onLog(level: Int, msg: String, msg2: String, code: String) {

    }
}
