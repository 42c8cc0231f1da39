package cn.obsavan.page

import android.widget.TextView
import cn.obsavan.apps.extend.mk.MKView
import cn.obsavan.apps.extend.mk.data.LieBiao.QvPuTongLieBiao
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import com.tugoubutu.liulanqi.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// A light site's 列表 page: MKView builds QvPuTongLieBiao, whose load runs the module's 数据 rows
// and shows the 表项 they leave; tapping a row opens its 地址.
@RunWith(RobolectricTestRunner::class)
class QmListModuleTest {

    private lateinit var activity: MainActivity

    /** Opens list.mk of a new light site: a 列表 whose 数据 leaves rows 甲 and 乙, plus [more]. */
    private fun openList(more: String): QvPuTongLieBiao {
        val id = lightSite("list.mk" to "{类型:\"列表\",属性:{样式:\"单文\"},$more" +
            "数据:['变量 表项 = [{标题:\"甲\",地址:\"http://127.0.0.1/a\"},{标题:\"乙\",地址:\"http://127.0.0.1/b\"}]']}")
        Mg.load("qm:$id?file=list.mk")
        var list: QvPuTongLieBiao? = null
        idleUntil {
            val page = activity.currentFp?.getCurrentPage() as? QmPage
            list = (page?.contentView as? MKView)?.child as? QvPuTongLieBiao
            list?.findViewHolderForAdapterPosition(1) != null
        }
        return list!!
    }

    private fun tapRowAndWaitFor(list: QvPuTongLieBiao, position: Int, url: String) {
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idleUntil { activity.currentFp?.getCurrentPage()?.PAGE_URL == url }
        assertEquals(url, activity.currentFp?.getCurrentPage()?.PAGE_URL)
    }

    @Test
    fun aListModuleShowsItsRowsAndOpensATappedRow() {
        activity = startAtHome()
        val list = openList("事件:[],")
        assertEquals(2, list.dataList.size)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("乙", row.findViewById<TextView>(R.id.标题).text.toString().trim())
        tapRowAndWaitFor(list, 1, "http://127.0.0.1/b")
    }

    // A 点击表项 event takes the tap in place of opening 地址; it sees the row's fields.
    @Test
    fun aRowTapRunsTheModulesClickEvent() {
        activity = startAtHome()
        val list = openList("事件:[{名称:\"点击表项\",操作:'打开(\"http://127.0.0.1/ev/\" + 标题)'}],")
        tapRowAndWaitFor(list, 0, "http://127.0.0.1/ev/甲")
    }
}
