/*
 * A LinearLayout that edits one piece of code, either as plain text in an ETextCodeEditView or,
 * for the block type, as nodes in a JianView inside a NestedScrollView. The init block inflates
 * the layout, finds the child views and wires the buttons to click handlers. It then restores the
 * write/click mode from SetupPreferences and leaves the view hidden. setCodeContent loads a
 * CodeEditResult, creating the JianEditViewContext only once, then sets the type label and fills
 * whichever editor the type and mode select. setJianData parses text into block nodes on the list
 * thread and adds them inside App.runWhenReady.
 */
package cn.obsavan.apps.extend.kr.editor

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import app.script.ast.ExtendsNode
import app.list.ClickHandler
import script.ast.AstBuilder

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext
import cn.obsavan.apps.extend.kr.editor.jian.jianview.JianView
import cn.obsavan.apps.extend.mk.MKEditHost
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.DimenUtils

import com.tugoubutu.liulanqi.R

import cn.obsavan.apps.extend.mk.ClassAttr
import com.github.ahmadaghazadeh.editor.processor.language.EditorLanguage

@SuppressLint("SetTextI18n")
open class ECodeEditView(context: Context?) : LinearLayout(context) {
    var classAttr: ClassAttr?=null
    companion object{
        /**
         * Added to the result index to form curCodeType; since it is 0, the type equals the index,
         * for example index 6 gives type 6.
         */
        const val DEFAULT_TYPE=0
    }

    /**
     * The init block reads this, so an override runs before the subclass's own initializers have
     * run.
     */
    open val layout:Int get()=R.layout.krmk_coder


    /**
     * True when the content arrived with index -1, which setCodeContent then handles as block type
     * 5.
     */
    var onlyJian=false
    lateinit var codeEdit:ETextCodeEditView
    lateinit var jianView:JianView
    lateinit var jianViewScroll: NestedScrollView
    lateinit var ttType: TextView

    lateinit var e3tool: View
    lateinit var e3tool_click: TextView
    lateinit var e3tool_write: TextView
    var jianListener: JianEditViewContext? = null
    var coderListener: ((CodeEditResult) -> Unit)?=null

    var curCodeType=DEFAULT_TYPE

    /**
     * True shows the text editor and highlights the write tab; false shows the block view and
     * highlights the click tab. Every assignment, including a self-assignment, reapplies the
     * colours and visibility and saves the value under ECodeEditViewE3InputMode2Write.
     */
    var e3EditMode2Write=true
    set(value) {
        field = value
        val backC=App.getColor(R.color.back)
        val selectC=App.getColor(R.color.select)
        val textC=App.getColor(R.color.text)
        val backC2=App.getColor(R.color.back2)
        if (value) {
            e3tool_write.setTextColor(selectC)
            e3tool_write.setBackgroundColor(backC)
            e3tool_click.setTextColor(textC)
            e3tool_click.setBackgroundColor(backC2)
            jianViewScroll.visibility = GONE
            codeEdit.visibility = VISIBLE
        } else {
            e3tool_click.setTextColor(selectC)
            e3tool_click.setBackgroundColor(backC)
            e3tool_write.setTextColor(textC)
            e3tool_write.setBackgroundColor(backC2)
            jianViewScroll.visibility = VISIBLE
            codeEdit.visibility = GONE
        }
        SetupPreferences.putBoolean("ECodeEditViewE3InputMode2Write", value)
    }

