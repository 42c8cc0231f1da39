/*
 * Shows a compact popup of clickable items at x, y. The column count comes from the screen width
 * to the right of x, and the list frame is sized from that count. Tapping an item passes its
 * position to callback and closes the popup, while the back button closes it with no callback.
 */
package cn.obsavan.apps.utils

import android.annotation.SuppressLint
import cn.obsavan.toolutils.listview.ListAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.data.AppData
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UDialog
import com.tugoubutu.liulanqi.R
import androidx.appcompat.app.AppCompatActivity

internal class MiniListInit(
    val title: String,
    val x: Float,
    val itemWidth: Int,
    val minRows: Int,
    val maxRows: Int,
    val ls: List<ListItem>,
    val itemHeight: Int,
    val layout: Int,
    val y: Float,
    val callback: (idx: Int) -> Unit
) : (AppCompatActivity) -> Unit {
    @SuppressLint("InflateParams")
    override fun invoke(it: AppCompatActivity) {
        var listHeight = 0
        val v = View.inflate(it, R.layout.widget_dia_mini_null_title, null)

        v.findViewById<TextView>(R.id.ttName).text = title

        val frameView = v.findViewById<FrameLayout>(R.id.frameView)

        // Columns fill the width right of x less a 30 dp margin, clamped to minRows..maxRows. For
        // example, a screen width of 1080, x of 200, a 90 px margin and itemWidth of 100 give 7.9,
        // which truncates to 7 and is capped to a maxRows of 5.
        var listColum = ((AppData.screenWidth - x - DimenUtils.dp2px(30)) / itemWidth).toInt()
        if (listColum < minRows) {
            listColum = minRows
        } else if (listColum > maxRows) {
            listColum = maxRows
        }
        listHeight = listColum * itemWidth

        // Only lists with more than columns+3 items get a set height. With 5 columns, itemWidth
        // 100 and 10 items, the height is 500+300 = 800. A shorter list gets 0, which leaves the
        // frame's layout height as inflated.
        if (ls.size > listColum + 3) {
            listHeight += itemWidth * 3

            if (listHeight > AppData.screenHeight) {
                listHeight = itemHeight - DimenUtils.dp2px(50)
            } else if (listHeight < itemHeight * 2) {
                listHeight = ViewGroup.LayoutParams.MATCH_PARENT
            }
        } else {
            listHeight = 0
        }

        val listView = ListView(it, null)
        listView.setupAdapter(layout, listColum)
        listView.set(ls)
        frameView.layoutParams.width = itemWidth * listColum
        if (listHeight != 0) {
            frameView.layoutParams.height = listHeight
        }
        frameView.addView(listView)

        val dia = UDialog(it)
        dia.showAtPosition(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, x, y)

        // This handler is attached after dia is created because it closes that dialog.
        listView.nAdapter?.onItemClickListener = ListAdapter.ItemClickListener { _, _, position ->
            callback(position)
            dia.dismissDialog()
        }

        v.findViewById<View>(R.id.btnBack).setOnClickListener {
            dia.dismissDialog()
        }

    }
}
