/*
 * Converts .mk files under the app's files directory, then reloads pages.
 */
package cn.obsavan.apps.data

import cn.obsavan.apps.luyou.PageMg

private object VersionUtilsInin2 : () -> Unit {
    override fun invoke() {
        VersionUtils.convertMkFiles(AppData.filesDirPath)
        PageMg.reload()
    }
}