    init {
        isClickable = true
        View.inflate(context,layout,this)
        codeEdit=findViewById(R.id.coder)
        jianView=findViewById(R.id.jianView)
        jianViewScroll=findViewById(R.id.jianViewScroll)
        ttType=findViewById(R.id.ttType)
        findViewById<View>(R.id.btnComplete).setOnClickListener(EditorToggleClick(this, 0))
        findViewById<View>(R.id.btnExit).setOnClickListener(ClickHandler(this, 1))
        findViewById<View>(R.id.btnType).setOnClickListener(ViewClickDispatcher(this, 0))
        codeEdit.setLanguage(EditorLanguage())
        e3tool=findViewById(R.id.e3tool)
        e3tool_write=findViewById(R.id.e3tool_write)
        e3tool_click=findViewById(R.id.e3tool_click)
        visibility=GONE
        e3tool_write.setOnClickListener(EditorMenuClick(this,0))
        e3tool_click.setOnClickListener(EditorActionClick(this,0))

        // This must come after the lookups above, because the setter touches e3tool_write,
        // e3tool_click, jianViewScroll and codeEdit, and reading a lateinit before it is assigned
        // throws.
        e3EditMode2Write=SetupPreferences.getBoolean("ECodeEditViewE3InputMode2Write",true)

    }
    fun setCodeContent(
        result: CodeEditResult,
        c: ClassAttr?,
        listener: MKEditHost,
        s: (CodeEditResult) -> Unit
    ) {

        // The context and the JianView setup happen only on the first call, so later calls keep
        // the first MKEditHost even when a different listener is passed.
        if(jianListener==null){
            jianListener= CoderContext(listener, this)
            jianView.setup(
                null,
                jianListener!!,
                c
            )
        }
        classAttr=c
        nContent.index=result.index
        nContent.setCode(result.code)

        codeEdit.setQrListener(listener)
        coderListener=s
        // Index -1 marks block-only content and is rewritten to 5 on the caller's result object,
        // so the rest of the method treats it as the block type.
        onlyJian=result.index==-1
        if(onlyJian){
            result.index=5
        }
        curCodeType=DEFAULT_TYPE+result.index
        // An index with no branch keeps the previous label, and that label also decides the
        // toolbar in updateE3ToolVisibility.
        when(result.index){
            0-> ttType.text="文本"
            5-> ttType.text="简"
            6-> ttType.text="JS"
            12-> ttType.text="E2"
            13-> ttType.text="布局"
        }
        if(result.index==5) {
            // Reapplies the saved mode's visibility; in click mode the code is parsed into blocks,
            // otherwise it is shown as text.
            e3EditMode2Write = e3EditMode2Write
            if(!e3EditMode2Write){
                setJianData(result.code)
            }else{
                codeEdit.setText(result.code)
            }
        }else{
            jianViewScroll.visibility=GONE
            codeEdit.visibility= VISIBLE
            codeEdit.setText(result.code)
        }

        updateE3ToolVisibility()
    }

    /**
     * Holds the index and code of the content last passed to setCodeContent.
     */
    var nContent=CodeEditResult()

    fun updateE3ToolVisibility() {
        // The toolbar follows the displayed label rather than curCodeType, so the label must be
        // set before this runs.
        e3tool.visibility=if (ttType.text.toString()=="简") VISIBLE else GONE
    }

    fun setJianData(value: String){
        DimenUtils.hideInput(codeEdit,true)
        jianView.clear()
        // Parsing runs through App.runOnListThread, and nodes are added inside App.runWhenReady.
        // ExtendsNode lines are skipped, and a null parse result adds nothing.
        App.runOnListThread {
            AstBuilder().parseScript(value).apply {
                App.runWhenReady {
                    this?.lines?.forEach {
                        if(it!is ExtendsNode){
                            jianView.addNode(it)
                        }
                    }
                    jianView.postInvalidate()
                }
            }
        }
    }

        /**
         * Connects the JianView's callbacks to the MKEditHost and to this editor's JianView.
         */
        class CoderContext(private val editHost: MKEditHost, private val editView:ECodeEditView): JianEditViewContext {

        override fun showInputDialog(
            x: Float,
            y: Float,
            v: String,
            noNull: Boolean,
            listener: (String) -> Unit
        ) {
            editHost.showTextInputAt(x,y,v,listener)
        }

        override fun getSuperData(): ClassAttr {
            return editView.jianView.createAttr()
        }

        override fun getScript(): String {
            // getCardHost must return non-null here, or the !! throws.
            return editHost.getCardHost()!!.getTitle()
        }

        override fun evaluate(str: String, listener: (String) -> Unit) {
            DiaUtils.showInputWithText(App.getString2(R.string.命名),"",str,listener)
        }

    }
}
