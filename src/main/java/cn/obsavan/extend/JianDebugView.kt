/*
 * Runs a JianRunLei script and shows its log output as HTML text that grows in a scrolling view.
 * The init block adds one TextView, then inside App.runOnThread calls lei.start with a logger that
 * sends syntax errors, errors and log messages to print. When start returns, App.runOnUi prints a
 * summary of elapsed time, result and lei, then sets the background. The buffer tt is the only
 * shared state, and each print re-renders all of it.
 */
package cn.obsavan.extend

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.SelectClickListener
import cn.obsavan.utils.DpUtils
import cn.nr19.jian.JianLogger
import com.tugoubutu.liulanqi.R

@SuppressLint("ViewConstructor")
class JianDebugView(context: Context, val lei: JianRunLei) : NestedScrollView(context){

    var TT : TextView = TextView(context)
    /**
     * Raw HTML from every print call is kept here and never cleared.
     */
    var tt = StringBuilder()

    init {
        TT.textSize = 16f
        TT.setTextColor(App.getColor(R.color.kuanlv))
        // -1 is MATCH_PARENT for both sides; this also gives TT the FrameLayout.LayoutParams that
        // the margin cast below needs.
        addView(TT,-1,-1)
        TT.setOnClickListener(SelectClickListener(1))
        TT.isNestedScrollingEnabled = true
        // Taken before the run starts: a start at 1500 and a finish at 1620 prints 120ms.
        val t1 = System.currentTimeMillis()
        val sp = DpUtils.dp2px(20)
        val sp2 = DpUtils.dp2px(50)
        (TT.layoutParams as FrameLayout.LayoutParams).setMargins(sp,sp2,sp,sp2)
        App.runOnThread {
            val jianLogger = lei.start(object : JianLogger {
                override fun syntaxError(msg: String) {
                    print("<font color='#DD001B'>语法错误: $msg</font><br>")
                }
                override fun error(msg: String) {
                    print("<font color='#DD001B'>$msg</font><br>")
                }
                // Only msg is shown; pos, msg2 and code are dropped.
                override fun log(pos: Int, msg: String, msg2: String, code: String) {
                    print(msg)
                }
            })
            App.runOnUi {
                print("\n\n\n---------------------")
                print("完毕 : ${System.currentTimeMillis() - t1}ms")
                print("结果:${jianLogger}")
                print(lei.toString())

                // The background changes only once the run has finished.
                setBackgroundColor(App.getColor(R.color.back))
            }
        }
    }

    fun print(str:String){
        App.runWithActivity {
            // Newlines become <br> because Html.fromHtml collapses raw line breaks, and the
            // trailing <br> puts each call on its own line.
            tt.append(str.replace("\n","<br>")).append("<br>")
            TT.text = Html.fromHtml(tt.toString())
            // Keeps the newest output in view.
            fullScroll(FOCUS_DOWN)
        }
    }
}
