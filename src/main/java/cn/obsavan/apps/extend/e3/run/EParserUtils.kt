/*
 * Interprets calls made from script code. gFun takes a RunFunction and tries several stages in a
 * fixed order: user-defined functions in the context, parameterless constructors for data
 * containers and views, named built-ins, imports, one-argument conversions and file writes.
 * Anything left over goes to ERunManager.e3Fun. Nested scripts and callback bodies run in child
 * RunContexts built from the caller's context. Dialogs and list menus report back through lambdas
 * that turn the user's choice into arguments for a script body. readSource makes the caller wait
 * on a CountDownLatch for up to 20 seconds, while newDialog posts its work to the UI thread and
 * returns at once.
 */
package cn.obsavan.apps.extend.e3.run

import android.view.View
import args.NamedArg
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.extend.ev.E3V
import cn.obsavan.apps.extend.e3.e3v.EvButton
import cn.obsavan.apps.extend.e3.e3v.EvCheckbox
import cn.obsavan.apps.extend.e3.e3v.EvCodeEditView
import cn.obsavan.apps.extend.e3.e3v.EvEdit2View
import cn.obsavan.apps.extend.e3.e3v.EvEditView
import cn.obsavan.apps.extend.e3.e3v.EvImageView
import cn.obsavan.apps.extend.e3.e3v.EvLinearLayout
import cn.obsavan.apps.extend.ev.EvListView
import cn.obsavan.apps.extend.e3.e3v.EvScrollView
import cn.obsavan.apps.extend.e3.e3v.EvSwitchView
import cn.obsavan.apps.extend.e3.e3v.EvTextView
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.utils.NetLogCallback
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.extend.item.NetItem
import cn.obsavan.apps.luyou.net.NetCallback
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UrlUtils
import cn.obsavan.utils.StringUtils
import com.blankj.utilcode.util.FileIOUtils
import numbers.div
import numbers.minus
import numbers.plus
import numbers.rem
import numbers.times
import okhttp3.Response
import script.ScriptBlock
import cn.obsavan.apps.extend.e3.e3v.EvCardView
import cn.obsavan.apps.extend.e3.e3v.EvFrameLayout
import cn.obsavan.apps.extend.e3.e3v.EvRadioButton
import cn.obsavan.apps.extend.e3.e3v.EvRadioGroup
import cn.obsavan.apps.extend.e3.e3v.EvRelativeLayout
import java.io.File
import java.math.BigInteger
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

object EParserUtils {
    /**
     * Starts the script at the address in the first argument, inside a child context of c. Each
     * further argument seeds the child's locals: an EONObject adds all its entries, and a NamedArg
     * adds its value unless it is null. An EONArray must hold only NamedArgs, whose values are
     * stored as text (null becomes an empty string); any other element makes it throw. Other
     * argument types are ignored, and the method answers true once QvUtils.runFile returns.
     */
    fun runScriptFile(c: RunContext, d: RunFunction): Boolean {
        val t = System.currentTimeMillis()

        // The caller's task is closed before the child context is built, whether or not the script
        // address later proves valid.
        c.task.close()

        val adr = d.pars[0].toString()

        val mC = RunContext(c)

        if(d.pars.size > 1) {
            for( i in 1 until d.pars.size) {
                val d1 = d.pars[i]

                when(d1) {
                    is EONObject -> {
                        mC.locals.putAll(d1.datas)
                    }
                    is NamedArg -> {
                        val v = d1.value
                        if(v != null)
                            mC.setLocal(d1.name, v)
                    }
                    is EONArray -> {
                        for(a in d1.datas) {
                            if(a !is NamedArg) throw E3Exception(-1, "地址无效")
                            mC.setLocal(a.name, EONObject.valueToString(a.value?:""))
                        }
                    }
                    else -> {}
                }
            }
        }
        QvUtils.runFile(mC,
            adr
        )

        return true
    }

