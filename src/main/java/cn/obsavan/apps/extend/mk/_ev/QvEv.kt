package cn.obsavan.apps.extend.mk._ev

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.mk.MKDataHolder
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.widgets.EvConfig

/**
 * The 自定义 module EvCard edits: MKV.onInit runs its 功能, 事件 and 界面操作 and hands the view of
 * its 界面 to onAddView; onLoad runs its 数据 and refreshes that view.
 */
@SuppressLint("ViewConstructor")
class QvEv(context: Context, override val mkv: MKDataHolder) : FrameLayout(context), MKV {

    override var ev: EvConfig = EvConfig()
    override val record: EONObject? = null
    override val typeName: String get() = "自定义"

    override fun ininRecord(obj: EONObject?) {}
    override fun v(): View = this
    override fun onAddView(v: View) = addView(v)
    override fun onInitView(obj: EONObject?) {}

    override fun onLoad(l: ((Int) -> Unit)?) {
        load { _, _, _ ->
            ul { upViewData(true) }
            l?.invoke(100)
        }
    }
}
