/*
 * Each check sends one address through pageFor and looks at the Page subclass that Mg.resolvePage
 * hands back, plus the arguments that the local and studio pages carry. An address whose scheme
 * gets no page, such as tel:, must yield null.
 */
package cn.obsavan.apps.luyou

import cn.obsavan.page.ExtendStudio
import cn.obsavan.page.HomePage
import cn.obsavan.page.VideoPage
import cn.obsavan.page.local.LocalPage
import cn.obsavan.theme.app.Page
import cn.wellalix.page.web.WebPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The router's choice of page for each kind of address (Mg.resolvePage, which Mg.load opens).
@RunWith(RobolectricTestRunner::class)
class MgResolvePageTest {

    /**
     * The page is read as soon as resolvePage returns, so this depends on the callback having
     * already run by then. If it never runs, or runs later, the result is null.
     */
    private fun pageFor(url: String): Page? {
        var page: Page? = null
        Mg.resolvePage(url, "", false) { page = it }
        return page
    }

    @Test
    fun eachKindOfAddressGetsItsPage() {
        assertTrue(pageFor("m:home") is HomePage)
        assertTrue(pageFor("m:video?name=a&url=http://v.example/a.mp4") is VideoPage)
        val local = pageFor("m:setup")
        assertTrue(local is LocalPage)
        assertEquals("m:setup", local!!.requireArguments().getString("url"))
        val studio = pageFor("qr:7?file=main.eon")
        assertTrue(studio is ExtendStudio)
        // The number after qr: is read as the Long itemId, 7 here. The ?file= part is not checked.
        assertEquals(7L, studio!!.requireArguments().getLong("itemId"))
        assertTrue(pageFor("https://www.example.com/") is WebPage)
        assertTrue(pageFor("file:///sdcard/a.html") is WebPage)
        // tel: is not one of the m:, qr:, http(s) or file: forms above, so pageFor returns null.
        assertNull(pageFor("tel:10086"))
    }
}
