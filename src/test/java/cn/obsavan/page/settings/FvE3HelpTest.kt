package cn.obsavan.page.settings

import cn.obsavan.apps.sql.E3FunSql
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// m:e3help, the E3 function handbook: its groups on the left, the first group's functions shown.
@RunWith(RobolectricTestRunner::class)
class FvE3HelpTest {

    @Test
    fun theHandbookOpensOnItsFirstGroup() {
        val activity = startAtHome()
        val group = E3FunSql(0L, "网页", 0).apply { save() }
        E3FunSql(group.id, "取标题", 1).apply { info = "当前网页标题"; save() }
        open(activity, "m:e3help")
        val fv = find(activity.window.decorView, FvE3Help::class.java)!!
        idleUntil { fv.listContent.list.isNotEmpty() }
        assertEquals(listOf("搜索", "网页"), fv.listLeft.list.map { it.name })
        assertEquals(listOf("取标题"), fv.listContent.list.map { it.name })
    }
}
