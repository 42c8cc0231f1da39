/*
 * Parses each non-blank line concurrently, one coroutine per line, each in a child scope that
 * holds the line as a variable. Results go into a shared tree map keyed by line position, so
 * iterating the map gives source order. The latch is counted down once for each launched
 * coroutine, whether it is cancelled, fails or succeeds, so the caller's latch count must equal
 * the number of non-blank lines.
 */
package cn.obsavan.apps.extend.e3.eobj.dataobj.eon
import cn.obsavan.apps.extend.eon.eonobj.ForVarObj

import cn.obsavan.apps.extend.script.app.LocalScope
import java.util.TreeMap
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.launchPFor(ls: ArrayList<String>, parser: EonParser, dt: LocalScope, forx: ForVarObj, treemap: TreeMap<Int, EONObject>, await: CountDownLatch) {
    // positions start at 1 and count only non-blank lines
    var i = 0
    for (l in ls) {
        // Blank lines get no position and no coroutine, so they never touch the latch.
        if(l.trim().isEmpty()) continue
        i++
        val pos = i
        launch {
            if (parser.isCancelled()) {
                await.countDown()
                return@launch
            }

            try {
                val idt = LocalScope(dt)
                idt.putVariable("源", l)
                // The nested parser parses forx.chile and shares the outer listener and
                // cancellation state.
                val parsed = EonParser(idt, parser.listener,forx.chile!!, parser.isCancelled, isFor = false).parse()
                // Several coroutines write this map, so writes are serialized on it.
                synchronized(treemap) { treemap[pos] = parsed }
            } catch (ex: Exception) {
                // a failing item is left out of the result
            } finally {
                await.countDown()
            }
        }
    }
}