    /**
     * Resolves one script call. Any exception other than E3Exception shows a toast and is rethrown
     * as an E3Exception saying the function was not found or undefined. So argument mistakes
     * inside a built-in, such as a wrong type or too few arguments, surface with that same
     * message.
     */
    fun gFun(data: RunContext, d: RunFunction): Any {
        try {
            // Named-argument calls are folded into one EONObject: f(a=1, b=2) is retried as
            // f({a:1, b:2}), and any positional arguments mixed in are dropped. The retry has a
            // single EONObject argument, so this branch does not run again.
            if(d.pars.size >=1 && d.pars[0] is NamedArg) {
                //解码变量参数
                val eon = EONObject()
                for(arg in d.pars) {
                    if(arg !is NamedArg)continue
                    eon.put(arg.name, arg.value)
                }
                return gFun(data,
                    RunFunction().apply {
                        name = d.name
                        pars.add(eon)
                    }
                )
            }

            // A user function matches only when both name and argument count match, and the first
            // such entry in data.functions wins. Each declared parameter name is bound to the
            // argument at the same position, and the body runs through createView at the context's
            // x and y. Parameter names that are not Strings raise a cast error, which ends as the
            // not-found message.
            loop@for (h in data.functions) {
                if(h.name!=d.name)continue@loop
                if(h.pars.size!=d.pars.size) continue@loop

                val vars = h.pars.mapIndexed { i, n ->
                    NamedArg(n as String, d.pars[i])
                }
                var x = data.x
                var y = data.y
                return createView(data, x,y,h.body!!,*vars.toTypedArray())
            }

            if(d.pars.size == 0 ) {
                // the activity is only fetched for view types
                val ac by lazy { App.currentActivity()!! }
                when(d.name)
                {
                    "键值对" -> return EONObject();
                    "数组" -> return EONArray();
                    "代码编辑框" -> {
                        return EvCodeEditView(ac)
                    }
                    "列表框" -> {
                        return EvListView(ac)
                    }
                    "RelativeLayout" -> {
                        return EvRelativeLayout(ac);
                    }
                    "编辑框", "EditText" -> {
                        return EvEditView(ac);
                    }
                    "编辑框2" -> {
                        return EvEdit2View(ac)
                    }
                    "图片框" -> {
                        return EvImageView(ac)
                    }
                    "线性面板" -> {
                        return EvLinearLayout(ac);
                    }
                    "滚动面板" -> {
                        return EvScrollView(ac)
                    }
                    "LinearLayout" -> {
                        return EvLinearLayout(ac)
                    }
                    "FrameLayout" -> {
                        return EvFrameLayout(ac)
                    }
                    "ImageView" -> {
                        return EvImageView(ac)
                    }
                    "MaterialButton", "Button", "按钮" -> {
                        return EvButton(ac);
                    }
                    "TextView", "标签", "文本框" -> {
                        return EvTextView(ac)
                    }
                    "CardView" -> {
                        return EvCardView(ac)
                    }
                    "多选框", "MaterialCheckBox", "CheckBox" -> {
                        return EvCheckbox(ac)
                    }
                    "开关" -> {
                        return EvSwitchView(ac)
                    }
                    "RadioButton" -> {
                        return EvRadioButton(ac)
                    }
                    "RadioGroup" -> {
                        return EvRadioGroup(ac)
                    }
                }
            }

            // Built-ins are matched by name regardless of argument count. A branch whose argument
            // check fails falls out of this when and continues with imports, conversions and the
            // fallback below.
            when(d.name)
            {
                "输出变量" -> {
                    var str = data.vars.toString()
                    DiaUtils.showMessage(str)
                    return ""
                }
                "读取视图" -> {
                    try {
                        //0：路径
                        var path = d.pars[0] as? String?:""
                        var tn = "";
                        if(d.pars.size==2){
                            var a1 = d.pars[1] as? String
                            if(a1!=null)
                                tn = a1
                            else
                                throw E3Exception(-1, "无效的功能引用 ${d.name}")
                        }

                        var c = RunContext(data);
                        var path1 = c.resolvePath(path);

                        // An empty resolved path is reported as a missing file. buildView's result
                        // is cast to View, and a non-View result becomes the generic read failure
                        // below.
                        if(path1.isEmpty()) {
                            throw E3Exception(-1, "文件不存在 $path1")
                        }

                        val er = EParser(c)
                        var view = er.buildView(path1) as View

                        if(view is E3V) {
                            view.setAttr("标识", tn);
                        }
                        return view
                    } catch (ex:E3Exception) {
                        throw ex
                    } catch (e:Exception) {
                        e.printStackTrace()
                        throw E3Exception(-1, "读取视图 ${d.pars} 失败");
                    }
                }
                "调试输出" , "输出" -> {
                    var string:String?=""
                    // Arguments are joined with a leading comma that is then cut off: [1, "a"]
                    // gives ",1,a" and then "1,a". With no arguments the text stays empty.
                    d.pars.forEach {
                        string += ","+it
                    }
                    if(string!!.length>0){
                        string = string!!.substring(1);
                    }
                    App.log("调试输出",string!!)
                    // Written to the context logger at level 1, while readSource logs its request
                    // line at level 0.
                    EParser.log(data.logger,1,string!!)
                    return Unit
                }
                "log" -> {
                    // Accepts any arguments and does nothing.
                    return ""
                }
                "打开"-> {
                    return runScriptFile(data, d)
                }
                "读源码"-> {
                    // The parameter returned by getPar must be an EONObject describing the
                    // request. The text returned by readSource becomes the value of the call.
                    if(d.getPar() !is EONObject) {
                        throw E3Exception(-1, "读源码错误${d.getPar()?.javaClass}${d.pars.size}${d.pars}")
                    }

                    var ret = readSource(data,d.getParObject()!!)
                    return ret
                }
                "关闭对话框", "关闭窗口","dismiss" -> {
                    data.task.close()
                    return Unit
                }
                "监听" -> {
                    // Registers the action only for exactly two arguments, a name string and a
                    // RunAction, and renames the action to that string. Any other shape is ignored
                    // silently and still returns Unit.
                    if(d.pars.size == 2) {
                        //0：函数名 1：回调动作
                        if(d.pars[0] is String && d.pars[1] is RunAction) {
                            var act = d.pars[1] as RunAction
                            act.name = d.pars[0].toString()
                            data.addListener(act)
                        }
                    }
                    return Unit
                }
                "thread", "子进程" -> {
                    // The body runs on another thread in a new context with the same x and y, and
                    // its result is discarded. If the first argument is not a RunAction, the call
                    // falls through to the later stages.
                    if(d.pars[0] is RunAction) {
                        App.runThread {
                            val act = d.pars[0] as RunAction
                            val nr = act.body!!
                            EParser(RunContext(data, data.x, data.y), false).runBody(nr)
                        }
                        return Unit
                    }
                }
                "选择对话框", "弹出选择框" -> {
                    //0 选项列表 1 回调动作组
                    if(d.pars.size == 2 && d.pars[0] is EONArray && d.pars[1] is RunAction) {
                        showListDialog(data,d.pars[0] as EONArray, data.x, data.y) {
                            val act = d.pars[1]
                            if(act is RunAction) {
                                val nr = act.body!!
                                val parNames = act.pars

                                val agv = arrayListOf<NamedArg>()

                                // Selected values are bound to the action's declared parameters
                                // when the counts match. With no declared parameters, a single
                                // value is named it and several are named it0, it1 and so on.
                                // showListDialog always passes one value, so an action declaring
                                // two or more parameters reaches the throw below.
                                if(it.size == parNames.size) {
                                    for (i in it.indices) {
                                        agv.add(NamedArg(parNames[i] as String, it[i]))
                                    }
                                } else if(parNames.size == 0) {
                                    if(it.size == 1) {
                                        agv.add(NamedArg("it", it[0]))
                                    } else {
                                        for (i in it.indices) {
                                            agv.add(NamedArg("it$i", it[i]))
                                        }
                                    }
                                } else {
                                    throw E3Exception(-1, "事件回调变量数量与设定接受数量不匹配")
                                }

                                createView(data, data.x, data.y, nr, *agv.toTypedArray())
                            }
                        }
                        return Unit
                    }
                }
                "输入对话框", "弹出输入框" -> {
                    showInputDialog(data, d) {
                        if(d.pars[0] is RunFunction) {
                            gFun(data, d.pars[0] as RunFunction);
                        }
                    }
                    return Unit
                }
                "对话框", "底部对话框" -> {
                    // Accepts two call shapes. (view, width, height) with numeric sizes is packed
                    // into an EONObject under 视图, 宽度 and 高度; a single EONObject is used as the
                    // settings directly. The name is passed on so newDialog can choose the bottom
                    // form, and other shapes fall through.
                    if(d.pars.size == 3) {
                        val view = d.pars[0]
                        val w = d.pars[1]
                        val h = d.pars[2]

                        if(w is Number && h is Number) {
                            //0：视图 1：宽度 2：高度
                            val st = EONObject()
                            st.put("视图", view)
                            st.put("宽度", w)
                            st.put("高度", h)
                            newDialog(data, d.name, st)
                            return ""
                        }
                    }
                    else if(d.getPar() is EONObject) {
                        newDialog(data, d.name, d.getPar() as EONObject)
                        return ""
                    }
                }
                "信息框" -> {
                    // Uses the same comma join as the debug output and shows the result in a
                    // message dialog; the next branch shows it as a toast instead.
                    var str:String?=""
                    d.pars.forEach {
                        str += ","+it
                    }
                    if(str!!.length>0){
                        str = str!!.substring(1);
                    }
                    DiaUtils.showMessage(str!!)
                    return ""
                }
                "提示框", "提示对话框", "输出提示" -> {
                    var str:String?=""
                    d.pars.forEach {
                        str += ","+it
                    }
                    if(str!!.length>0){
                        str = str!!.substring(1);
                    }
                    App.toast(str!!)
                    return ""
                }
                else -> {}
            }

            // An import whose loader yields null does not end the lookup; the name continues to
            // the conversions and the fallback.
            val map = data.imports
            if(map.containsKey(d.name)) {
                val obj = data.loadImport(map[d.name]!!)
                if(obj != null) return obj
            }

            if(d.pars.size == 1) {
                when(d.name) {
                    "到整数" -> {
                        return StringUtils.toInt(d.getPar()!!)
                    }
                    "到小数" -> {
                        return StringUtils.toFloat(d.getPar()!!)
                    }
                    "到文本" -> {
                        var b = d.getPar()
                        // EONArray and EONObject are converted with their own toString, and a null
                        // argument becomes an empty string.
                        if(b is EONArray || b is EONObject) return b.toString()
                        return (d.getPar()?:"").toString()
                    }
                    "到二进制" -> {
                        // Each of these three parses the text in radix 2, 10 or 16 and returns it
                        // in decimal: "101" gives "5" here, and "ff" gives "255" in the radix-16
                        // branch. Digits outside the radix, or a null argument (parsed as an empty
                        // string), throw NumberFormatException and end as the not-found error.
                        return BigInteger((d.getPar()?:"")
                            .toString(), 2)
                            .toString()
                    }
                    "到十进制" -> {
                        return BigInteger((d.getPar()?:"")
                            .toString(), 10)
                            .toString()
                    }
                    "到十六进制" -> {
                        return BigInteger((d.getPar()?:"")
                            .toString(), 16)
                            .toString()
                    }
                }
            } else if(d.pars.size == 2 && d.pars[0] is String && d.name == "写文件") {
                // A ByteArray value is written by QvUtils.writeFile. Any other value is stored as
                // its toString text under the app's data/file directory.
                if(d.pars[1] is ByteArray) {
                    return QvUtils.writeFile(data.appId, d.pars[0] as String, d.pars[1] as ByteArray)
                }
                var p = data.appId
                val key = d.pars[0] as String
                val value = d.pars[1].toString()
                var ret = false;
                val dir = AppData.getExtendPath2(p) + "data/file/"
                // The key must be non-empty and resolve strictly inside that directory, so
                // "a/b.txt" is written while "../x" is refused and false is returned. Missing
                // parent folders of the target are created first.
                if(key.isNotEmpty() && isInsideDir(dir, dir + key)) {
                    val file = File(StringUtils.beforeLast(dir + key, "/"))
                    if(!file.exists()) file.mkdirs() else file.isDirectory
                    ret = FileIOUtils.writeFileFromString(dir + key, value)
                }
                return ret
            }

            // Every name not handled above goes to ERunManager.e3Fun, and its result or exception
            // passes through the same catch.
            return ERunManager.e3Fun.run(data, d)
        } catch (ex:Exception) {
            ex.printStackTrace()
            App.toast("发生错误，请查看LOG")
            when(ex) {
                is E3Exception -> throw ex
                else -> throw E3Exception(-1, "找不到或未定义功能： ${d.name}")
            }
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The added
     * separator keeps sibling names apart: base /d/file does not contain /d/file2/x, and the base
     * itself does not count as inside.
     */
    private fun isInsideDir(dir: String, path: String): Boolean {
        val base = File(dir).canonicalFile
        val target = File(path).canonicalFile
        return target.path.startsWith(base.path + File.separator)
    }

    /**
     * Runs a script body in a fresh child context positioned at x and y and returns the body's
     * result. gFun uses it for user functions and for list-dialog callbacks. Arguments whose value
     * is null are not set as variables.
     */
    fun createView(c: RunContext, x:Float, y:Float, b: ScriptBlock.Body, vararg agv:NamedArg):Any {
        var kr = RunContext(c, x,y)
        val runInsP  = EParser(kr, false)
        agv.forEach {
            if(it.value != null)
                runInsP.context.setVar(it.name, it.value!!)
        }
        return runInsP.runBody(b)
    }

    /**
     * Performs the network request described by p and waits for it. It returns the response text,
     * or an empty string on failure, on a 20-second timeout or on interruption. The description is
     * also stored as the variable m_var_netdata_eon.
     */
    fun readSource(data: RunContext, p:EONObject) : String {
        data.setVar("m_var_netdata_eon", p)
        val dItem = NetItem(p)
        val countDown = CountDownLatch(1)

        // With autoCompleteAddress on, the request's raw url becomes the task content, which later
        // serves as the base for resolving a relative url.
        if(dItem.url != null && data.task.autoCompleteAddress) {
            data.task.content = dItem.url!!
        }

        val ret = Ref.ObjectRef<String>()
        ret.element = ""
        val netCallback = NetResultCallback(ret, countDown)

        // When local PN is an Int, it is clamped to at least 1. It is then temporarily replaced by
        // qishi + dizheng * (PN - 1) for the variable substitution below, and restored afterwards.
        // With qishi 0, dizheng 20 and PN 3, the fields see 40 and PN is back to 3 afterwards; a
        // non-Int PN is left alone.
        val tid = data.locals["PN"]
        var dq = -1;
        if (tid != null && tid is Int) {
            dq = tid
            if (dq < 1) dq = 1
            data.setLocal("PN", (dItem.qishi + dItem.dizheng * (dq - 1)))
        }

        // A string in MMM目标加载地址 replaces the url for this one request and is then removed, so the
        // next call uses its own url again.
        val r = data.locals.get("MMM目标加载地址")

        if (r != null && r is String) {
            dItem.url = r
            data.locals.remove("MMM目标加载地址")
        }
        var u = QvUtils.replaceVars(dItem.url, data)?:""
        // Variables are substituted first, with a null result becoming an empty string, and then
        // the url is made absolute against the task content.
        dItem.url = UrlUtils.absolute(u, data.task.content)
        dItem.post = QvUtils.replaceVars(dItem.post, data)
        dItem.code = QvUtils.replaceVars(dItem.code, data)
        dItem.cookie = QvUtils.replaceVars(dItem.cookie, data)
        dItem.header = QvUtils.replaceVars(dItem.header, data)
        dItem.ua = QvUtils.replaceVars(dItem.ua, data)

        if (dq != -1) {
            data.setLocal("PN", dq)
        }

        var startTime = System.currentTimeMillis()
        var logStr = "取网络资源 ："+dItem.url+" "
        // One short entry goes to the logger now. The detailed lines, each added only when
        // non-empty, go to NetLogCallback together with the start time and netCallback.
        data.logger.add(LogEntry(0, logStr))
        val logStr2 = Ref.ObjectRef<String>()
        logStr2.element = ""
        logStr2.element += "地址:" + dItem.url + "\n"
        if (!dItem.post.isNullOrEmpty())
            logStr2.element += "提交:" + dItem.post + "\n"
        if (!dItem.code.isNullOrEmpty())
            logStr2.element += "POST:" + dItem.code + "\n"
        if (!dItem.cookie.isNullOrEmpty())
            logStr2.element += "COOKIE:" + dItem.cookie + "\n"
        if (!dItem.ua.isNullOrEmpty())
            logStr2.element += "标识头:" + dItem.ua + "\n"
        if (!dItem.header.isNullOrEmpty())
            logStr2.element += "协议头:" + dItem.header + "\n"
        NetUtils.request(dItem.mode, NetUtils.toRequest(dItem),
            NetLogCallback(logStr, startTime, logStr2, data, netCallback));

        // await returns after countDown or after 20 seconds, whichever comes first. After a
        // timeout the method returns what ret holds at that moment, normally the empty string,
        // even if the response arrives later.
        try {
            countDown.await(20, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        return ret.element
    }

    /**
     * Shows st's view as a dialog on the UI thread and returns immediately. Errors are shown in a
     * message dialog instead of being thrown, since the caller has already returned.
     */
    fun newDialog(c: RunContext, name:String, st:EONObject) {
        App.runUi {
            try {
                var v = st.get("视图")?: throw E3Exception(-1, "未定义对话框视图")
                val mCont = EONObject();
                var dialogWidth: Float = -2F
                var dialogHeight: Float = -2F
                // Every key other than 视图, 宽度 and 高度 is copied into mCont, which loadView receives
                // when the view is given as a file.
                st.datas.forEach { k, v ->
                    if(k!="视图"&&k!="宽度"&&k!="高度")
                        mCont.put(k,v)
                }
                // A missing size stays -2, and a positive one is taken as dp and converted to
                // pixels, so 宽度 300 becomes DimenUtils.dpToPx(300f). Zero or negative values are
                // passed on unchanged.
                dialogWidth = st.getFloat("宽度")?:-2F
                if( dialogWidth > 0F )
                    dialogWidth = DimenUtils.dpToPx(dialogWidth)
                dialogHeight = st.getFloat("高度")?:-2F
                if( dialogHeight > 0F )
                    dialogHeight = DimenUtils.dpToPx(dialogHeight)

                // A string view is resolved to a file that must exist, then loaded with the
                // remaining settings. An exception during the existence check counts as missing.
                if(v is String) {
                    var file = c.resolveFile(v)
                    var v2 = false
                    try {
                        v2 = File(file).exists()
                    } catch (ex:Exception) {}
                    if(!v2) throw E3Exception(-1,"找不到视图 " + v)

                    var view2 = QvUtils.loadView(it, file, c, mCont ) ?: throw E3Exception(-1,"找不到视图 " +file)
                    v = view2
                }

                if(v !is View) throw E3Exception(-1,"输入数据无效")

                // MKV views are made read-only, and any size still at -2 is taken from the width
                // and height of their ev.
                if(v is MKV) {
                    v.setEditable(false)
                    if(dialogWidth == -2F)
                        dialogWidth = v.ev.width
                    if(dialogHeight == -2F)
                        dialogHeight = v.ev.height
                }

                var t = c.task;

                // 底部对话框 opens a bottom dialog, and other names open a dialog at the context's x
                // and y. Both receive a callback that attaches the view to the task.
                if(name == "底部对话框") {
                    Widget.showBottomDialog(v as View,false,dialogWidth.toInt(),dialogHeight.toInt(),DialogCallback1(v,t))
                } else {
                    Widget.showUDialog(v as View, c.x, c.y,dialogWidth.toInt(),dialogHeight.toInt(), DialogCallback2(v, t))
                }

            } catch (ex:Exception) {
                ex.printStackTrace()
                DiaUtils.showMessage("打开对话框失败 $ex")
            }
        }
    }

    /**
     * Chooses the input dialog by argument count. One argument is passed as both of the first two
     * texts with an empty third, two and three fill them in order, five open a double input that
     * reports only the first value, and seven report both. Any other count opens nothing, and l is
     * never called.
     */
    fun showInputDialog(c: RunContext, d:RunFunction, l: (List<Any>) -> Unit) {
        val f = d.pars
        if(f.size == 1) {
            DiaUtils.input(d.pars[0].toString(), d.pars[0].toString(), ""){
                l.invoke(listOf(it))
            }

        } else if(f.size == 2) {
            DiaUtils.input(d.pars[0].toString(), d.pars[1].toString(), ""){
                l.invoke(listOf(it));
            }
        }
        else if(f.size == 3) {
            DiaUtils.input(d.pars[0].toString(), d.pars[1].toString(), d.pars[2].toString()) {
                l.invoke(listOf(it));
            }
        }
        else if(f.size == 5) {
            DiaUtils.doubleInput(
                d.pars[0].toString(),
                d.pars[1].toString(),
                null,
                d.pars[2].toString(),
                null,
                d.pars[3].toString(),
                d.pars[4].toString()
            ) { v1:String, v2:String ->
                l.invoke(listOf(v1));
            }
        }
        else if(f.size == 7) {
            DiaUtils.doubleInput(
                d.pars[0].toString(),
                d.pars[1].toString(),
                d.pars[2].toString(),
                d.pars[3].toString(),
                d.pars[4].toString(),
                d.pars[5].toString(),
                d.pars[6].toString()
            ) { v1:String, v2:String ->
                l.invoke(listOf(v1, v2))
            }
        }
    }

    /**
     * Only String entries become menu items; other entries are dropped, so the menu can be shorter
     * than the array. The chosen item is passed to l wrapped in a one-element list.
     */
    fun showListDialog(c: RunContext, arr: EONArray, x:Float, y:Float, l: (List<Any>) -> Unit) {
        val strs = arrayListOf<ListItem>();
        arr.datas.forEach {
            if (it is String) {
                strs.add(ListItem(it))
            }
        }
        DiaUtils.listMenu(x, y ,strs) {
            l(listOf(it))
        }
    }

    /**
     * Hands the response text back to readSource. Success stores the text and releases the latch;
     * failure only releases it, so readSource stops waiting at once and returns the empty string.
     */
    class NetResultCallback(private val ref: Ref.ObjectRef<String>,private val cdn: CountDownLatch): NetCallback {
        override fun onFailure(errmsg: String) {
            cdn.countDown()
        }

        override fun onSuccess(code: String, time: Long, info: Response?) {
            ref.element = code
            cdn.countDown()
        }
    }

    // 加运算，减运算，乘运算，除运算，模运算
    fun calcOperator(target: Number, s: String, v:Number ):Number {

        // An operator other than + - * / % returns target unchanged. The arithmetic itself comes
        // from the numbers extension functions.
        return when (s){
            "+" -> {
                target.plus(v)
            }
            "-" -> {
                target.minus(v)
            }
            "*" -> {
                target.times(v)
            }
            "/" -> {
                target.div(v)
            }
            "%" -> {
                target.rem(v)
            }
            else -> {
                target
            }
        }
    }

    /**
     * The list argument is ignored. An E3V view gets the task as its 任务 attribute, and the view
     * becomes the task's root; DialogCallback2 does the same for the non-bottom dialog.
     */
    private class DialogCallback1 (private val view: View, private val task: ERunManager.ETaskData) : (List<Any>) -> Unit {
        override fun invoke(it: List<Any>) {
            if(view is E3V) view.setAttr("任务", task)
            task.root = view
        }
    }

    private class DialogCallback2 (private val view: View, private val task: ERunManager.ETaskData) : (List<Any>) -> Unit {
        override fun invoke(it: List<Any>) {
            if(view is E3V) view.setAttr("任务", task)
            task.root = view
        }
    }
}
