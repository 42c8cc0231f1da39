/*
 * Tests the E2 rule debugger page. In the first test the page text is fetched from a local HTTP
 * server through the net item editor; in the second it is typed into the text dialog. In both
 * tests a .css rule is run and the results list is read. In the second test a result's menu then
 * opens the matched text in the source view.
 */
package cn.obsavan.page.settings

import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.page.ivue.NetItemEditer
import cn.obsavan.page.ivue.listview.ListView
import com.sun.net.httpserver.HttpServer
import com.tugoubutu.liulanqi.R
import cn.obsavan.ativitity.tapInDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.net.InetSocketAddress

// m:e2: a page fetched from an address set in its net editor, and an E2 rule tried on it, lists the parts the rule pulls out.
@RunWith(RobolectricTestRunner::class)
class FvE2DebugTest {

    /**
     * A depth-first search for the first FvE2Debug; it returns null when v is null or has none
     * under it.
     */
    private fun find(v: View?): FvE2Debug? {
        if (v is FvE2Debug) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
        return null
    }

    @Test
    fun anE2RulePullsThePartsOutOfAFetchedPage() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every path gets the same HTML: three list items, two of them with class k and one with
        // class x.
        server.createContext("/") { ex ->
            val body = "<html><body><ul><li class='k'>甲</li><li class='x'>乙</li><li class='k'>丙</li></ul></body></html>"
                .toByteArray()
            // The charset is given so the Chinese text decodes as UTF-8.
            ex.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
            ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val activity = startAtHome()
            Mg.load("m:e2")
            idleUntil { find(activity.currentFp?.getCurrentPage()?.view) != null }
            val fv = find(activity.currentFp!!.getCurrentPage()!!.view)!!
            // The address goes in through the page's net editor (btnNet), whose 完成 fetches it.
            fv.findViewById<View>(R.id.btnNet).performClick()
            idleUntil { activity.supportFragmentManager.fragments.any { it is NetItemEditer } }
            val editor = activity.supportFragmentManager.fragments.first { it is NetItemEditer } as NetItemEditer
            // Item 1 of the editor's list takes the address, with the port the system assigned.
            editor.listView.getItem(1).value = "http://127.0.0.1:${server.address.port}/"
            editor.listView.rootView.findViewById<View>(R.id.btnComplete).performClick()
            // 丙 is the last item in the body, so once it appears the whole fetched page has
            // reached nStr.
            idleUntil { fv.nStr.contains("丙") }
            fv.findViewById<RadioButton>(R.id.radioE2).isChecked = true
            fv.findViewById<TextView>(R.id.ttRule).text = ".css(li.k)"
            fv.findViewById<View>(R.id.btnStart).performClick()
            val results = fv.findViewById<ListView>(R.id.listResults)
            // li.k matches two of the three items, so the count settles at 2, in document order.
            idleUntil { results.size() == 2 }
            val found = (0 until results.size()).map { results.getItemName(it)!! }
            // found is printed in the message if the check fails.
            assertTrue("$found", found[0].contains("甲") && found[1].contains("丙"))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun theTextViewsCancelKeepsTheTextAndAResultOpensInTheSourceView() {
        val activity = startAtHome()
        open(activity, "m:e2")
        val fv = find(activity.currentFp!!.getCurrentPage()!!.view)!!
        // Each call opens a new text dialog through btnText and returns the coder view found in
        // the latest dialog.
        fun coder(): FvE2DebugCoderVue {
            fv.findViewById<View>(R.id.btnText).performClick()
            ShadowLooper.idleMainLooper()
            return find(ShadowDialog.getLatestDialog().window!!.decorView, FvE2DebugCoderVue::class.java)!!
        }
        coder().findViewById<View>(R.id.btnCancel).performClick()
        // Cancel closes the dialog and leaves nStr as it was, still empty.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("", fv.nStr)
        // The entered text holds a single li.k item whose text contains a percent sign.
        coder().apply { ttCode.setText("<ul><li class='k'>甲 50% 乙</li></ul>") }.btnEnter.performClick()
        assertTrue(fv.nStr, fv.nStr.contains("甲 50% 乙"))
        fv.findViewById<TextView>(R.id.ttRule).text = ".css(li.k)"
        fv.findViewById<View>(R.id.btnStart).performClick()
        val results = fv.findViewById<ListView>(R.id.listResults)
        // One li.k item gives one result.
        idleUntil { results.size() == 1 }
        val a = results.nAdapter!!
        // Clicking result 0 opens a menu; its 转为源码 entry leads to an m:code page.
        a.onItemClickListener.onItemClick(a, results, 0)
        tapInDialog("转为源码")
        idleUntil { activity.currentFp?.getCurrentPage()?.PAGE_URL?.startsWith("m:code") == true }
        val code = find(activity.currentFp!!.getCurrentPage()!!.view, FvWebCode::class.java)!!
        // The code view's adapter fills after the page opens; the check then scans every line for
        // the entered text.
        idleUntil { (code.codeView.nAdapter?.itemCount ?: 0) > 0 }
        assertTrue((0 until code.codeView.nAdapter!!.itemCount).any { code.codeView.getTextAt(it).contains("甲 50% 乙") })
    }
}
