/*
 * When invoked, constructs a FileSelecter from the stored context, callback and single hz string.
 */
package cn.obsavan.page.ivue

import android.content.Context

internal class FileSelecterShow1(val ctx: Context, val event: (String) -> Unit, val hz: String) : () -> Unit {
    override operator fun invoke() {
        FileSelecter(ctx, event, hz)
    }
}
