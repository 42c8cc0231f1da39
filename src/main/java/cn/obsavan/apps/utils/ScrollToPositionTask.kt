/*
 * Passes the value held in upIdRef to listView.re, read at run time rather than at construction.
 */
package cn.obsavan.apps.utils

import cn.obsavan.page.ivue.listview.ListView
import kotlin.jvm.internal.Ref

class ScrollToPositionTask(
    private val listView: ListView,
    private val upIdRef: Ref.IntRef
) : Runnable {
    override fun run() {
        listView.re(upIdRef.element)
    }
}
