/*
 * Builds a nested scroll view whose only direct child is an inner vertical JianLinearLayout, so
 * any number of views can be added without breaking the scroll container's single-child limit.
 * Both addView overrides and 添加视图 send every other view into that root. The "对齐"/"重力" and "方向"
 * parameters change the root, not the scroll view, and other tags are passed on to super.setPar.
 */
package cn.nr19.jian_view.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.utils.JianViewUtils

@SuppressLint("ViewConstructor")
class JianScrollView(context: Context): NestedScrollView(context),JianView {
    override var ev: JianViewObjectData = JianViewObjectData()
    val root = JianLinearLayout(context)

    init {
        root.orientation = LinearLayout.VERTICAL
        // This call goes through the one-argument addView override below, where the root check
        // lets root alone reach the scroll view itself.
        addView(root)
    }

    // Only the inner root is attached to the scroll view itself; other children go into the root.
    override fun addView(child: View) {
        ul {
            if (child == root)
                super.addView(child)
            else
                root.addView(child)
        }
    }

    /**
     * Both Int arguments are ignored: root is added with default placement and other views are
     * appended to the end of root.
     */
    override fun addView(view: View?, index: Int, size: Int) {
        ul {
            if (view == root)
                super.addView(view)
            else
                root.addView(view)
        }
    }

    override fun 刷新视图(refreshChildren: Boolean) {
        super.刷新视图(refreshChildren)
        // With refreshChildren false, root is still refreshed, also with false.
        if (!refreshChildren) {
            root.刷新视图(refreshChildren)
        }
    }

    override fun getTypeName(): String {
        return "滚动面板"
    }

    override fun setPar(tag: String, value: Any): Any? {
        return when(tag) {
            "对齐",
            "重力" -> {
                ul { root.gravity = JianViewUtils.toGravity(value) }
                true
            }
            "方向" -> {
                ul {
                    // Only the exact text "水平" selects horizontal; any other value gives vertical.
                    if (JianViewUtils.toText(value) == "水平")
                        ul { root.orientation = LinearLayout.HORIZONTAL }
                    else
                        ul { root.orientation = LinearLayout.VERTICAL }
                }
                true
            }
            else -> super.setPar(tag, value)
        }
    }

    override fun 添加视图(view: JianViewObject){
        root.添加视图(view)
    }
}
