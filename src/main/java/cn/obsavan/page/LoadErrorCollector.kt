/*
 * Collects load errors: each E3Exception passed to onError is shown as a toast and appended as
 * text to the caller's list, while reportEntry ignores its input.
 */
package cn.obsavan.page

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.extend.script.app.ErrorInfo
import cn.obsavan.apps.extend.script.app.EvalVisitor

class LoadErrorCollector(private val list: ArrayList<String>) : EvalVisitor.ErrorHandler() {
    override fun reportEntry(info: ErrorInfo) {
    }

    override fun onError(e: E3Exception) {
        App.toast("加载失败 " + e.toString());

        list.add(e.toString());

    }
}
