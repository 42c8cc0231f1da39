/*
 * Wraps Android's RelativeLayout as a JianView: it reports the type name "RelativeLayout" and lets
 * script view objects be added as children.
 */
package cn.nr19.jian_view.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian_view.JianView

@SuppressLint("ViewConstructor")
class JianRelativeLayout(context: Context): RelativeLayout(context),JianView {
    override var ev: JianViewObjectData = JianViewObjectData()

    override fun getTypeName(): String {
        return "RelativeLayout"
    }

    @JianFun override fun 添加视图(view: JianViewObject){
        ul {
            // The cast throws ClassCastException for any JianViewObject that is not also an
            // Android View.
            addView(view as View)
        }
    }

}
