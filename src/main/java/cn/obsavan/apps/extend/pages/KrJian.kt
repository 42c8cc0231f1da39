/*
 * Hosts a block-based script editor for one file, with a hidden code editor stacked on top of it.
 * The script is parsed from the file on the main thread and rebuilt into the block view, and reset
 * writes the blocks back to the same path. Three listener objects connect the pieces: the edit
 * context serves the block view, the tab page serves menus and the item editor, and the edit host
 * serves the code editor, each forwarding to the others or to dialog helpers.
 */
package cn.obsavan.apps.extend.pages
import cn.obsavan.apps.extend.kr.KR

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout

import androidx.core.widget.NestedScrollView

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.extend.kr.editor.CodeEditResult
import cn.obsavan.apps.extend.kr.editor.ECodeEditView
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext
import cn.obsavan.apps.extend.kr.editor.jian.jianview.JianView
import cn.obsavan.apps.extend.mk.MKEditHost
import cn.obsavan.apps.extend.utils.E3FunEditUtils
import cn.obsavan.apps.luyou.ComponentCache
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.KeyboardUtils
import cn.obsavan.apps.extend.e3.eobj.EobjAttrFactory
import app.script.ast.ExtendsNode
import app.script.ast.ImportNode
import app.script.ast.ScriptNode
import app.script.ast.VarDecl2
import cn.obsavan.apps.extend.mk.ClassAttr
import script.ast.AstBuilder
import com.blankj.utilcode.util.FileIOUtils

@SuppressLint("ViewConstructor")
class KrJian(context: Context, override var fileData: KR.FileData, val parserErrorCallback: (String) -> Unit) : FrameLayout(context), KR {
    /**
     * Last height accepted by onMeasure; zero means no height has been recorded yet.
     */
    var curHeight:Int = 0

    var jianView:JianView
    /**
     * Stays GONE until showItemMenu makes it visible; as the later child it is drawn over the
     * scroll view.
     */
    var mCoder:ECodeEditView

    var listener: JianEditViewContext? = null

    init {

        jianView = JianView(context, null)
        mCoder = ECodeEditView(context)

        jianView.mainClass = true

        val scrollView = NestedScrollView(context)
        scrollView.addView(jianView)

        // 0
        addView(scrollView)
        //1
        addView(mCoder)

        mCoder.isClickable = true
        mCoder.visibility = View.GONE

        val importList = ArrayList<ImportNode>()

        // Shared factory instance, created on first use
        val factoryName = EobjAttrFactory::class.java.canonicalName ?: EobjAttrFactory::class.java.name
        val instances = ComponentCache.instances
        val factory: EobjAttrFactory
        if (instances.containsKey(factoryName)) {
            factory = instances[factoryName] as EobjAttrFactory
        } else {
            factory = EobjAttrFactory::class.java.getDeclaredConstructor().newInstance()
            instances[factoryName] = factory
        }

        // Every type the factory reports becomes an import, applied to each attribute set that
        // getSuperData returns.
        for (type in factory.typeList()) {
            importList.add(ImportNode(type.name))
        }
        // These methods reach krListener and mkListener, which are assigned only after this init
        // block runs, so they must not be invoked during construction.
        listener = object : JianEditViewContext {
            override fun showInputDialog(x: Float, y: Float, def: String, flag: Boolean, callback: (String) -> Unit) {
                pickFile(x, y, def, flag, callback)
            }

            override fun getSuperData(): ClassAttr {
                // A fresh attribute set is built on each call, so the imports are not added twice
                // to the same object.
                val data = jianView.createAttr()
                for (import in importList) {
                    data.imports.add(import)
                }
                return data
            }

            override fun evaluate(str: String, callback: (String) -> Unit) {
                // Index 5 marks a parameter edit; if the editor returns another index, a message
                // is shown and the callback is never invoked.
                mkListener.showEditor(CodeEditResult(5, str), null){
                    if(it.index != 5){
                        DiaUtils.showMessage("仅支持E3参数")
                        return@showEditor
                    }
                    callback.invoke(it.code)
                }
            }

            override fun getScript(): String {
                return krListener.getTitle()
            }
        }
        jianView.setup(null, listener!!, ClassAttr())
    }

