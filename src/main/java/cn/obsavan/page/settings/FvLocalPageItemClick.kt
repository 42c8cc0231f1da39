package cn.obsavan.page.settings

import android.view.View
import cn.obsavan.toolutils.listview.ListAdapter

class FvLocalPageItemClick(val page: FvLocalPage) : (ListAdapter, View, Int) -> Unit {
  override operator fun invoke(adapter: ListAdapter, view: View, i: Int) {
    val item = page.listView.getItem(i)
    // Throws if the row or its "url" value is missing.
    val url = item?.getValue("url")!!
    // Stored values are bare local paths, so the file scheme is prepended before opening.
    page.openUrl("file:///$url")
  }
}
