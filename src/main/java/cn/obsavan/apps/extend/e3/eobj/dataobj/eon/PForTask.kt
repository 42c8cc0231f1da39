/*
 * Parses one line in a child scope, as a callable task. It stores the result at its position in
 * the shared map and counts down the latch.
 */
package cn.obsavan.apps.extend.e3.eobj.dataobj.eon
import cn.obsavan.apps.extend.eon.eonobj.ForVarObj

import cn.obsavan.apps.extend.script.app.LocalScope
import java.util.TreeMap
import java.util.concurrent.CountDownLatch

internal class PForTask(
    private val parser: EonParser,
    private val dt: LocalScope,
    private val l: String,
    private val forx: ForVarObj,
    private val treemap : TreeMap<Int, EONObject>,
    private val pos: Int,
    private val await: CountDownLatch
): () -> Unit {
    override fun invoke() {
        // When cancelled, the task returns before the try, so the latch is not counted down for
        // it.
        if (parser.isCancelled()) {
            return
        }

        try {
            val idt = LocalScope(dt)
            idt.putVariable("源", l)
            treemap[pos] = EonParser(idt, parser.listener,forx.chile!!, parser.isCancelled, isFor = false).parse()
        } catch (ex: Exception) {
            // a failing item is left out of the result
        } finally {
            // Runs after a success or a caught failure, so each started parse releases the latch
            // once.
            await.countDown()
        }
    }
}
