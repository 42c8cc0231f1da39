/*
 * Handles clicks for two kinds of menu setup rows. A size row opens a numeric input dialog for one
 * key of an EONObject and hands the result to SizeInputAction. A tag row runs a callback with the
 * view's tag, then asks the SetupFactory to refresh the selection inside the container.
 */
package cn.obsavan.apps.extend.mk._theme.menu

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.mk.tools.MkSetupFactory
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.toolutils.view.setup.SetupFactory
import com.tugoubutu.liulanqi.R

/**
 * One listener serves two setups; kind records which constructor ran, and onClick casts the Any
 * fields back to that constructor's types.
 */
class MenuClickListener: View.OnClickListener {
    private val kind:Int
    private val view:Any
    private val eon:Any
    private val key:Any
    private val container:Any

    constructor(key:String, eon: EONObject, view: View, container:MkSetupFactory){
        kind=0
        this.key=key
        this.eon=eon
        this.view=view
        this.container=container
    }

    constructor(onItemClickListener: (View, Int) -> Unit,view:View,setupFactory:SetupFactory,container: LinearLayout){
        kind=2
        this.key=onItemClickListener
        this.view=view
        this.eon = setupFactory
        this.container=container
    }

    override fun onClick(_view: View?) {
        when (kind) {
            // The dialog is titled with the key and prefilled with its current int, or -1 when the
            // key is absent; _view must be non-null or the !! throws.
            0 -> {
                eon as EONObject
                container as MkSetupFactory
                view as View
                key as String
                DiaUtils.showNumberInputValue(key,SizeInputAction(eon, key, view, _view!!, container), "-1=拉伸，-2=自适应内容，其它值则固定大小", eon.int(key, -1).toString())
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                key as (View, Int) -> Unit
                view as View
                eon as SetupFactory
                container as LinearLayout
                val key2=view.getTag(R.id.TAG) as Int
                key.invoke(view, key2)
                // The tag is read again after the callback, so the refresh uses whatever index the
                // callback left on the view; a missing or non-Int tag throws.
                val key3=view.getTag(R.id.TAG) as Int
                eon.refreshTagSelection(container,key3)
            }
        }
    }
}
