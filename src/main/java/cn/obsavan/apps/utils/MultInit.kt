/*
 * Builds a one-column checkbox list dialog with the add button hidden. Widget.showUDialog shows it
 * at x, y with a fixed width of 220 dp. MultListInit then receives the created dialog and wires
 * the row toggles and the confirm and cancel buttons.
 */
package cn.obsavan.apps.utils

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R
import androidx.appcompat.app.AppCompatActivity

/**
 * 初始化多选对话框（初始显示）
 * @property title String
 * @property ls List<ListItem>
 * @property x Float
 * @property y Float
 * @property selectListener Function1<MutableList<Int>, Unit>
 */
 internal   class MultInit(
    val title: String,
    val ls: List<ListItem>,
    val x: Float,
    val y: Float,
    val selectListener: (list: MutableList<Int>) -> Unit
) : (AppCompatActivity) -> Unit {
    @SuppressLint("InflateParams")
    override fun invoke(it: AppCompatActivity) {
        val root = View.inflate(it, R.layout.diautils_check_mini, null)
        root.findViewById<TextView>(R.id.title).text = title
        root.findViewById<View>(R.id.btnAdd).visibility = View.GONE
        // The value is in dp and is converted in the call below. For example, 4 items give
        // 4*50+100 = 300 dp.
        val listHeight = ls.size * 50 + 100

        val listView = root.findViewById<ListView>(R.id.listView)
        listView.setupAdapter(R.layout.diautils_check_mini_item)
        listView.set(ls)


        Widget.showUDialog(
            root,
            x,
            y,
            DimenUtils.dp2px(220),
            DimenUtils.dp2px(listHeight),
            MultListInit(
                listView,
                root,
                ls,
                selectListener
            )
        )

    }
}
