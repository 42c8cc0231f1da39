/*
 * Shows a dialog for editing a text expression. show inflates the layout, routes the cancel,
 * complete and add-parent buttons to this object's onClick, displays the view through DiaUtils,
 * fills a list with fixed tag snippets and loads the given text into the input. The dialog and
 * input fields are set only by show, so onClick and fillInput rely on show having run first.
 * Complete and add-parent report to callback, which must be set beforehand or the !! throws.
 */
package cn.obsavan.page.ivue.e2ElementEqTools

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.EditText
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.extend.kr.ItemLongClickHandler
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.listview.ListView
import com.tugoubutu.liulanqi.R

class MkVarElementToolCodeEditerDIalog(val ctx: Context) : View.OnClickListener {

    lateinit var mRoot: View

    var dialog: Dialog? = null

    var input: EditText? = null

    var callback: EditorCallback? = null

    var extra: Any? = null

    fun show(text: String?) {
        mRoot = View.inflate(ctx, R.layout.widget_mkvar_element_tools_coder_dialog, null)

        mRoot.findViewById<View>(R.id.addparent).setOnClickListener(this)
        mRoot.findViewById<View>(R.id.complete).setOnClickListener(this)
        mRoot.findViewById<View>(R.id.cancel).setOnClickListener(this)

        input = mRoot.findViewById(R.id.input)

        DiaUtils.apply {
            showView(mRoot) { dialog, ctx ->
                this@MkVarElementToolCodeEditerDIalog.dialog = dialog
            }
        }

        // Fixed snippets offered as list items; long presses on them go to ItemLongClickHandler.
        val tags = arrayOf(".", "(", ")", "css", "t", "z", "byt", "json", "z2", "c", "i", "#URL#", "\\", "[", "]")

        mRoot.findViewById<ListView>(R.id.ylist).apply {
            setupItemLayout(R.layout.o_tag)
            set(tags.mapTo(ArrayList()) { ListItem(it) })
            nAdapter?.itemLongClickListener = ItemLongClickHandler(this@MkVarElementToolCodeEditerDIalog, this, 6)
        }

        input!!.setText(text)
    }


    fun fillInput(text: String?) {
        // Returns silently if show has not yet created the input.
        val input = this.input ?: return
        input.setText(text)
    }

    interface EditorCallback {
        fun onInputSubmit(text: String)
        fun onAddParent()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.cancel -> {
                dialog!!.dismiss()
            }

            R.id.complete -> {
                // The dialog is dismissed before reading, but the held EditText still returns its
                // text.
                dialog!!.dismiss()
                val input = input ?: return

                callback!!.onInputSubmit(input.text.toString())
            }

            R.id.addparent -> {
                // The dialog stays open here, unlike complete and cancel.
                callback!!.onAddParent()
            }
        }
    }
}
