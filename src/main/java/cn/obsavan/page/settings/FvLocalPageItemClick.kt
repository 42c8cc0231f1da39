package cn.obsavan.page.settings

import android.view.View
import g4.d_2

class FvLocalPageItemClick(val page: FvLocalPage) : (d_2<*, *>, View, Int) -> Unit {
  override operator fun invoke(adapter: d_2<*, *>, view: View, i: Int) {
    val item = page.listView.getItem(i)
    // Throws if the row or its "url" value is missing.
    val url = item?.getValue("url")!!
    // Stored values are bare local paths, so the file scheme is prepended before opening.
    page.openUrl("file:///$url")
  }
}
