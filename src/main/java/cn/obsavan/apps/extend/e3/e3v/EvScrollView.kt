/*
 * Wraps a NestedScrollView as a scriptable panel that holds an inner vertical EvLinearLayout,
 * root, as its direct child. Both addView overloads shown reroute every other child into root, so
 * children added by the script call "添加视图" land inside root. The setPar keys for gravity and
 * direction also act on root rather than on the scroll view. When editor selection is turned off,
 * it is cleared on root as well as on the panel.
 */
package cn.obsavan.apps.extend.e3.e3v
import cn.obsavan.apps.extend.ev.E3V

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.extend.script.app.ScriptCall
import cn.obsavan.apps.extend.ev.EvBase
import cn.obsavan.apps.extend.widgets.EvConfig

@SuppressLint("ViewConstructor")
class EvScrollView(
    context: Context,
) : NestedScrollView(context, null), E3V {

    override var ev: EvConfig = EvConfig()

    override val typeName: String
        get() = "滚动面板"
    val root = EvLinearLayout(context)


    /**
     * root must be added here through the overridden addView, which hands it to the scroll view
     * itself because it equals root; every later child then goes inside it.
     */
    init {
        root.orientation = LinearLayout.VERTICAL
        addView(root)
    }
    override fun addView(child: View) {
        ul {
            // This check is what keeps root from being added into itself, since a NestedScrollView
            // accepts only one direct child.
            if (child == root) {
                super.addView(child)
            } else {
                root.addView(child)
            }
        }
    }

    // The requested size is ignored; children go into the inner layout.
    override fun addView(child: View?, width: Int, height: Int) {
        ul {
            if (child == root) {
                super.addView(child)
            } else {
                root.addView(child)
            }
        }
    }

    override fun gFun(c: LocalScope, d: ScriptCall): Any? {
        return when(d.name) {
            "添加视图" -> {
                (d.singleArg as? View)?.let {
                    addView(it)
                    true
                }
            }
            else -> super.gFun(c, d)
        }
    }

    override fun setEditer2Sel(e: Boolean) {
        EvBase.setEditer2Sel(this, e)
        // Deselecting also clears root, which keeps its own editor state; selecting touches only
        // the scroll view.
        if (!e) {
            EvBase.setEditer2Sel(root, e)
        }
    }

    override fun setPar(k: String, v: Any): Any? {
        return when (k) {
            "重力", "对齐" -> {
                ul {
                    root.gravity = toGravity(v)
                }
                this
            }
            "方向" -> {
                ul {
                    // Only the exact string "水平" gives a horizontal layout; any other value, such
                    // as "垂直", falls back to vertical.
                    if(toStr(v) == "水平") {
                        // Unlike gravity above, the orientation change is passed to
                        // App.runWhenReady instead of being set at once.
                        App.runWhenReady { root.orientation = LinearLayout.HORIZONTAL }
                    } else {
                        App.runWhenReady { root.orientation = LinearLayout.VERTICAL }
                    }
                }
                this
            }
            else -> super.setPar(k, v)
        }
    }

    fun isSpecial(): Boolean = false

    override fun v(): View = this

}
