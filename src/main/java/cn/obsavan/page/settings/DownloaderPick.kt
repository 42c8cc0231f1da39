/*
 * Handles a choice from the downloader picker by storing the picked index under "downloaderType",
 * showing the label at that index of owner.ds on the row, and redrawing only that row.
 */
package cn.obsavan.page.settings

import cn.obsavan.apps.conf.SetupPreferences
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

internal class DownloaderPick(
    private val item: EdListItem,
    private val owner: FvDownloadSettings,
    private val listView: EdListView,
    private val position: Int
) : Function1<Int, Unit> {
    override fun invoke(p: Int) {
        SetupPreferences.putInt("downloaderType", p)
        item.value = owner.ds[p] as String
        listView.refreshItem(position)
    }
}
