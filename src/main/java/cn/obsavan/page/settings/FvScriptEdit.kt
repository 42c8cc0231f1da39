/*
 * Edits one user script on two pages: a settings form at index 0 and a code editor at index 1,
 * both backed by the shared `sql` record. `setItems`, `installStr` and `ScriptImportChoice` load
 * text or a stored record into that record and the editor. `showSql` copies the record into the
 * form, and `fillSql` copies the form back. `onPageChange` keeps the two pages in step when the
 * user switches between them. `saveScript` validates the name, resolves clashes with existing
 * names, writes the code to the record's file, saves the row and refreshes the loaded script.
 */
package cn.obsavan.page.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import androidx.core.view.isVisible
import cn.obsavan.apps.App
import com.github.ahmadaghazadeh.editor.widget.CodeEditor
import cn.obsavan.apps.extend.kr.editor.EditorActionClick
import cn.obsavan.apps.extend.kr.editor.EditorMenuClick
import cn.nr19.jian.utils.OItem
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.net.NetCallback
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.toolutils.getOnScreenX
import cn.obsavan.toolutils.getOnScreenY
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.ThreadUtils
import com.tugoubutu.liulanqi.R
import com.github.ahmadaghazadeh.editor.processor.language.EditorLanguage
import org.litepal.LitePal

class FvScriptEdit : ExtendManageFrame {

    /**
     * Property initializers run after the `super(context)` call and before the constructor body,
     * so these views already exist when `addPage` uses `viewSetup`.
     */
    val viewSetup = View.inflate(getContext(),R.layout.fv_script_setup,null)
    val edName = viewSetup.findViewById<EditText>(R.id.edName)
    val checkEnable = viewSetup.findViewById<CheckBox>(R.id.checkEnable)
    val checkLoadStart = viewSetup.findViewById<CheckBox>(R.id.checkLoadStart)
    val checkLoadBody = viewSetup.findViewById<CheckBox>(R.id.checkLoadBody)
    val checkLoadEnd = viewSetup.findViewById<CheckBox>(R.id.checkLoadEnd)
    val edUpUrl = viewSetup.findViewById<EditText>(R.id.edUpUrl)
    val edMatch = viewSetup.findViewById<EditText>(R.id.edEqeryUrl)
    val edRequire = viewSetup.findViewById<EditText>(R.id.edOrUrl)
    val tdApi = viewSetup.findViewById<EditText>(R.id.tdTmapi)
    val tdConnect = viewSetup.findViewById<EditText>(R.id.tdConnect)
    val tdResource = viewSetup.findViewById<EditText>(R.id.tdResource)
    val tdVersion = viewSetup.findViewById<EditText>(R.id.tdVersion)

    lateinit var viewCoder:CodeEditor
    /**
     * The record being edited. It stays null until a script is loaded or `fillSql` creates one,
     * and every method here reads or replaces it.
     */
    var sql: WebScriptSql? = null

