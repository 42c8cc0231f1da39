/*
 * A search header bar that inflates its own layout and passes every text change in its input field
 * to an optional listener as a live query. Key presses on the field and clicks on the close button
 * go to handlers built from this view.
 */
package cn.obsavan.theme.app.fv

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import com.tugoubutu.liulanqi.R

import listener.SearchKeyListener
import cn.obsavan.apps.extend.kr.editor.jian.BarClickListener

class FvChildPageSearch(context: Context, attrs: AttributeSet?) : LinearLayout(context,attrs) {
    lateinit var td:EditText
    init {
        inflate(context, R.layout.fv_child_page_search_head, this)
        td = findViewById<EditText>(R.id.tdSearch)
        td.clearFocus()
        td.setOnKeyListener(SearchKeyListener(context,this))
        td.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // This runs on every edit, so the listener always gets the whole current text,
                // including an empty string after the field is cleared. Nothing is sent while the
                // listener is null.
                listener?.onSearch(s.toString())
            }

            override fun afterTextChanged(s: Editable) {

            }

        })
        findViewById<View>(R.id.btnClose).setOnClickListener(BarClickListener(context,this,4))

    }
    interface SearchListener{
        fun onSearch(text:String)
        fun close()
    }
    /**
     * This is set after construction, so text changes made before it is assigned reach no one.
     */
    var listener:SearchListener?=null


    companion object{
        const val DEFAULT_VALUE= 0
    }
}
