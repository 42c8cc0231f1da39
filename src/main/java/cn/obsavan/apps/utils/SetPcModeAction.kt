/*
 * Installs a click listener on the PC-mode popup's list once the dialog exists. Any click first
 * dismisses the dialog and then acts on the row index. Row 0 stores the mode and reloads the URL
 * unchanged. Row 1 stores the mode and swaps the host prefix. Row 2 posts a load of the
 * web-settings page.
 */
package cn.obsavan.apps.utils

import android.app.Dialog
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.substringAfter
import cn.obsavan.toolutils.listview.ListAdapter
import app.dialog.SheetDialog

/**
 * 设置PC模式动作
 *
 * 处理PC模式切换的列表项点击事件
 */
internal class SetPcModeAction(
    private val listView: ListView,
    private val pcMode: Boolean,
    private val callback: (String) -> Unit,
    private val url: String,
    private val sonname: String
) : (Any) -> Unit {
    override fun invoke(dl: Any) {
        // If the list has no adapter yet, no listener is installed and clicks do nothing.
        listView.nAdapter?.onItemClickListener = ListAdapter.ItemClickListener listener@{ adapter, v, idx ->
            if (dl is SheetDialog) {
                dl.dismiss()
            } else if (dl is Dialog) {
                dl.dismiss()
            }

            when (idx) {
                0 -> {
                    // 切换PC模式
                    AppConfigUtils.setPcMode(pcMode)
                    callback.invoke(url)
                }
                1 -> {
                    // 切换域名前缀(www./m.)
                    AppConfigUtils.setPcMode(pcMode)
                    val prefix = if (pcMode) "www." else "m."
                    val domain = if (sonname.startsWith("www.") || sonname.startsWith("m.")) {
                        substringAfter(sonname, ".") ?: return@listener
                    } else {
                        sonname
                    }
                    // Every occurrence of sonname in the URL is replaced, not just the host.
                    callback.invoke(url.replace(sonname, "$prefix$domain", false))
                }
                2 -> {
                    // 网页设置
                    Mg.postLoad(":set-web")
                }
            }
        }
    }
}
