package cn.obsavan.apps.extend

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.extend.script.app.EvalVisitor
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R

/**
 * QmPage's page for a .e3/.jian file: runs the task's class file once on a worker thread and shows
 * its log, errors and a summary (as FvE3DebugView does for typed code and JianDebugView for Jian).
 */
@SuppressLint("ViewConstructor")
class E3DebugView(context: Context, val task: LocalScope) : NestedScrollView(context) {

    var TT: TextView = TextView(context)
    var tt = StringBuilder()

    init {
        TT.textSize = 16f
        TT.setTextColor(App.getColor(R.color.kuanlv))
        addView(TT, -1, -1)
        val sp = DimenUtils.dp2px(20)
        val sp2 = DimenUtils.dp2px(50)
        (TT.layoutParams as FrameLayout.LayoutParams).setMargins(sp, sp2, sp, sp2)
        setBackgroundColor(App.getColor(R.color.back))

        // The scope's output goes to this view from now on.
        task.setListener(object : EvalVisitor.ErrorHandler() {
            override fun onError(e: E3Exception) {
                print("<font color='#B00020'>$e</font>")
            }

            override fun logAt(code: Int, name: String, msg: String) {
                print(name)
            }
        })

        val t = System.currentTimeMillis()
        App.runOnThread {
            try {
                EvalVisitor(task, false).evalScript(task.readFile(task.getClassPath()))
            } catch (e: E3Exception) {
                task.getListener().onError(e)
            } catch (e: Exception) {
                task.getListener().onError(E3Exception(-1, "未知错误 $e"))
            }
            print("\n\n\n---------------------")
            print("完毕 : ${System.currentTimeMillis() - t}ms")
        }
    }

    /** Html.fromHtml ignores raw newlines, so they become <br>. */
    fun print(str: String) {
        App.runOnUi {
            tt.append(str.replace("\n", "<br>")).append("<br>")
            TT.text = Html.fromHtml(tt.toString())
            fullScroll(FOCUS_DOWN)
        }
    }
}
