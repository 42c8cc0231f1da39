/*
 * Provides a code-editing panel that edits a CodeItem either as plain text in codeEdit or, for
 * Jian code, as a node tree in jianView. bind loads an item, chooses the editor and sets the
 * callback. showTypeMenu and the e3EditMode2Write setter move content between the two editors. The
 * complete button rebuilds nContent from whichever editor is showing, and the exit button returns
 * nContent as it stands. The ttType label text doubles as the record of the current type, and dia
 * reads it back.
 */
package cn.obsavan.extend.studio.coder

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.material.k2_2
import androidx.core.widget.NestedScrollView
import cn.obsavan.apps.conf.AppConfig
import cn.obsavan.extend.studio.coder.editor.jianr.JianContext
import cn.obsavan.extend.studio.coder.editor.jianr.view.JianERView
import cn.obsavan.extend.studio.mk.listener.CardListener
import cn.obsavan.toolutils.utils.ContextUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.nr19.jian.Jian
import cn.nr19.jian.exception.TokenException
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.InNode
import cn.nr19.jian.token.LeiNode
import com.tugoubutu.liulanqi.R
import cn.nr19.jian.parser.Parser
import language.CodeLanguage

@SuppressLint("SetTextI18n")
class ECodeEditView(context: Context?) : LinearLayout(context){

    /**
     * Set by bind when the incoming type is c_jian2; while true, the type menu refuses to switch
     * languages.
     */
    var onlyJian = false
    lateinit var codeEdit: ETextCodeEditView
    lateinit var jianView: JianERView
    lateinit var jianViewScroll: NestedScrollView

    var jianListener: JianContext? = null
    lateinit var ttType: TextView
    var coderListener: ((CodeItem)->Unit)? = null

    lateinit var e3tool: View
    lateinit var e3tool_click: TextView
    lateinit var e3tool_write: TextView

    /**
     * A separate copy of the bound item, so editing never writes into the caller's CodeItem fields
     * except the type normalisation done in bind.
     */
    var nContent = CodeItem()
    var classAttr: LeiNode? = null

    /**
     * True shows the text editor and false shows the node view. Assigning the current value to
     * itself reapplies visibility and colours, and the choice is saved in AppConfig for the next
     * panel.
     */
    var e3EditMode2Write = true
        set(k) {
            field = k

            val back = k2_2.d(R.color.back)
            val select = k2_2.d(R.color.select)
            val back2 = k2_2.d(R.color.back2)
            val text = k2_2.d(R.color.text)

            if(k) {
                e3tool_write.setTextColor(select)
                e3tool_write.setBackgroundColor(back)
                e3tool_click.setTextColor(text)
                e3tool_click.setBackgroundColor(back2)

                jianViewScroll.visibility = View.GONE
                codeEdit.visibility = View.VISIBLE
            }else{
                e3tool_click.setTextColor(select)
                e3tool_click.setBackgroundColor(back)
                e3tool_write.setTextColor(text)
                e3tool_write.setBackgroundColor(back2)

                jianViewScroll.visibility = View.VISIBLE
                codeEdit.visibility = View.GONE
            }
            AppConfig.putBoolean("ECodeEditViewE3InputMode2Write",k)
        }

    var curCodeType = ENode.c_jian

    open val layout: Int
        get() {
            return R.layout.krmk_coder
        }

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * The setter of e3EditMode2Write touches e3tool_write, e3tool_click, jianViewScroll and
     * codeEdit, so its assignment must come after every findViewById here.
     */
    init {
        isClickable = true

        inflate(context,layout,this)

        codeEdit = findViewById(R.id.coder)
        jianView = findViewById(R.id.jianView)
        jianViewScroll = findViewById(R.id.jianViewScroll)

        ttType = findViewById(R.id.ttType)

        findViewById<View>(R.id.btnComplete).setOnClickListener { dia() }
        findViewById<View>(R.id.btnExit).setOnClickListener { coderListener?.invoke(nContent) }
        findViewById<View>(R.id.btnType).setOnClickListener { showTypeMenu(it) }

        codeEdit.setLanguage(CodeLanguage())

        e3tool = findViewById(R.id.e3tool)
        e3tool_write = findViewById(R.id.e3tool_write)
        e3tool_click = findViewById(R.id.e3tool_click)

        // Starts hidden; the host must make the panel visible itself.
        visibility = GONE

        e3tool_write.setOnClickListener { e3EditMode2Write = true }
        e3tool_click.setOnClickListener { e3EditMode2Write = false }

        e3EditMode2Write = AppConfig.getBoolean("ECodeEditViewE3InputMode2Write",true)
    }

