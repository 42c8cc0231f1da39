/*
 * Pins UrlUtils and RuleMatcher to fixed inputs and outputs: link resolution against a page
 * address, host and extension reading, media link reporting, and wildcard and anchored rule
 * matching. The plain Application in Config keeps Robolectric from using the app's own Application
 * class.
 */
package cn.obsavan.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** How a page turns the links it finds into addresses, and how script @match rules pick pages. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UrlUtilsTest {

    @Test
    fun linksOnAPageResolveAgainstItsAddress() {
        val page = "https://x.com/p/q.html"
        // A root-relative link takes the page's scheme and host, a scheme-relative one only its
        // scheme, and a bare name the page's folder; m: addresses pass through unchanged.
        assertEquals("https://x.com/a/b.js", UrlUtils.resolveUrl("/a/b.js", page))
        assertEquals("https://cdn.x/y.png", UrlUtils.resolveUrl("//cdn.x/y.png", page))
        assertEquals("https://x.com/p/c.html", UrlUtils.resolveUrl("c.html", page))
        assertEquals("https://x.com/p/c.html", UrlUtils.fixUrl("c.html", page))
        assertEquals("m:home", UrlUtils.resolveUrl("m:home", page))
        // getHost drops the port, getFileExt ignores a query even when it holds a dot, and a path
        // with no extension gives null from getExtension.
        assertEquals("a.b.com", UrlUtils.getHost("https://a.b.com:8080/x?y=1"))
        assertEquals("mp4", UrlUtils.getFileExt("https://v.com/a/b.mp4?t=1.2"))
        assertNull(UrlUtils.getExtension("https://v.com/path"))
    }

    @Test
    fun mediaLinksAreReportedWithTheirType() {
        val found = ArrayList<String>()
        // A percent sign that is not an escape stays as it is in the reported link, and the type
        // is the extension.
        UrlUtils.handleMediaLink("https://v.com/100%.mp4") { link, type -> found += "$type $link" }
        UrlUtils.dispatchMediaLink("https://v.com/film.rmvb") { link, type -> found += "$type $link" }
        assertEquals(listOf("mp4 https://v.com/100%.mp4", "rmvb https://v.com/film.rmvb"), found)
    }

    @Test
    fun scriptMatchRulesUseWildcardsAndSeparators() {
        assertTrue(UrlUtils.matchRule("https://www.example.com/a/b", "*://*.example.com/*", false))
        assertFalse(UrlUtils.matchRule("https://www.other.com/a", "*://*.example.com/*", false))
        // an anchored rule must match from the start; "^" stands for a separator or the end
        assertTrue(RuleMatcher.match("ads.example.com/banner.js", "ads.example.com^", true))
        // community fails because the character after com is a letter, not a separator or the end.
        assertFalse(RuleMatcher.match("ads.example.community/x", "ads.example.com^", true))
        // Even with no ^, the cdn. prefix fails, since an anchored rule can't begin partway into
        // the host.
        assertFalse(RuleMatcher.match("cdn.ads.example.com/x", "ads.example.com", true))
    }
}
