/*
 * Shows an editing dialog for a short text expression, with a row of tokens that can be dropped
 * into it. show() inflates the layout, routes the add-parent, complete and cancel buttons to
 * onClick, and stores the Dialog handed to the DiaUtils.showView callback so cancel and complete
 * can dismiss it later. onClick forwards results to listener, which must be assigned before
 * add-parent or complete is tapped.
 */
package cn.obsavan.page.ivue.e2ElementEqTools

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.EditText
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.listview.ListView
import com.tugoubutu.liulanqi.R

class ElementToolCodeEditerDialog(val context: Context): View.OnClickListener {
    lateinit var mRoot: View


    var listener:EditCallback? = null

    var inputView:EditText? = null



    var dialog:Dialog? = null

    var tag:Any? = null

    interface EditCallback{
        fun onConfirm(text:String)
        fun onAddParent()
    }


    @SuppressLint("InflateParams")
    fun show(text:String?){
        mRoot = View.inflate(context,R.layout.widget_mkvar_element_tools_coder_dialog,null)
        mRoot.findViewById<View>(R.id.addparent).setOnClickListener(this)
        mRoot.findViewById<View>(R.id.complete).setOnClickListener(this)
        mRoot.findViewById<View>(R.id.cancel).setOnClickListener(this)
        inputView = mRoot.findViewById(R.id.input)

        DiaUtils.showView(mRoot) { d, _ ->
            dialog = d
        }

        // Tokens offered in the tag list; the loop below reads indices 0 to 14, which is exactly
        // these 15 entries, so adding a token means widening that range too.
        val items = arrayOf(".", "(", ")", "css", "t", "z", "byt", "json", "z2", "c", "i","#URL#","\\","[","]")

        mRoot.findViewById<ListView>(R.id.ylist).apply {
            setupAdapter(R.layout.o_tag)
            val list = ArrayList<ListItem>()
            (0..14).forEach {idx->
                list.add(ListItem(items[idx]))
            }
            set(list)
            // 点击标签，插入到输入框光标处
            nAdapter?.setOnItemClickListener { _, _, position ->
                val name = getItemName(position)
                val input = inputView
                if (name != null && input != null) {
                    // selectionStart is -1 when the field has no cursor, so it is raised to 0 and
                    // the token goes at the start of the text.
                    input.text.insert(input.selectionStart.coerceAtLeast(0), name)
                }
            }
        }

        inputView!!.setText(text)
    }

    /**
     * Does nothing until show() has created the input.
     */
    fun setInputText(text:String?){
        if(inputView == null) return
        inputView!!.setText(text)
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.cancel -> {
                dialog!!.dismiss()
            }

            R.id.addparent -> {
                listener!!.onAddParent()
            }
            R.id.complete -> {
                dialog!!.dismiss()
                // The dialog is dismissed first, so it closes even when there is no input to
                // report.
                if(inputView == null)return
                listener!!.onConfirm(inputView!!.text.toString())
            }
        }
    }
}
