/*
 * A search header bar built on LinearLayout, with one text field and a close button. After every
 * edit, the field's whole current text goes to the optional listener as a String. The listener is
 * read at each change, so it can be set after construction, and edits made while it is null are
 * dropped. Key presses and the close button are handed to helper listeners built with this view.
 */
package cn.obsavan.page.settings

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.tugoubutu.liulanqi.R

class FvChildPageSearch(context: Context, attribute: AttributeSet?) : LinearLayout(context, attribute) {

    /**
     * onTextChanged2 receives the complete text after each edit, not the changed range; nothing in
     * this class calls close.
     */
    interface SearchListener {
        fun close()
        fun onTextChanged2(text: String)
    }

    lateinit var td: EditText
    var listener: SearchListener? = null

    init{
        inflate(context, R.layout.fv_child_page_search_head,this)
        td=findViewById(R.id.tdSearch)
        td.clearFocus()
        td.setOnKeyListener(FvSearchKeyListener(context,this))
        td.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start:Int, count:Int, after:Int){}
            override fun onTextChanged(s: CharSequence, start:Int, before:Int, count:Int){
                listener?.onTextChanged2(s.toString())
            }
            override fun afterTextChanged(s: Editable) {}
        })

        // The close button's helper gets this view and DEFAULT_STATE (0) as its action code.
        findViewById<View>(R.id.btnClose).setOnClickListener(PageActionClickListener(context,this,
            DEFAULT_STATE
        ))
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