    val krListener: TabPage = object: TabPage(){
        override fun getId(): Long {
            return fileData.storageId
        }

        override fun getTitle(): String {
            return fileData.fullPath
        }

        override fun resolveUrl(url: String): String {
            return toAbsolutePath(url)
        }

        override fun showMenuWithFlag(x: Float, y: Float, def: String, flag: Boolean, callback: (String) -> Unit) {
            pickFile(x, y, def, flag, callback)
        }

        override fun showSelectMenu(x: Float, y: Float, multi: Boolean, defaultValue: String, callback: (String) -> Unit) {
            chooseSource(x, y, multi, defaultValue, callback)
        }

        override fun showEditorMenu(x: Float, y: Float, def: CodeEditResult, callback: (CodeEditResult) -> Unit) {
            E3FunEditUtils.showEditMenu(x, y, this@KrJian, def, callback)
        }

        override fun showItemMenu(def: CodeEditResult, resultHolder: ClassAttr?, callback: (CodeEditResult) -> Unit) {
            // Reveals the overlay editor before loading the code into it.
            this@KrJian.mCoder.visibility = View.VISIBLE
            this@KrJian.mCoder.setCodeContent(def, resultHolder, mkListener, callback)
        }

    }

    val mkListener: MKEditHost = object: MKEditHost {
        override fun showTextInput(x: Float, y: Float, def: String, callback: (String) -> Unit) {
            val m = ArrayList<String>()
            // The chosen label, not its position, is what runAction receives.
            m.addAll(listOf("读源码","打开","其它"))
            DiaUtils.showChoiceStrings(x,y,{
                E3FunEditUtils.runAction(x, y, getCardHost(), m[it], def, callback)
            }, *m.toTypedArray())
        }

        override fun showPointInput(x: Float, y: Float, callback: (String) -> Unit) {
            // Only top-level VarDecl2 lines count; declarations nested inside other nodes are not
            // offered.
            val vars = jianView.buildBlock().lines
            val i = ArrayList<String>()
            vars.forEach {
                if(it is VarDecl2){
                    i.add(it.name)
                }
            }
            // With no variables there is nothing to pick, so a toast is shown and the callback is
            // not called.
            if(i.size == 0){
                App.showToast("未定义变量")
                return
            }
            DiaUtils.showChoiceStrings(x,y,{
                callback.invoke(i[it])
            }, *i.toTypedArray())

        }

        override fun getCardHost(): TabPage = krListener

        override fun showTextInputAt(x: Float, y: Float, def: String, callback: (String) -> Unit) {
            getCardHost().showMenu(x, y, def, callback)
        }

        override fun getResultHolder(): ClassAttr? = null

        override fun getEditContext(): JianEditViewContext = listener!!
    }

    init {
        // Parsing runs on the main thread because it adds nodes to the view.
        App.runOnMain {
            var classNode:ScriptNode? = null
            try {
                val e3 = AstBuilder()
                val code = FileIOUtils.readFile2String(getDefaultPath())
                val body = e3.parseScript(code)
                body?.lines?.forEach {
                    // return@forEach only skips this element, so later lines are still added; if
                    // several ExtendsNode lines occur, the last one is kept.
                    if (it is ExtendsNode) {
                        classNode = it
                        return@forEach
                    }
                    jianView.addNode(it)
                }
            } catch (e3Exception:E3Exception){
                // A parse failure is reported through the callback, and the view still receives a
                // class node below.
                parserErrorCallback.invoke(e3Exception.toString())
            }
            if(classNode == null){
                // Fallback so the view always has a class node at its head.
                classNode = ExtendsNode("功能类")
            }
            // The class node goes to index 0 so it sits before every node added during parsing.
            jianView.insertNode(0, classNode!!)
            jianView.setClassNode(classNode as ExtendsNode)
        }
    }

    // The value is not used.
    fun setInit(init: Boolean) {
    }

    override fun getDefaultPath(): String {
        return fileData.fullPath
    }

    override fun reset() {
        // Overwrites the source file with the script rebuilt from the current blocks.
        FileIOUtils.writeFileFromString(getDefaultPath(), jianView.buildBlock().toStr(0))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = View.MeasureSpec.getSize(heightMeasureSpec)
        // While no height is recorded, measuring goes straight to the default.
        if(curHeight == 0){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        // The view is re-measured only once it has been laid out and the height has changed; the
        // new height is accepted when no activity is available or the keyboard is hidden, and
        // ignored while the keyboard is open.
        if (getHeight() != 0 && curHeight != height) {
            val e = App.currentActivityContext()
            if (e == null || !KeyboardUtils.isKeyboardShown(e)) {
                //键盘收起
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                curHeight = height
            }
        }
    }
}
