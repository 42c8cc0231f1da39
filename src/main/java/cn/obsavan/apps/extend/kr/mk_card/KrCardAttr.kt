/*
 * Shows one named card: a header with a title and a hide button above a frame that an
 * MkSetupFactory fills. The owner calls init(listener, e, upListener) before updateEon, because
 * updateEon reuses the listener that init stores. Both methods rebuild the factory around
 * frameAttr, and the factory's update callback reports whichever EONObject the card holds when it
 * fires.
 */
package cn.obsavan.apps.extend.kr.mk_card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.mk.tools.MkSetupFactory
import cn.obsavan.apps.extend.pages.TabPage
import cn.obsavan.apps.extend.kr.editor.EditorToggleClick

import com.tugoubutu.liulanqi.R

class KrCardAttr : LinearLayout {
    var sign = ""
    var KEY = ""

    lateinit var eon: EONObject
    lateinit var headView: View
    lateinit var ttName: TextView
    lateinit var btnHide: ImageView
    lateinit var frameAttr: LinearLayout
    lateinit var listener: TabPage
    lateinit var factory: MkSetupFactory

    companion object{
        const val initialFlag = 0
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, null) {
        init(context)
    }
    private fun init(context: Context) {
        val view: View = inflate(context, R.layout.kz_r_main_card_attr, this)
        headView = view.findViewById(R.id.headView)
        ttName = view.findViewById(R.id.ttName)

        btnHide = view.findViewById(R.id.btnHide)
        frameAttr = view.findViewById(R.id.frameAttr)

        btnHide.visibility = VISIBLE
        btnHide.setOnClickListener(EditorToggleClick(this, 2))
        KEY=""
    }

    fun init(listener: TabPage, e: EONObject, upListener: (EONObject)->Unit){
        this.listener=listener
        eon=e
        factory = MkSetupFactory().apply {
            this.context=this@KrCardAttr.context
            parent=frameAttr
            this.listener=this@KrCardAttr.listener
            eon=this@KrCardAttr.eon
            // The lambda reads the eon field when it runs, not the e passed in here, so a later
            // updateEon changes what this callback reports.
            uplistener={
                upListener.invoke(this@KrCardAttr.eon)
            }
        }
    }

    /**
     * Needs init(listener, ...) to have run first, or reading the lateinit listener below throws
     * UninitializedPropertyAccessException.
     */
    fun updateEon(e: EONObject, upListener: (EONObject)->Unit){
        eon=e
        factory = MkSetupFactory().apply {
            context=this@KrCardAttr.context
            parent=frameAttr
            listener=this@KrCardAttr.listener
            eon=e
            uplistener={
                upListener.invoke(this@KrCardAttr.eon)
            }
        }
    }

    // The first name given also becomes the key
    fun setName(str: String) {
        // An empty str leaves KEY empty, so a later non-empty name can still claim it. Once KEY is
        // set, renames change only ttName.
        if(KEY.isEmpty()) {
            KEY = str
        }
        ttName.text = str
    }
}
