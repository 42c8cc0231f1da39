/*
 * When invoked, constructs a FileSelecter, spreading the stored hz array as separate vararg
 * arguments.
 */
package cn.obsavan.page.ivue

import android.content.Context

internal class FileSelecterShow2(val ctx: Context, val event: (String) -> Unit, val hz: Array<String>) : () -> Unit {
    override operator fun invoke() {
        FileSelecter(ctx, event, *hz)
    }
}
