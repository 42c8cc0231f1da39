/*
 * checkLogin continuation that starts PushBackupWork through App.runAsync.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.utils.WebDAVFactory

internal class PushBackupTask(private val factory: WebDAVFactory) : () -> Unit {
    override fun invoke() {
        App.runAsync(PushBackupWork(factory))
    }
}
