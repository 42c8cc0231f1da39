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
        val byKey = nodes.map { it as HighlightNode }.associateBy { it.key }
        assertEquals(setOf("name", "list"), byKey.keys)
        val list = byKey.getValue("list")
        assertEquals(listOf("0", "1"), list.children!!.map { it.key })
        assertTrue(list.children!!.all { it.parent === list })
    }

    @Test
    fun blankOrPrimitiveInputGivesNoTree() {
        assertNull(SyntaxHighlighter.parseCode("  \n "))
        assertNull(SyntaxHighlighter.parseCode("12"))
    }

    @Test
    fun htmlDropsWhitespaceTextBetweenTags() {
        val nodes = SyntaxHighlighter.parseHtml("<div>\n  <p>hi</p>\n</div>")!!
        val div = nodes.single() as HighlightNode
        assertEquals(1, div.children!!.size)
    }
}