    /**
     * Only `context` is passed to `super`; `attrs` and `defStyleAttr` are ignored. Pages are added
     * at indices 0 and 1, which `onPageChange` and `saveScript` rely on.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :super(context){

        setName(App.getStr(R.string.创建脚本))

        addPage("属性配置",viewSetup,0)
        viewCoder = CodeEditor(context, null)
        addPage("脚本代码",viewCoder,1)

        findViewById<ImageView>(R.id.btn1).apply {
            this.isVisible=true
            this.setImageResource(R.mipmap.baocun)
            this.setOnClickListener(EditorMenuClick(this@FvScriptEdit,10))
        }
        findViewById<ImageView>(R.id.btn2).apply {
            this.isVisible=true
            this.setImageResource(R.mipmap.bangzhu)
            this.setOnClickListener(EditorActionClick(this@FvScriptEdit,12))
        }

        findViewById<ImageView>(R.id.btn3).apply {
            this.isVisible=true
            this.setImageResource(R.mipmap.more2)
            this.setOnClickListener(ClickActionListener(this@FvScriptEdit,4))
        }


        viewCoder.isVisible=true
        viewCoder.language = EditorLanguage()
        viewCoder.setReadOnly(false)
        viewCoder.setShowExtendedKeyboard(true)
    }

    /**
     * Handles each item by its key. Text under "script" is parsed into a header record plus code.
     * An "id" loads a stored row and its code file.
     */
    override fun setItems(items: MutableList<OItem>?) {
        if(!items.isNullOrEmpty()){
            for(item in items){
                when(item.a){
                    "script" ->{
                            val ret = Mg.resolveTmpSign(item.v)
                            ExtendUtils.parseUserScriptHeader(ret){code,ql->
                                sql=ql
                                // View updates go through `runOnUiThread`, so they run on the main
                                // thread whichever thread calls the parser callback.
                                ThreadUtils.runOnUiThread { showSql();viewCoder.setText(code) }
                            }
                    }
                    "id" ->{
                        // An empty or non-numeric value becomes 0. For example, "12" gives 12,
                        // while "abc" and "" both give 0.
                        val id = if(item.v.isEmpty())0L else try{ item.v.toLong() }catch (e:Exception){0L}

                        sql = LitePal.find(WebScriptSql::class.java,id)
                        // `find` yields null when no row has that id; in that case the editor and
                        // the form are left as they were.
                        if(sql!=null){
                            val filePath = sql!!.filePath
                            viewCoder.setText(FileIOUtils.readFile2String(filePath),1)
                            showSql()
                        }
                     }
                }
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.fv_2
    }
    /**
     * When switching to the code page, the form is committed first, so the field values survive.
     * When returning to the form, a header typed into the code is parsed out. The editor keeps the
     * code the parser returns, and only a non-empty header name is copied into the record and the
     * name field.
     */
    override fun onPageChange(position: Int) {
        if(position == 1){
            fillSql()
        }else{
            val code = viewCoder.text
            if(code.contains("==/UserScript==",true)){
                ExtendUtils.parseUserScriptHeader(code){ retCode,cursql->
                    viewCoder.setText(retCode)
                    if(cursql.name.isNotEmpty()){
                        sql?.let {
                            it.name=cursql.name
                        }
                        edName.setText(cursql.name)
                    }
                }
            }
        }
    }

    /**
     * Creates a record if none exists, then overwrites its fields from the form. `runat` is
     * rebuilt from the three boxes in fixed order; with start and end checked it becomes
     * "加载开始，加载完毕,".
     */
    fun fillSql(){
        if(sql==null)sql= WebScriptSql()
        sql!!.apply {
            name = edName.text.toString()
            runat = ""
            if(checkLoadStart.isChecked)runat+="加载开始，"
            if(checkLoadBody.isChecked)runat+="加载到内容,"
            if(checkLoadEnd.isChecked)runat+="加载完毕,"

            updataUrl = edUpUrl.text.toString()
            version = tdVersion.text.toString()
            match = edMatch.text.toString().trim()
            require = edRequire.text.toString().trim()
            yyapi = tdApi.text.toString().trim()
            connect = tdConnect.text.toString().trim()
            resource = tdResource.text.toString().trim()

            // Stored as 1 or 0, and `showSql` checks the box only for 1.
            enable = if(checkEnable.isChecked)1 else 0
        }
    }

    companion object{
        const val DEFAULT_MODE = 0

        //保存
        fun FvScriptEdit.saveScript(view: View){
            if(curPageIndex == 0){
                fillSql()
            }
            val code = viewCoder.text.toString()
            sql?.let { sql->
                if(sql.name.isEmpty()){
                    // Switches back to the form so the user can see the empty name field.
                    setCurPage(0)
                    DiaUtils.showMessage("脚本名称不可为空")
                    return
                }

                //检测是否已存在脚本名称相同的脚本
                if(sql.id == 0L) //如果是新脚本，则判断
                {
                    val findRepeat = LitePal.where("name=?",sql.name).findFirst(WebScriptSql::class.java)
                    if(findRepeat!=null){
                        DiaUtils.showConfirmDialog("已有重名脚本 ${sql.name} ,是否确定替换安装"){s->
                            if(s == 0){
                                // On choice 0, the existing row's id, sign and base id are
                                // adopted, so `save()` updates that row instead of inserting a
                                // second one with the same name.
                                sql.id = findRepeat.id
                                sql.sign = findRepeat.sign
                                sql.assignBaseObjId(findRepeat.id.toInt())
                                FileIOUtils.writeFileFromString(sql.filePath,code)
                                sql.save()
                                PluginUtils.refreshWebScript(sql.id)
                                App.toast("写入/存储脚本成功")
                            }
                        }
                        // Returns whatever the dialog choice is, so the normal save below never
                        // runs for a name clash.
                        return
                    }
                }
                // The row is saved before the code is written to `filePath`. The refresh then uses
                // the record's id.
                sql.save()
                FileIOUtils.writeFileFromString(sql.filePath,code)
                App.toast("写入/存储脚本成功")
                PluginUtils.refreshWebScript(sql.id)
            }
        }
        //安装脚本
        fun FvScriptEdit.installStr(code: String){

            val code2=code

            ExtendUtils.parseUserScriptHeader(Mg.resolveTmpSign(code2)){ code, ql->
                sql = ql
                ThreadUtils.runOnUiThread {
                    showSql()
                    viewCoder.setText(code)
                }
            }
        }

        /**
         * Returns a handler for a menu choice: 0 reads pasted text, 1 reads a ".txt" file chosen
         * from a picker placed at the view's screen position, and 2 downloads from a URL. Empty
         * paste or URL input is ignored, and any other choice does nothing.
         */
        fun ScriptImportChoice(view:View,edit: FvScriptEdit):(Int)->Unit={
            when(it){
                0->{
                    DiaUtils.showInputSimple("导入脚本","粘贴脚本内容到此处"){code->
                        if(code.isNotEmpty()){
                            edit.installStr(code)
                        }
                    }
                }
                1->{
                    val dx = view.getOnScreenX()
                    val dy = view.getOnScreenY()
                    Widget.showFileSelectDialog(dx,dy, "", { ret->
                        val code = FileIOUtils.readFile2String(ret)
                        edit.installStr(code)
                    },"txt")
                }
                2->{
                    DiaUtils.showInputSimple("网络文件","输入脚本的文件地址"){url->
                        if(url.isNotEmpty()){
                            NetUtils.get(url,object : NetCallback {
                                // Shows the failure message, and the editor stays unchanged.
                                override fun onFailure(errmsg: String) {
                                    DiaUtils.showMessage("加载失败 $errmsg")
                                }

                                override fun onSuccess(code: String, time: Long, response: okhttp3.Response?) {
                                    edit.installStr(code)
                                }
                            })
                        }
                    }



                }
            }
        }


    }

    /**
     * Does nothing when no record is loaded. Each run-at box is checked when `runat` contains
     * either an English word, matched ignoring case, or the Chinese label that `fillSql` writes.
     * For example, "document-end" checks only the end box.
     */
    fun showSql(){
        if(sql!=null)
        {
            sql!!.apply {
                edName.setText(name)
                checkEnable.isChecked=enable==1
                checkLoadStart.isChecked=runat.contains("start",true) || runat.contains("开始",false)
                checkLoadBody.isChecked=runat.contains("body",true) || runat.contains("到内容",false)
                checkLoadEnd.isChecked=runat.contains("end",true) || runat.contains("完毕",false)

                // A blank `runat` checks the body box.
                if(this.runat.trim().isEmpty()){
                    checkLoadBody.isChecked=true
                }

                edUpUrl.setText(updataUrl)
                tdVersion.setText(version)
                edMatch.setText(match)
                edRequire.setText(require)
                tdApi.setText(yyapi)
                tdConnect.setText(connect)
                tdResource.setText(resource)
            }
        }
    }


}
