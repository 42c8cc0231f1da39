package cn.obsavan.apps.extend.e3.edit.jian.jianview

import cn.obsavan.toolutils.HandlerTimer

/**
 * JianView's update timer: when it runs out, the view's class data is refreshed from its rows,
 * unless a load has started in the meantime.
 */
class FunctionCall(private val view: JianView) : HandlerTimer.TickListener {
    override fun count(ci: Int) {
    }

    override fun finish() {
        if (!view.initIng) view.nData.update(view.collectData())
    }
}
