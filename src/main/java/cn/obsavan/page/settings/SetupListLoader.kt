/*
 * Fills the settings EdListView with 18 rows in a fixed order: six type-5 rows, a type-8 row "管理",
 * six type-5 rows, a type-8 row for 其它, three type-5 rows, and finally a type-19 row with empty
 * text.
 */
package cn.obsavan.page.settings

import cn.obsavan.apps.App
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.tugoubutu.liulanqi.R

class SetupListLoader(
    private val listView: EdListView
) : (() -> Unit) {
    override fun invoke() {
        // Rows are appended and never cleared, so invoking this twice on one list duplicates every
        // group.
        arrayOf(
            App.getString2(R.string.个性化设置),
            App.getString2(R.string.网页设置),
            App.getString2(R.string.隐私设置),
            App.getString2(R.string.下载设置),
            App.getString2(R.string.搜索设置),
            App.getString2(R.string.扩展设置)
        ).forEach {
            listView.addItem(
                EdListItem(5, it)
            )
        }

        listView.addItem(
            EdListItem(8,"管理")
        )

        arrayOf(
            App.getString2(R.string.扩展管理),
            App.getString2(R.string.网页脚本),
            App.getString2(R.string.广告过滤),
            App.getString2(R.string.书签_历史),
            App.getString2(R.string.离线页面),
            "扩展市场",
        ).forEach {
            listView.addItem(
                EdListItem(5, it)
            )
        }

        listView.addItem(
            EdListItem(8,App.getString2(R.string.其它))
        )

        arrayOf(
            App.getString2(R.string.数据备份),
            App.getString2(R.string.清理缓存),
            App.getString2(R.string.关于软件),
        ).forEach {
            listView.addItem(
                EdListItem(5, it)
            )
        }

        listView.addItem(
            EdListItem(19,"")
        )

        // Only the refresh is handed to App.runOnActivity; the rows were added on whichever thread
        // called invoke.
        App.runOnActivity {
            listView.refresh()
        }
    }

}