    private fun showTypeMenu(view: View){
        // Layout code and c_jian2 items are confined to Jian, so switching is blocked.
        if(onlyJian || curCodeType == ENode.c_layout){
            DiaUtils.showText("echo:当前操作仅支持简(E3)脚本哦！")
            return
        }

        // The labels and values are matched by index, so index 0 is always Jian.
        val types = listOf("简", "E2", "JS","文本")
        val values = listOf(ENode.c_jian,ENode.c_e2,ENode.c_js,ENode.str)
        DiaUtils.showRadioMiniAt(view,{ i->
            ttType.text = types[i]
            curCodeType = values[i]
            e3tool.visibility = if(ttType.text.toString() == "简") View.VISIBLE else View.GONE
            // When leaving Jian while the node view is showing, the tree is serialised with
            // toStr(0) into the text editor so edits carry over.
            if(i > 0 && jianViewScroll.visibility == VISIBLE) {
                codeEdit.setText(jianView.collectData().toStr(0))
                jianViewScroll.visibility = View.GONE
                codeEdit.visibility = View.VISIBLE
            }else {
                if(e3EditMode2Write && jianViewScroll.visibility == VISIBLE) {
                    codeEdit.setText(jianView.collectData().toStr(0))
                }else if(curCodeType == ENode.c_jian){
                    setJianData(codeEdit.getCodeText())
                }
                e3EditMode2Write = e3EditMode2Write
            }
        },*types.toTypedArray())
    }

    fun bind(
        content: CodeItem,
        listener: CardListener,
        ca: LeiNode?,
        callback: (CodeItem)->Unit
    ) {
        // The Jian listener and the initial empty load happen only on the first bind and are
        // reused on later binds.
        if(jianListener == null) {
            jianListener = CoderJianListener(listener,this)
            jianView.loadData(null,jianListener!!,ca)
        }
        classAttr = ca
        nContent.type = content.type
        nContent.code = content.code

        codeEdit.setQrListener(listener)
        coderListener = callback

        onlyJian = content.type == ENode.c_jian2

        // This rewrites the caller's content.type from c_jian2 to c_jian, so the caller's object
        // is changed.
        if(onlyJian)
            content.type = ENode.c_jian
        curCodeType = content.type

        when(curCodeType){
            ENode.c_js -> ttType.text = "JS"
            ENode.c_jian -> ttType.text = "简"
            ENode.c_e2 -> ttType.text = "E2"
            ENode.c_layout -> ttType.text = "布局"
            else -> ttType.text = "文本"
        }

        // Jian code opens in the mode the user last saved: parsed into nodes for click mode, raw
        // text otherwise.
        if(content.type == ENode.c_jian) {
            e3EditMode2Write = e3EditMode2Write
            if(!e3EditMode2Write){
                setJianData(content.code)
            }else{
                codeEdit.setText(content.code)
            }
        }else {
            jianViewScroll.visibility = View.GONE
            codeEdit.visibility = View.VISIBLE
            codeEdit.setText(content.code)
        }

        e3tool.visibility = if(ttType.text.toString() != "简") View.GONE else View.VISIBLE
    }

    fun setJianData(value:String){
        // Hides the keyboard, since the node view takes taps rather than typing.
        ContextUtils.hideSoftInput(codeEdit)

        jianView.addPlusButton()
        try {
            val node = Parser.parse(value,false)
            // Top-level InNode entries are skipped. Every other node is appended with index -1.
            for (n in node.nodes){
                if(n is InNode)
                    continue

                jianView.addNodeAsync(n,-1)
            }
        }catch (e:Exception){
            e.printStackTrace()
            // A TokenException gets its message formatted with its position in the source text.
            // Any other exception is shown through its toString.
            val s = if(e is TokenException){
                Jian.formatErrorPosition(e.position,value,e.message ?: "语法错误")
            } else{
                "$e"
            }
            DiaUtils.showText(s)
            // On a parse failure the view falls back to text mode with the unparsed source, so
            // nothing the user wrote is lost.
            e3EditMode2Write = true
            codeEdit.setText(value)
        }
        jianView.postInvalidate()
    }

    private fun dia(){
        // In Jian click mode the result comes from the node tree: outScript when no class node was
        // bound, toStr(0) when one was.
        if(ttType.text.toString() == "简" && (!e3EditMode2Write && jianViewScroll.visibility == VISIBLE)){
            nContent = CodeItem(type = ENode.c_jian,code = if(classAttr == null) jianView.collectData().outScript()
            else jianView.collectData().toStr(0))
            coderListener?.invoke(nContent)
            return
        }
        // Otherwise the type is recovered from the label text, and any unknown label becomes plain
        // string code.
        nContent.type = when(ttType.text){
            "JS" -> ENode.c_js
            "简" -> ENode.c_jian
            "E2" -> ENode.c_e2
            "布局" -> ENode.c_layout
            else -> ENode.str
        }
        if(nContent.type == ENode.c_jian2)
            nContent.type = ENode.c_jian
        // The code comes from the text editor in every case except the Jian click-mode branch
        // above.
        nContent.code = codeEdit.getCodeText()
        coderListener?.invoke(nContent)
    }
}
