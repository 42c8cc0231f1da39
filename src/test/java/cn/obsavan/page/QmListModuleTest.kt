package cn.obsavan.page

import android.widget.TextView
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.mk.MKView
import cn.obsavan.apps.extend.mk.data.LieBiao.QvPuTongLieBiao
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import com.tugoubutu.liulanqi.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

// A light site's 列表 page: MKView builds QvPuTongLieBiao, whose load runs the module's 数据 rows
// and shows the 表项 they leave; tapping a row opens its 地址.
@RunWith(RobolectricTestRunner::class)
class QmListModuleTest {

    @Test
    fun aListModuleShowsItsRowsAndOpensATappedRow() {
        val activity = startAtHome()
        val sql = KuoZhanSql().apply { name = "列表"; sign = "list"; type = 1; save() }
        File(AppData.getExtendPath2(sql.id)).apply {
            mkdirs()
            File(this, "main.eon").writeText("{名称:\"列表\",类型:\"轻站\",轻站:{主页:\"list.mk\"}}")
            File(this, "list.mk").writeText("{类型:\"列表\",属性:{样式:\"单文\"},事件:[]," +
                "数据:['变量 表项 = [{标题:\"甲\",地址:\"http://127.0.0.1/a\"},{标题:\"乙\",地址:\"http://127.0.0.1/b\"}]']}")
        }

        Mg.load("qm:${sql.id}?file=list.mk")
        var list: QvPuTongLieBiao? = null
        idleUntil {
            val page = activity.currentFp?.getCurrentPage() as? QmPage
            list = (page?.contentView as? MKView)?.child as? QvPuTongLieBiao
            list?.findViewHolderForAdapterPosition(1) != null
        }
        val rows = list!!
        assertEquals(2, rows.dataList.size)
        val row = rows.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("乙", row.findViewById<TextView>(R.id.标题).text.toString().trim())

        row.performClick()
        idleUntil { activity.currentFp?.getCurrentPage()?.PAGE_URL == "http://127.0.0.1/b" }
        assertEquals("http://127.0.0.1/b", activity.currentFp?.getCurrentPage()?.PAGE_URL)
    }
}
