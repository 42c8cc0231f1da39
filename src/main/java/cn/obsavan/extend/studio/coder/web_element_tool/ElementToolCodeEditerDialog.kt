/*
 * Shows a dialog with a text field, three buttons and a row of fixed token chips, and reports
 * results through EditListener. showDialog must run before any click, because it inflates mRoot,
 * fills input and attaches the button handlers. The dialog field is set only when
 * DiaUtils.showView calls back. Complete dismisses the dialog and hands the text to the listener,
 * add-parent only forwards to the listener, and cancel only dismisses. listener must be assigned
 * before a button is pressed, since onClick dereferences it with !!.
 */
package cn.obsavan.extend.studio.coder.web_element_tool

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.EditText
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.listview.ListView
import com.tugoubutu.liulanqi.R

class ElementToolCodeEditerDialog(val context: Context) : View.OnClickListener {
    var dialog: Dialog? = null
    var listener: EditListener? = null
    var input: EditText? = null
    var extra: Any? = null
    lateinit var mRoot: View

    fun showDialog(value: String?) {
       mRoot = View.inflate(context, R.layout.widget_mkvar_element_tools_coder_dialog,null)
       mRoot.findViewById<View>(R.id.addparent).setOnClickListener(this)
       mRoot.findViewById<View>(R.id.complete).setOnClickListener(this)
       mRoot.findViewById<View>(R.id.cancel).setOnClickListener(this)
       input = mRoot.findViewById(R.id.input)

       // dialog stays null until this callback runs, and onClick uses dialog!!, so complete or
       // cancel before then would throw.
       DiaUtils.showView(mRoot) {dialog, activity ->
           this.dialog = dialog
       }

        // Each entry becomes one ListItem in the same order, e.g. index 0 is "." and index 11 is
        // "#URL#".
        val val2s = arrayOf(".", "(", ")", "css", "t", "z", "byt", "json", "z2","c", "i", "#URL#", "\\", "[" , "]")
        val list = mRoot.findViewById<ListView>(R.id.ylist)
        list.setItemLayout(R.layout.o_tag)
        list.set( run {
            val ls = ArrayList<ListItem>()
            for (i in 0 until val2s.size) {
                ls.add(ListItem(val2s[i]))
            }
            ls
        })
        // Attaches an ElementToolClickListener to the adapter's i property; if nAdapter is null,
        // nothing is attached.
        list.nAdapter?.i = ElementToolClickListener(this, list, 0)

        input!!.setText(value)

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.addparent -> {
                listener!!.onAddParent()
            }
            R.id.complete -> {
                // The dialog is dismissed before input is read, so it closes even when input is
                // null, and in that case onComplete is not called.
                dialog!!.dismiss()
                val input = this.input ?: return
                listener!!.onComplete(input.text.toString())
            }
            R.id.cancel -> {
                dialog!!.dismiss()
            }
        }
    }

    interface EditListener {
        fun onComplete(string: String)
        fun onAddParent()
    }

}
