/*
 * Handles a long press on a local saved-page row by showing a six-entry menu at the touch point,
 * and the chosen index picks an action on the file path stored in that row's "url" value. The
 * actions open the file in a new window, share it, copy it to the download folder, add a home
 * item, rename it, or delete it. Rename and delete also update the list in place.
 */
package cn.obsavan.page.settings

import android.content.Context
import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.ViewUtils
import cn.obsavan.utils.Utils
import cn.obsavan.utils.pw.Pw
import com.blankj.utilcode.util.FileUtils
import cn.obsavan.utils.StringUtils
import com.tugoubutu.liulanqi.R
import cn.obsavan.toolutils.listview.ListAdapter
import java.io.File

class FvLocalPageItemLongClick(val page: FvLocalPage,val context: Context) : (ListAdapter, View, Int) -> Boolean {
  override operator fun invoke(adapter: ListAdapter, view: View, i: Int): Boolean {
    val item = page.listView.getItem(i)
    val url = item?.getString("url")!!
    // The index follows the order of the six labels passed last, so 0 is the first label.
    DiaUtils.showMenu(page.listView.downX, ViewUtils.getOnScreenY(view), { index ->
      when (index) {
        0 -> {
          Mg.load("file:///$url", "", true)
          page.onOpenPageListener?.invoke()
        }
        1 -> {
          val o = File(url)
          run {
            val it = page.listView.getItem(i)
            Utils.shareFile(context, o, it!!.getName())
          }
        }
        2 -> {
          Pw.withStoragePermission {
            val it = page.listView.getItem(i)
            val name = it!!.getName()
            var p = AppData.downloadPath + name
            var n = 0
            // Append "(n)" until the target file name is free
            while (File(p).exists()) {
              // Strips the last four characters as the extension, so if "a.mht" exists it tries
              // "a(1).mht" and then "a(2).mht".
              p = AppData.downloadPath + name.substring(0, name.length - 4) + "(" + (++n) + ").mht";
            }
            FileUtils.copy(url, p)
            DiaUtils.showMessage("已复制到 " + p)
          }
        }
        3 -> {
          val it = page.listView.getItem(i)
          val name = it!!.getName()
          // For "news.mht", nm is "news" and the icon key is "t:n" plus the icon suffix.
          val nm = name.substring(0, name.length - 4)
          val img = "file:///$url"
          val timg = "t:" + name.substring(0,1) + Utils.iconSuffix();
          val f = HomeItemSql(nm,img,timg);
          if (nm.isEmpty()) {
            f.name = "未命名"
          }
          if (timg.isEmpty()) {
            f.img = "t:" + nm.substring(0,1) + Utils.iconSuffix()
          }
          f.save()
          App.toast("完成")
        }
        4 -> {
          val it = page.listView.getItem(i)
          val name = it!!.getName()
          DiaUtils.showInputWithText("重命名", "名称", name.substring(0, name.length - 4)) { nm ->
            val value = nm.trim()
            // A name that is unchanged or blank stops here without touching the file.
            if (value == name.substring(0, name.length - 4) || value.isEmpty()) {
              App.toast("未改变~");
              return@showInputWithText
            }
            val dirPath = AppData.filesDirPath + "webpage/"
            val p = "$dirPath$value.mht"
            if (File(p).exists()) {
              DiaUtils.showMessage("重命名失败，文件已存在")
              return@showInputWithText
            }
            if (!FileUtils.rename(url, "$value.mht")) {
              DiaUtils.showMessage("重命名失败")
              return@showInputWithText
            }
            val listView = page.listView
            val newName = "$value.mht"
            // Only an index still inside the list is updated. The row gets the new name and a url
            // in the same parent folder, then re(i) redraws it.
            if (i >= 0 && i < listView.list.size) {
              listView.list[i].put("name", newName)
              listView.list[i].put("url", File(File(url).parent, newName).path)
              listView.re(i)
            }
          }
        }
        5 -> DiaUtils.showConfirmDialog(StringUtils.getString(R.string.删除确认)) { which ->
          if (which == 0) {
            // Runs only for the first dialog choice, and the file is deleted before the row is
            // removed.
            FileUtils.delete(url)
            page.listView.removeItem(i)
          }
        }
      }
    }, "新窗口打开", "分享页面", "复制到存储卡", "添加到首页", "重命名", "删除")
    // Returning true marks the long press as handled.
    return true
  }
}
