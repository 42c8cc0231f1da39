/*
 * Two tiles are stored with full constructors, then a third is built empty and filled in
 * afterwards. Reading them back ordered by position must give insertion order, so add() has to
 * give each new row a position after those already saved.
 */
package cn.obsavan.apps.sql

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HomeItemSqlTest {

    /** A tile added from the home page's add menu is listed after the tiles already there. */
    @Test
    fun addedTileIsListedAfterStoredTiles() {
        // LitePal needs the application before any save, and @Config gives it the plain platform
        // Application.
        LitePal.initialize(RuntimeEnvironment.getApplication())
        HomeItemSql("书签", ":bookmark", "t:书#7e0aa6").add().save()
        HomeItemSql("历史", ":history", "t:历#fb9881c7").add().save()

        val sql = HomeItemSql().add()
        sql.name = "扩展"
        sql.url = "m:extend-list"
        assertTrue(sql.save())

        val tiles = LitePal.order("position asc").find(HomeItemSql::class.java)
        assertEquals(listOf(":bookmark", ":history", "m:extend-list"), tiles.map { it.url })
        assertEquals("扩展", LitePal.find(HomeItemSql::class.java, sql.id).name)
    }
}
