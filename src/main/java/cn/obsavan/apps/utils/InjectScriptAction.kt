/*
 * Function object that injects its WebScriptItem into the current page when that page is a
 * WebPage, then toasts whether injection happened.
 */
package cn.obsavan.apps.utils

import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.page.web.script.WebScriptItem
import cn.obsavan.theme.app.Fp

internal class InjectScriptAction(private val item: WebScriptItem) : (Fp) -> Unit {
    override fun invoke(it: Fp) {
        val msg = when (val s = it.currentPage) {
            is WebPage -> {
                s.putScript(item)
                "已注入"
            }
            else -> {
                "注入页面无效"
            }
        }
        App.toast(msg)
    }
}
