/*
 * Shows details of the current browser page in a titled list. setItems looks up the page sign
 * under "lp", asks the current window for that page's cookie content and, for a WebPage, adds its
 * address. Tapping a row opens a confirm dialog whose first button copies the row's message text.
 */
package cn.obsavan.page.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import cn.wellalix.page.web.WebPage
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.nr19.jian.utils.OItem
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.isEmpty
import cn.obsavan.utils.Utils
import com.tugoubutu.liulanqi.R
import cn.obsavan.toolutils.listview.ListAdapter

class FvPageInfo(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : TitleFrame(context, null) {
  val lv = ListView(context,null)

  init {
    lv.setupAdapter(R.layout.o_tt_auto_h3)
    lv.nAdapter?.let {
      val text = App.getString(R.string.无内容)
      val emptyView = View.inflate(context, R.layout.f_error, null) as TextView
      emptyView.text = text
      it.setEmptyView(emptyView)
    }

    lv.nAdapter?.onItemClickListener = ListAdapter.ItemClickListener { adapter, view, i -> showItemMenu(this, adapter, view, i) }

    setView(lv)
    setName(App.getString(R.string.页面信息))
  }

  companion object {
    fun showItemMenu(info: FvPageInfo, adapter: ListAdapter, view: View, i: Int) {
      val item = info.lv.getItem(i)
      // The item is fetched again inside the callback, and button index 0 copies its msg.
      DiaUtils.showConfirm(item!!.msg,"复制","取消"){ index ->
        if (index == 0) {
          val it = info.lv.getItem(i)
          Utils.copyText(it!!.msg)
        }
      }
    }
  }

  override fun setItems(value: MutableList<OItem>?) {
    // An empty list returns before clearing, so earlier rows stay.
    if (value!!.size == 0) return
    val lp = (if (!isEmpty("lp")) { value.firstOrNull { fa -> fa.a == "lp" }?.v } else null) ?: return
    lv.clearItems()
    App.withFp {
      // The cookie row is added when the callback runs, so it can land after the address row.
      it.getCurrentWindow()?.requestPageContent(lp, "cookie") { t ->
        lv.addItem(
            ListItem("Cookie", t)
        )
      }

      val page = it.getCurrentWindow()?.findPageBySign(lp)
      if (page is WebPage) {
        lv.addItem(
            ListItem("地址", page.url))
      }
    }

  }
}
