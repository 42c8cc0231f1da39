package cn.obsavan.ativitity

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

// The README's start command (mvn -q test -Dtest=ShowStart): Robolectric hosts the app and this
// prints what each screen shows, the first-open terms and then the home page. Not part of `mvn test`.
@RunWith(RobolectricTestRunner::class)
class ShowStart {

    private fun show(title: String, view: View) {
        println("== $title")
        fun walk(v: View, depth: Int) {
            if (v.visibility != View.VISIBLE) return
            val text = (v as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
            println("  ".repeat(depth) + v.javaClass.simpleName + (text?.let { ": $it" } ?: ""))
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), depth + 1)
        }
        walk(view, 0)
    }

    @Test
    fun start() {
        val activity = startMainActivity()
        val dialog = ShadowDialog.getLatestDialog()
        show("first open", dialog.window!!.decorView)
        dialog.findViewById<View>(com.tugoubutu.liulanqi.R.id.btnYes).performClick()
        ShadowLooper.idleMainLooper()
        show("home", activity.window.decorView)
    }
}
