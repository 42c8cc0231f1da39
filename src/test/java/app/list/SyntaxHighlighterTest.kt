/*
 * Checks, under Robolectric with a plain Application, that SyntaxHighlighter.parseCode turns JSON
 * text into a tree of HighlightNode entries and that parseHtml turns markup into a node tree. Each
 * test calls one parser once and reads the returned nodes' keys, children, parents or text. A null
 * result stands for input that gives no tree.
 */
package app.list

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SyntaxHighlighterTest {

    @Test
    fun jsonTextBuildsTreeWithKeysAndChildren() {
        val nodes = SyntaxHighlighter.parseCode("{\"name\":\"web\",\"list\":[1,2]}")!!
        // Indexing the top-level nodes by key lets the test compare the set of object keys in any
        // order.
        val byKey = nodes.map { it as HighlightNode }.associateBy { it.key }
        assertEquals(setOf("name", "list"), byKey.keys)
        val list = byKey.getValue("list")
        // Array elements take their index as key, so the two-element array [1,2] gives the keys
        // "0" and "1".
        assertEquals(listOf("0", "1"), list.children!!.map { it.key })
        assertTrue(list.children!!.all { it.parent === list })
    }

    @Test
    fun prettyPrintedJsonInPreBuildsTreeWithDecimalValue() {
        // JSON wrapped in <pre> and spread over lines still parses, and the node text joins the
        // quoted key and the value with a full-width colon.
        val nodes = SyntaxHighlighter.parseCode("<pre>{\n  \"price\": 1.5\n}</pre>")!!
        assertEquals("\"price\"：1.5", (nodes.single() as HighlightNode).text.toString())
    }

    @Test
    fun blankOrPrimitiveInputGivesNoTree() {
        assertNull(SyntaxHighlighter.parseCode("  \n "))
        // A bare number gives null, just as blank text does, so only objects and arrays build a
        // tree.
        assertNull(SyntaxHighlighter.parseCode("12"))
    }

    @Test
    fun htmlDropsWhitespaceTextBetweenTags() {
        val nodes = SyntaxHighlighter.parseHtml("<div>\n  <p>hi</p>\n</div>")!!
        val div = nodes.single() as HighlightNode
        // Only the <p> is kept under the div, because the newline-and-indent text between the tags
        // is dropped.
        assertEquals(1, div.children!!.size)
    }

    @Test
    fun lineBreakIsShownSelfClosing() {
        val p = SyntaxHighlighter.parseHtml("<p>a<br>b</p>")!!.single() as HighlightNode
        // trim ignores the whitespace around each node's text, so only the content and the
        // self-closing form of <br> are compared.
        assertEquals(listOf("a", "<br/>", "b"), p.children!!.map { it.text.toString().trim() })
    }
}
