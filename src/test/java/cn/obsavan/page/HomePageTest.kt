/*
 * Robolectric tests of HomePage's edit mode that check each result both in LitePal's HomeItemSql
 * rows, ordered by position, and in the home listView. Edit mode is entered by a long click on
 * logoText. The tests then wait until the RecyclerView has no pending adapter updates, because
 * entering edit mode rebinds the rows and children read earlier would be out of date. Each test
 * starts fresh through startAtHome.
 */
package cn.obsavan.page

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.ativitity.viewsUnder
import com.tugoubutu.liulanqi.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

// Home tiles: a long press on the logo puts the home page in edit mode, where a tile opens its editor
// and a long-pressed tile is dragged to another place.
@RunWith(RobolectricTestRunner::class)
class HomePageTest {

    @Test
    fun aTileEditedInEditModeKeepsItsNewName() {
        val activity = startAtHome()
        val home = activity.currentFp!!.getCurrentPage() as HomePage
        // The row with the lowest position is expected to be the one shown by the list's first
        // child.
        val first = LitePal.order("position asc").findFirst(HomeItemSql::class.java)
        idleUntil { home.listView.childCount > 0 }
        home.view!!.findViewById<View>(R.id.logoText).performLongClick()
        ShadowLooper.idleMainLooper()
        idleUntil { !home.listView.hasPendingAdapterUpdates() && home.listView.childCount > 0 }
        // In edit mode, a tap on a tile opens its editor dialog instead of opening the tile.
        home.listView.getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
        val editor = ShadowDialog.getLatestDialog()
        editor.findViewById<EditText>(R.id.tdName).setText("新名")
        editor.findViewById<View>(R.id.btnComplete).performClick()
        ShadowLooper.idleMainLooper()
        // The new name is checked in the database right away, then in the list once the row has
        // been rebound.
        assertEquals("新名", LitePal.find(HomeItemSql::class.java, first.id).name)
        idleUntil { home.listView.getChildAt(0).findViewById<TextView>(R.id.name).text.toString() == "新名" }
        assertEquals("新名", home.listView.getChildAt(0).findViewById<TextView>(R.id.name).text.toString())
    }

    @Test
    fun aTileDraggedInEditModeKeepsItsNewPlace() {
        val activity = startAtHome()
        val home = activity.currentFp!!.getCurrentPage() as HomePage
        val rv = home.listView
        // More than two children are needed so that the first and second tiles both have laid-out
        // bounds.
        idleUntil { rv.childCount > 2 }
        // The lambda queries the table each time it is called, so after the drop it reads the
        // order that was saved.
        val order = { LitePal.order("position asc").find(HomeItemSql::class.java).take(2).map { it.name } }
        val (a, b) = order()
        home.view!!.findViewById<View>(R.id.logoText).performLongClick()
        idleUntil { !rv.hasPendingAdapterUpdates() && rv.childCount > 2 }
        val (c0, c1) = rv.getChildAt(0) to rv.getChildAt(1)
        val down = SystemClock.uptimeMillis()
        // Every event shares one down time and the first tile's vertical centre, so only x
        // changes. With tiles 100 wide at left 0 and 100, the down is at x 50, the moves at 55,
        // 175 and 176, and the up at 176.
        val touch = { action: Int, x: Float -> rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, c0.top + c0.height / 2f, 0)) }
        // A long press picks the first tile up; it is dragged past the middle of the second and let go.
        touch(MotionEvent.ACTION_DOWN, c0.left + c0.width / 2f)
        // Advancing the clock one second passes the long-press timeout, so the tile is picked up
        // before the moves.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        for (x in listOf(c0.left + c0.width / 2f + 5, c1.left + c1.width * 3 / 4f, c1.left + c1.width * 3 / 4f + 1)) touch(MotionEvent.ACTION_MOVE, x)
        touch(MotionEvent.ACTION_UP, c1.left + c1.width * 3 / 4f + 1)
        // This lets the drop finish and the new positions be stored before the order is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(listOf(b, a), order())
    }

    // The style drawer's LOGO width row shows the logo's width: 80dp when none is stored.
    @Test
    fun theStyleDrawerShowsTheLogoWidth() {
        val activity = startAtHome()
        val home = activity.currentFp!!.getCurrentPage() as HomePage
        home.view!!.findViewById<View>(R.id.logoText).performLongClick()
        ShadowLooper.idleMainLooper()
        home.view!!.findViewById<View>(R.id.btnStyleSetup).performClick()
        // The 宽度 name text and its seekValue share one parent row, so the row is found through the
        // name.
        val row = { viewsUnder(home.layoutSetView).firstOrNull { it.id == R.id.name && (it as TextView).text.toString() == "宽度" }?.parent as View? }
        idleUntil { row() != null }
        assertEquals("80dp", row()!!.findViewById<TextView>(R.id.seekValue).text.toString())
    }
}
