package cn.obsavan.page

import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import com.tugoubutu.liulanqi.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

// Home tiles: a long press on the logo puts the home page in edit mode, where a tile opens its editor.
@RunWith(RobolectricTestRunner::class)
class HomePageTest {

    @Test
    fun aTileEditedInEditModeKeepsItsNewName() {
        val activity = startAtHome()
        val home = activity.currentFp!!.getCurrentPage() as HomePage
        val first = LitePal.order("position asc").findFirst(HomeItemSql::class.java)
        idleUntil { home.listView.childCount > 0 }
        home.view!!.findViewById<View>(R.id.logoText).performLongClick()
        ShadowLooper.idleMainLooper()
        idleUntil { !home.listView.hasPendingAdapterUpdates() && home.listView.childCount > 0 }
        home.listView.getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
        val editor = ShadowDialog.getLatestDialog()
        editor.findViewById<EditText>(R.id.tdName).setText("新名")
        editor.findViewById<View>(R.id.btnComplete).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("新名", LitePal.find(HomeItemSql::class.java, first.id).name)
        idleUntil { home.listView.getChildAt(0).findViewById<TextView>(R.id.name).text.toString() == "新名" }
        assertEquals("新名", home.listView.getChildAt(0).findViewById<TextView>(R.id.name).text.toString())
    }
}
