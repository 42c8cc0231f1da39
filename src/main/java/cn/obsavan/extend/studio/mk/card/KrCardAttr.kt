/*
 * A LinearLayout card that holds an EON and builds an MkSetupFactory over its frameAttr container.
 * init must run first, after frameAttr is assigned, because it sets the listener that reset
 * reuses. reset then swaps in a new EON, rebuilds the factory and runs any queued pendingAction
 * once.
 */
package cn.obsavan.extend.studio.mk.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.obsavan.extend.studio.searchengine.KrListener
import cn.obsavan.extend.studio.mk.factory.MkSetupFactory
import cn.nr19.jian.`object`.EON

class KrCardAttr:LinearLayout {
    companion object {
        const val DEFAULT = 0;
    }

    constructor(context: Context?, attr:AttributeSet?)
            :super(context, attr)

    lateinit var ttName:TextView
    lateinit var btnHide:ImageView
    lateinit var frameAttr:LinearLayout
    lateinit var headView:View
    var sign:String = ""
    lateinit var listener: KrListener
    lateinit var eon: EON
    lateinit var factory: MkSetupFactory
    /**
     * Queued work that the next reset runs against its new factory and then clears; init does not
     * run it.
     */
    var pendingAction: ((MkSetupFactory) -> Unit)? = null
    var KEY:String = ""

    fun init(listener: KrListener, eon: EON, upListener:(EON) -> Unit){
        this.listener = listener
        this.eon = eon
        // The callback reads this.eon only when it is invoked, so after a reset it reports the
        // replacement EON.
        factory = MkSetupFactory(
            context, frameAttr, { upListener.invoke(this.eon) },
            listener, eon
        )
    }

    fun reset(eon:EON, upListener:(EON) -> Unit){
        this.eon = eon
        factory = MkSetupFactory(context, frameAttr, {upListener.invoke(this.eon)},
            listener, eon)
        pendingAction?.invoke(factory)
        pendingAction = null
    }

    fun setName(str:String){
        // KEY keeps the first non-empty name, and later calls only change the label; an empty name
        // leaves KEY empty, so the next call still sets it.
        if(KEY.isEmpty()){
            KEY = str;
        }
        ttName.text = str;
    }


}
