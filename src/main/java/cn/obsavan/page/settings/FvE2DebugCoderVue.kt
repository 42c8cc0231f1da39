/*
 * A code viewer that shows a string either as editable plain text or as a syntax-highlighted list
 * in HTML or JSON mode. setCode stores the text and, through App.post, calls applyFormatType(-1),
 * which picks HTML or text automatically. The format menu switches among the three modes by index.
 * Results leave through callback, and long clicks on highlighted rows go to a listener built with
 * this view.
 */
package cn.obsavan.page.settings

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.list.ClickHandler
import app.list.SyntaxHighlighter
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.evlayout.SwitchClickListener
import cn.obsavan.apps.extend.kr.editor.EditorToggleClick
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.toolutils.isEmpty
import com.google.android.material.textfield.TextInputEditText
import com.tugoubutu.liulanqi.R
import org.jsoup.Jsoup

class FvE2DebugCoderVue(context: Context?) : RelativeLayout(context) {
    lateinit var ttCode: TextInputEditText
    lateinit var codeformatView: CodeFormatListView
    lateinit var ttFormat : TextView
    lateinit var btnEnter : TextView
    /**
     * Empty until setCode; every mode renders from this copy, so switching formats drops any edits
     * typed into ttCode.
     */
    private var code = ""
    /**
     * Holds the last value passed to applyFormatType; it is -1 only briefly, because the recursive
     * call replaces it with 0 or 1.
     */
    var curFormatType = 0
    /**
     * Indices match the applyFormatType cases 0, 1 and 2, and showFormatMenu relies on this to
     * mark the current entry.
     */
    val formatTypeList = arrayOf("TEXT","HTML","JSON")
    // 取消 (EditorToggleClick kind 9) hands null.
    var callback: ((String?) -> Unit)? = null

    init{
        inflate(context, R.layout.fv_e2debug_coder, this)

        ttCode = findViewById(R.id.ttCode)
        codeformatView = findViewById(R.id.codeformatView)
        ttFormat = findViewById(R.id.ttFormat)
        btnEnter = findViewById(R.id.btnEnter)

        findViewById<View>(R.id.btnFormat).setOnClickListener(SwitchClickListener(this, FORMAT))
        findViewById<View>(R.id.btnCancel).setOnClickListener(EditorToggleClick(this,
            CANCEL
        ))
        findViewById<TextView>(R.id.btnEnter).setOnClickListener(ClickHandler(this,
            ENTER
        ))
    }

    // -1 picks HTML when the code parses to a body with element children, otherwise plain text
    fun applyFormatType(formatType: Int) {
        // Set before dispatch, so the recursive auto-detect calls leave the final mode here.
        curFormatType = formatType
        // If isEmpty(code) holds during auto-detection, parsing is skipped and text mode is used.
        if (isEmpty(code) && formatType == -1) {
            applyFormatType(0)
            return
        }
        when(formatType){
            -1 -> {
                try {
                    val document = Jsoup.parse(code)
                    // Only element children of the body count here, not bare text nodes.
                    if (document.body().children().size > 0) {
                        // Example: "<p>hi</p>" parses to a body with one element child, so HTML
                        // (1); "hello" gives only a text node, so text (0).
                        applyFormatType(1)
                    } else {
                        applyFormatType(0)
                    }
                }catch (e:Exception){
                    // Any parse exception falls back to text mode.
                    applyFormatType(0)
                }
            }
            0 -> {
                // Text mode is the only one that labels the enter button 确定 and shows the editable
                // field.
                btnEnter.setText(R.string.确定)
                ttFormat.text = formatTypeList[0]
                codeformatView.visibility = GONE
                ttCode.visibility = VISIBLE
                ttCode.setText(code)
            }
            1 -> {
                btnEnter.setText(R.string.帮助)
                ttFormat.text = formatTypeList[1]
                // HTML passes 2 and JSON passes 1 to setFormatType, the reverse of this class's
                // own mode numbers.
                codeformatView.setFormatType(2)
                codeformatView.visibility = VISIBLE
                ttCode.visibility = GONE
                codeformatView.setData(SyntaxHighlighter.parseHtml(code))
                // If nAdapter is null, no long-click listener is attached; otherwise a new one is
                // set on every switch to this mode.
                codeformatView.nAdapter?.setOnItemLongClickListener(FvDownloadItemListener(this))
            }
            2 -> {
                btnEnter.setText(R.string.帮助)
                ttFormat.text = formatTypeList[2]
                codeformatView.setFormatType(1)
                codeformatView.visibility = VISIBLE
                ttCode.visibility = GONE
                codeformatView.setData(SyntaxHighlighter.parseCode(code))
                codeformatView.nAdapter?.setOnItemLongClickListener(FvDownloadItemListener(this))
            }
        }
    }

    /**
     * Always restarts from auto-detection (-1), whatever mode was showing before.
     */
    fun setCode(code :String){
        this.code = code
        App.post {
            applyFormatType(-1)
        }
    }

    companion object {
        const val FORMAT = 5
        const val CANCEL = 9
        const val ENTER = 10
        const val DEFAULT_STATE = 0
        
        @JvmStatic
        fun showFormatMenu(vue:FvE2DebugCoderVue, v:View){
            val list = ArrayList<ListItem>()
            for(item in vue.formatTypeList){
                list.add(ListItem(item))
            }
            list[vue.curFormatType].nameColor = App.getColor(R.color.select)
            DiaUtils.showSingleChoice(
                v.getX(),
                v.getY(),
                list,
                vue::applyFormatType
            )
        }
    }
}
