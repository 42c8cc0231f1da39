/*
 * Interprets script calls for an extension runtime. dispatch resolves a ScriptCall in a fixed
 * order: it packs named arguments, then matches script-defined functions by name and arity, then
 * handles zero-argument view and container constructors and the built-in dialog, output, file and
 * conversion names, then header aliases, and finally hands the call to ERunManager.e3Fun.
 * runWithParams runs a parsed statement block in a child LocalScope with bound parameters;
 * function matching and dialog callbacks both use it. fetchNetResource builds a request from an
 * EONObject, fills in scope variables, and blocks the caller on a latch until the network callback
 * fires. The dialog helpers pass user choices back to scripts through callbacks.
 */
package cn.obsavan.apps.extend.e3.run

import android.view.View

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
import cn.obsavan.utils.StringUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UrlUtils

import com.blankj.utilcode.util.FileIOUtils

import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref

import okhttp3.Response

import app.eex.value.NamedValue
import app.parse.E3Parser
import cn.obsavan.apps.extend.script.app.EvalVisitor
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.extend.script.app.ScriptCall
import cn.obsavan.apps.extend.script.app.ScriptFunction
import cn.obsavan.apps.extend.e3.e3v.EvCardView
import cn.obsavan.apps.extend.e3.e3v.EvFrameLayout
import cn.obsavan.apps.extend.e3.e3v.EvRadioButton
import cn.obsavan.apps.extend.e3.e3v.EvRadioGroup
import cn.obsavan.apps.extend.e3.e3v.EvRelativeLayout

/**
 * Holds no fields of its own; all state it reads or changes lives in the LocalScope passed in and
 * that scope's task data.
 */
object EPaserUtils {

    /**
     * Dismisses the task's dialogs, builds a scope from the arguments after the name, and opens
     * funName with QvUtils.open. It returns true whenever it does not throw. args[0] must exist,
     * otherwise indexing throws.
     */
    fun runFunction(c: LocalScope, f: ScriptCall): Boolean {

        // This runs before any argument is checked, so dialogs are closed even when a bad EONArray
        // element later aborts the call.
        ERunManager.ETaskData.dismissDialogs(c.getTaskData(), null, 0)

        val funName = f.args[0].toString()

        // Variables are set on this new scope built from c, not on c itself, and that scope is
        // what QvUtils.open receives.
        val con = LocalScope(c)
        if (f.args.size > 1) {
            // Arguments after the name become variables. EONObject entries are merged in, and a
            // NamedValue is set only when its value is non-null. EONArray elements must all be
            // NamedValue, with null values stored as "". Any other element aborts with an error.
            for (i in 1 until f.args.size) {
                val arg = f.args[i]
                if (arg is EONObject) {
                    // putAll lets a later EONObject argument overwrite an earlier one's value for
                    // the same key.
                    con.variables.putAll(arg.datas)
                }
                else if (arg is NamedValue) {
                    val b = arg.value
                    if (b != null) {
                        con.setVariable(arg.name, b)
                    }
                }
                else if (arg is EONArray) {
                    for (namedParam in arg.datas) {
                        if (namedParam is NamedValue) {
                            con.setVariable(namedParam.name, EONObject.valueToString(namedParam.value ?: ""))
                        }
                        else {
                            throw E3Exception(-1, "地址无效")
                        }
                    }
                }
            }
        }

        QvUtils.open(con, funName)
        return true
    }

    /**
     * Resolution order matters: a script function with the same name and arity shadows every
     * built-in below it, and built-ins shadow header aliases and e3Fun. A non-null value returned
     * from any stage ends the search.
     */
    fun dispatch(
        data: LocalScope,
        f: ScriptCall
    ): Any?
    {
        try {

            // Named arguments are packed into a single EONObject argument
            val params = f.args
            // The rebuilt call carries one EONObject argument rather than a NamedValue, so the
            // recursive dispatch does not re-enter this branch.
            if (params.size >= 1 && params[0] is NamedValue) {
                // Only NamedValue arguments are copied, so for f(a=1, 2, b=3) the object is {a:1,
                // b:3} and the positional 2 is dropped.
                val obj = EONObject()
                for (arg in f.args) {
                    if (arg is NamedValue)
                        obj.put(arg.name, arg.value)
                }
                val d = ScriptCall()
                d.name = f.name
                d.args.add(obj)

                return this.dispatch(data, d)
            }

            // Script-defined functions with the same name and arity
            for (h in data.getFunctions()) {
                // The first function with a matching name and parameter count wins. For params (x,
                // y) and args (5, "s"), x binds to 5 and y to "s" by position. A null block throws
                // an NPE, which the catch below turns into the not-found error.
                if (h.name == f.name && h.params.size == f.args.size) {
                    val namedParams = ArrayList<NamedValue>()
                    for (i in h.params.indices) {
                        val s = h.params[i]
                        val o = f.args[i]
                        namedParams.add(NamedValue(s, o))
                    }
                    return runWithParams(
                        data,
                        data.posX,
                        data.posY,
                        h.block!!,
                        *namedParams.toTypedArray()
                    )
                }
            }

            // The run block lets a when branch that does not return fall through to the later
            // stages instead of ending the method.
            run {
                // Constructors apply only with zero arguments, so "Button" called with an argument
                // skips this table and continues to the later stages. App.activity()!! throws when
                // no activity is available.
                if (f.args.size == 0) {
                    when (f.name) {
                        "编辑框", "EditText" -> return EvEditView(App.activity()!!)
                        "多选框", "MaterialCheckBox", "CheckBox" -> return EvCheckbox(App.activity()!!)
                        "开关" -> return EvSwitchView(App.activity()!!)
                        "编辑框2" -> return EvEdit2View(App.activity()!!)
                        "按钮", "MaterialButton", "Button" -> return EvButton(App.activity()!!)
                        "滚动面板" -> return EvScrollView(App.activity()!!)
                        "线性面板", "LinearLayout" -> return EvLinearLayout(App.activity()!!)
                        "文本框", "TextView", "标签" -> return EvTextView(App.activity()!!)
                        "代码编辑框" -> return EvCodeEditView(App.activity()!!)
                        "列表框" -> return EvListView(App.activity()!!)
                        "图片框", "ImageView" -> return EvImageView(App.activity()!!)
                        "数组" -> return EONArray()
                        "键对值" -> return EONObject()
                        "FrameLayout" -> return EvFrameLayout(App.activity()!!)
                        "CardView" -> return EvCardView(App.activity()!!)
                        "RadioButton" -> return EvRadioButton(App.activity()!!)
                        "RadioGroup" -> return EvRadioGroup(App.activity()!!)
                        "RelativeLayout" -> return EvRelativeLayout(App.activity()!!)
                    }
                }

                when (f.name) {
                    "提示对话框", "提示框", "输出提示" -> {
                        // Each argument gets a leading comma and the first comma is then cut, so
                        // args ("a", 2) give "a,2". No arguments give "".
                        var msg = ""
                        for (arg in f.args) {
                            msg += "," + arg
                        }
                        if (msg.length > 0) {
                            msg = msg.substring(1)
                        }
                        App.toast(msg)
                        return ""
                    }
                    "输出", "调试输出" -> {
                        var namelist = ""
                        for (arg in f.args) {
                            namelist += "," + arg
                        }
                        if (namelist.length > 0) {
                            namelist = namelist.substring(1)
                        }
                        App.log("调试输出", namelist)
                        // Output goes both to the app log and to the scope's listener at level 1.
                        // This branch returns Unit, while the toast and text branches return "".
                        data.getListener().logAt(1, namelist)

                        return Unit
                    }
                    "信息框" -> {
                        var msg = ""
                        for (arg in f.args) {
                            msg += "," + arg
                        }
                        if (msg.length > 0) {
                            msg = msg.substring(1)
                        }
                        DiaUtils.showText(msg)
                        return ""
                    }
                    "关闭对话框","关闭窗口", "dismiss" -> {
                        ERunManager.ETaskData.dismissDialogs(data.getTaskData(), null, 0)
                        return Unit
                    }
                    "thread", "子进程" -> {
                        // Without a ScriptFunction as the first argument this branch falls through
                        // to the aliases and e3Fun. With no arguments at all, args[0] throws. posX
                        // and posY are read inside the thread when it runs, not at dispatch time.
                        if (f.args[0] is ScriptFunction) {
                            App.runThread {
                                val x = data.posX
                                val y = data.posY
                                val body = (f.args[0] as ScriptFunction).block!!
                                EvalVisitor(LocalScope(data, x, y), false).runContext(body)
                            }
                            return Unit
                        }
                    }
                    "打开" -> {
                        // The result of runFunction is ignored; this branch answers true whenever
                        // runFunction does not throw.
                        runFunction(data, f)
                        return true
                    }
                    "监听" -> {
                        // The passed ScriptFunction object itself is renamed before registration.
                        // Calls with any other argument shape are silently accepted and return
                        // Unit.
                        if (f.args.size == 2 && f.args[0] is String && f.args[1] is ScriptFunction) {
                            val h = f.args[1] as ScriptFunction
                            h.name = f.args[0].toString()
                            data.registerFunction(h)
                        }
                        return Unit
                    }
                    "输入对话框","弹出输入框" -> {
                        // The callback ignores the list it receives and dispatches the first
                        // argument again only when that argument is a ScriptCall. The same
                        // argument also supplies the dialog text through toString.
                        showInputDialog(data, f) {
                            if (f.args[0] is ScriptCall) {
                                dispatch(data, f.args[0] as ScriptCall)
                            }
                        }
                        return Unit
                    }
                    "选择对话框","弹出选择框" -> {
                        // Any other shape, such as a missing callback, skips this branch and
                        // continues to the later stages.
                        if (f.args.size == 2 && f.args[0] is EONArray && f.args[1] is ScriptFunction) {
                            showListDialog(
                                data,
                                f.args[0] as EONArray,
                                data.posX,
                                data.posY
                            ) {
                                val h = f.args[1]
                                if (h is ScriptFunction) {
                                    val ctx = data
                                    val x = ctx.posX
                                    val y = ctx.posY
                                    val body = h.block!!
                                    val parNames = h.params
                                    val params = ArrayList<NamedValue>()
                                    // Binding rules: if the callback declares as many parameters
                                    // as there are values, they bind by position. If it declares
                                    // none, a single value binds as "it" and several bind as it0,
                                    // it1 and so on. Any other count throws. showListDialog always
                                    // delivers one value, so a parameterless callback sees "it".
                                    if (it.size == parNames.size) {
                                        for (i in it.indices) {
                                            params.add(NamedValue(parNames[i] as String, it[i]))
                                        }
                                    } else if (parNames.size == 0) {
                                        if (it.size == 1) {
                                            params.add(NamedValue("it", it[0]))
                                        } else {
                                            for (i in it.indices) {
                                                params.add(NamedValue("it" + i, it[i]))
                                            }
                                        }
                                    } else {
                                        // This runs inside the dialog callback after dispatch has
                                        // returned, so dispatch's catch does not handle it.
                                        throw E3Exception(-1, "事件回调变量数量与设定接受数量不匹配")
                                    }
                                    runWithParams(
                                        data, x, y, body, *params.toTypedArray()
                                    )
                                }
                            }

                            return Unit
                        }
                    }
                    "对话框", "底部对话框" -> {
                        // Three arguments are read as view, width and height and repacked into the
                        // same keys the single-object form uses. If width or height is not a
                        // Number, the call falls through to the later stages.
                        if (f.args.size == 3) {
                            val view = f.args[0]
                            val width = f.args[1]
                            val height = f.args[2]
                            if (width is Number && height is Number) {
                                val obj = EONObject()
                                obj.put("视图", view)
                                obj.put("宽度", width)
                                obj.put("高度", height)
                                newDialog(data, f.name, obj)
                                return ""
                            }
                        }
                        else {
                            if (f.getSingleArg() is EONObject) {
                                newDialog(data, f.name, f.getSingleArg() as EONObject)
                                return ""
                            }
                        }
                    }
                    "读源码" -> {
                        // Only a single EONObject argument is accepted. Anything else throws with
                        // the argument's class, count and list in the message.
                        if (f.getSingleArg() !is EONObject) {
                            throw E3Exception(-1, "读源码错误" + f.getSingleArg()?.javaClass + f.args.size + f.args)
                        }
                        return fetchNetResource(data, (f.getEonObj()!!))
                    }
                    "读取视图" -> {
                        try {
                            // A non-String first argument becomes "" and goes through path
                            // resolution. An empty resolved path is rejected below.
                            val any = f.args[0]
                            val dz = if (any is String) any else ""
                            var biaoshi = ""
                            if (f.args.size == 2) {
                                val tag = f.args[1]
                                if (tag is String) {
                                    biaoshi = tag
                                }
                                else {
                                    throw E3Exception(-1, "无效的功能引用 " + f.name)
                                }
                            }

                            val con = LocalScope(data)
                            val path = con.resolvePath(dz)
                            if (path.isEmpty()) {
                                throw E3Exception(-1, "文件不存在 " + dz)
                            }
                            // The as View cast throws ClassCastException for other results, and
                            // the generic catch turns that into the read failure message.
                            val view = EvalVisitor(con).loadViewFromString(con.readFile(path)) as View
                            if (view is E3V) {
                                // The tag is "" when only one argument was given.
                                view.set2("标识", biaoshi)
                            }
                            return view
                        }
                        catch (e2: E3Exception) {
                            // E3Exceptions pass through unchanged; any other failure is logged and
                            // replaced by a message listing the arguments.
                            throw e2
                        }
                        catch (e: Exception) {
                            e.printStackTrace()
                            throw E3Exception(
                                -1,
                                "读取视图 " + f.args + " 失败"
                            )
                        }
                    }
                    "输出变量" -> {
                        DiaUtils.showText(data.variables.toString())
                        return ""
                    }
                    "log" -> {
                        return ""
                    }
                }


                // Header aliases are tried only after every built-in name. A null script result
                // falls through to the arity-specific conversions.
                val aliases = data.getHeaders()
                if (aliases.containsKey(f.name)) {
                    val target = aliases[f.name]!!
                    val byName = data.runScript(target)
                    if (byName != null) {
                        return byName
                    }
                }

                when (f.args.size) {
                    1 -> {
                        when (f.name) {
                            "到整数" -> {
                                val v = f.getSingleArg()
                                // A null argument makes the !! throw, which the outer catch
                                // reports as the not-found error.
                                return StringUtils.toInt(v!!)
                            }
                            "到小数" -> {
                                val v = f.getSingleArg()
                                return StringUtils.toFloat(v!!)
                            }
                            "到文本" -> {
                                val v = f.getSingleArg()
                                if (v is EONArray) {
                                    return v.toString()
                                }
                                else if (v is EONObject) {
                                    return v.toString()
                                }
                                return v?.toString() ?: ""
                            }
                            "到二进制" -> {
                                // Parses the argument as a base-2 number and returns decimal text:
                                // "1010" gives "10". Invalid digits throw NumberFormatException,
                                // which the outer catch wraps.
                                return (f.getSingleArg() ?: "").toString().toBigInteger(2).toString()
                            }
                            "到十进制" -> {
                                // Parses as base 10, so "007" gives "7" and the result is
                                // normalised decimal text.
                                return (f.getSingleArg() ?: "").toString().toBigInteger(10).toString()
                            }
                            "到十六进制" -> {
                                // Parses as base 16, so "ff" gives "255", again returned as
                                // decimal text.
                                return (f.getSingleArg() ?: "").toString().toBigInteger(16).toString()
                            }
                        }
                    }
                    2 -> {
                        when(f.name) {
                            "写文件" -> {
                                // A ByteArray payload is written through QvUtils.writeFile. Any
                                // other value is written as its toString text below.
                                if (f.args[0] is String) {
                                    if (f.args[1] is ByteArray) {
                                        return QvUtils.writeFile(data.getTaskData().appId, f.args[0] as String, (f.args[1] as ByteArray))
                                    }
                                    val id = data.getTaskData().appId
                                    val key = f.args[0] as String
                                    val value = f.args[1].toString()
                                    // An empty file name writes nothing and returns false.
                                    if (key.isEmpty()) {
                                        return false
                                    }
                                    // Text files live under the extension's data/file/ directory
                                    val dir = AppData.getExtendPath2(id) + "data/file/"
                                    // Both paths are made canonical, so a key such as "../x.txt"
                                    // resolves outside the base directory and returns false, while
                                    // "notes/a.txt" passes. A key that resolves to the directory
                                    // itself also fails, because the check requires a trailing
                                    // separator.
                                    val baseDir = File(dir).canonicalFile
                                    val target = File(dir + key).canonicalFile
                                    if (!target.path.startsWith(baseDir.path + File.separator)) {
                                        return false
                                    }
                                    // The parent directory is everything before the last "/", so
                                    // key "notes/a.txt" creates dir + "notes" first when it is
                                    // missing.
                                    val file = File(StringUtils.beforeLast(dir + key, "/"))
                                    if (!file.exists()) {
                                        file.mkdirs()
                                    } else {
                                        file.isDirectory
                                    }
                                    // Returns the boolean from FileIOUtils, so a failed write is
                                    // reported as false rather than thrown.
                                    return FileIOUtils.writeFileFromString(dir + key, value)
                                }
                            }
                        }
                    }
                }

            }

            // Reached when no earlier stage returned, including a built-in name whose argument
            // checks did not match.
            return ERunManager.e3Fun.run(data, f)
        } catch (e:Exception) {
            // Every failure is logged and toasted here. E3Exceptions keep their message, while any
            // other exception is replaced by the not-found message naming f.name.
            App.log("e", e.javaClass, e.toString())
            e.printStackTrace()
            App.toast("发生错误，请查看LOG")
            if (e is E3Exception) {
                throw e
            }
            throw E3Exception(-1, "找不到或未定义功能： " + f.name)
        }

    }

    /**
     * Runs fx in a new scope positioned at x, y and returns the block's result.
     */
    fun runWithParams(
        c: LocalScope,
        x: Float,
        y: Float,
        fx: E3Parser.StatContext,
        vararg params: NamedValue
    ): Any? {

        val con = LocalScope(c, x, y)

        val interpreter = EvalVisitor(con, false)
        for (p in params) {
            // A parameter whose value is null is not set in the interpreter at all.
            p.value?.let { interpreter.setVar(p.name, it) }
        }

        return interpreter.runContext(fx)
    }

    fun fetchNetResource(
        c: LocalScope,
        obj: EONObject
    ): String {
        // The raw request object is stored in the caller's scope before anything else, even if the
        // request later fails.
        c.setVariable("m_var_netdata_eon", obj)
        val item = NetItem(obj.toString())

        val latch = CountDownLatch(1)
        // baseUrl is taken from the NetItem's own url before variable substitution and before the
        // one-shot override below.
        if (item.url != null && c.getTaskData().autoCompleteAddress) {
            val taskData = c.getTaskData()
            taskData.baseUrl = item.url!!
        }

        var result = ""
        var failure: String? = null

        val cb = object : NetCallback {
            override fun onFailure(errmsg: String) {
                failure = errmsg
                latch.countDown()
            }

            override fun onSuccess(code: String, l: Long, resp: Response?) {
                result = code
                latch.countDown()
            }

        }


        // PN paging: an Int PN is clamped to at least 1, then replaced during substitution by
        // qishi + dizheng * (PN - 1). With qishi 0, dizheng 20 and PN 3, the URL sees 40, and PN
        // is restored to 3 afterwards. A non-Int PN is left unchanged.
        var PN = -1
        val pn = c.variables["PN"]
        if (pn is Int) {
            PN = pn
            if (PN < 1) PN = 1
            c.setVariable("PN", item.qishi + item.dizheng * (PN - 1))
        }

        // This variable overrides the URL for one request only; it is removed at once, so the next
        // call uses the NetItem's url again.
        val ff = c.variables["MMM目标加载地址"]
        if (ff is String) {
            item.url = ff
            c.variables.remove("MMM目标加载地址")
        }

        item.apply {
            // A null substituted URL becomes "" before it is joined with baseUrl.
            url = UrlUtils.join(QvUtils.parseVars(url, c) ?: "", c.getTaskData().baseUrl)
            post = QvUtils.parseVars(post, c)
            code = QvUtils.parseVars(code, c)
            cookie = QvUtils.parseVars(cookie, c)
            header = QvUtils.parseVars(header, c)
            ua = QvUtils.parseVars(ua, c)
        }

        if (PN != -1) {
            c.setVariable("PN", PN)
        }

        val startTime = System.currentTimeMillis()
        val hid = "取网络资源 ：${item.url} "
        // The debug text records the URL and only the non-empty request fields, and it is handed
        // to NetLogCallback together with the start time.
        val debugData = Ref.ObjectRef<String>()
        debugData.element = ""
        c.getListener().logAt(0, hid)
        debugData.element += "地址:" + item.url + "\n"
        if (!item.post.isNullOrEmpty()) debugData.element += "提交:" + item.post + "\n"
        if (!item.code.isNullOrEmpty()) debugData.element += "POST:" + item.code + "\n"
        if (!item.cookie.isNullOrEmpty()) debugData.element += "COOKIE:" + item.cookie + "\n"
        if (!item.ua.isNullOrEmpty()) debugData.element += "标识头:" + item.ua + "\n"
        if (!item.header.isNullOrEmpty()) debugData.element += "协议头:" + item.header + "\n"
        // NetLogCallback wraps cb, and cb counts the latch down on either success or failure.
        NetUtils.request(
            item.mode,
            NetUtils.toRequest(item),
            NetLogCallback(hid, startTime, debugData, c, cb)
        )

        // Waits at most 20 seconds for the response
        try {
            // await returns false on timeout and that result is ignored, so a timeout or
            // interruption leaves result as "" with no failure and the method returns "".
            latch.await(20L, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        // Network failures use code -2; the other errors raised in this object use -1.
        failure?.let { throw E3Exception(-2, it) }
        return result
    }

    /**
     * Builds and shows a dialog inside App.withActivity. Any exception inside the block is shown
     * as a text dialog rather than thrown to the caller.
     */
    fun newDialog(
        c: LocalScope,
        name: String,
        obj: EONObject
    ) {
        App.withActivity {
            try {
                var view = obj.get("视图")
                if (view == null)  throw E3Exception(-1, "未定义对话框视图")

                // Positive sizes are treated as dp and converted to px, so 300 becomes dp2px(300).
                // Zero or negative values pass through unchanged, and a missing value becomes -2.
                var width = obj.getFloat("宽度") ?: -2f
                if (width > 0) width = DimenUtils.dp2px(width)
                var height = obj.getFloat("高度") ?: -2f
                if (height > 0) height = DimenUtils.dp2px(height)

                // Every key except the three layout keys goes into the model passed to the loaded
                // view file.
                val model = EONObject()
                for (item in obj.datas) {
                    when(item.key) {
                        "宽度" ,"高度" ,"视图" -> {

                        }
                        else -> {
                            model.put(item.key, item.value)
                        }
                    }
                }

                // A String view is resolved as a path, must exist as a file, and is then loaded
                // with the activity, the scope and the model.
                if (view is String) {
                    val dz = c.resolvePath(view)
                    var ext = false
                    try {
                        ext = File(dz).exists()
                    } catch (e: Exception) {
                    }
                    if (!ext) {
                        throw E3Exception(-1, "找不到视图 " + view)
                    }
                    view = QvUtils.loadView(it, dz, c, model)
                    if (view == null) {
                        throw E3Exception(-1, "找不到视图 " + dz)
                    }
                }



                if (view !is View) {
                    throw E3Exception(-1, "输入数据无效")
                }

                // For an MKV, a size left at exactly -2 is replaced by the inner ev's current
                // width or height.
                if (view is MKV) {
                    view.setEditer2Sel(false)
                    if (width == -2f) width = view.ev.width.toFloat()
                    if (height == -2f) height = view.ev.height.toFloat()
                }

                val taskData = c.getTaskData()
                // Sizes are truncated to Int, and the position comes from the scope.
                taskData.createDialog(view, name, c.posX, c.posY, width.toInt(), height.toInt())

            } catch (e: Exception) {
                e.printStackTrace()
                DiaUtils.showText("打开对话框失败 " + e)
            }
        }
    }

    /**
     * Only String entries become items, so ["a", 1, "b"] shows a and b. The chosen value reaches b
     * as a one-element list.
     */
    fun showListDialog(c: LocalScope, arr: EONArray, x: Float, y: Float, b: (List<Any>) -> Unit) {
        val list = ArrayList<ListItem>()
        for (o in arr.datas) {
            if (o is String) {
                val item = ListItem(o)
                list.add(item)
            }
        }

        DiaUtils.showSingleChoice(x, y, list) {
            b(listOf(it))
        }
    }

    /**
     * The argument count selects the dialog form. One argument is passed as both of the first two
     * texts with "" third. Five arguments pass nulls in two places and report only the selection.
     * Seven report selection and input. Any other count shows nothing and never calls b.
     */
    fun showInputDialog(c: LocalScope, f: ScriptCall, b: (List<Any>) -> Unit) {
        when (f.args.size) {
            1 -> {

                val str = f.args[0].toString()
                DiaUtils.input(str,str,"") {
                    b(listOf(it))
                }
                return
            }
            2 -> {
                DiaUtils.input(f.args[0].toString(), f.args[1].toString(),"") {
                    b(listOf(it))
                }
                return
            }
            3 -> {
                DiaUtils.input(f.args[0].toString(), f.args[1].toString(), f.args[2].toString()) {
                    b(listOf(it))
                }
                return
            }
            5 -> {
                DiaUtils.inputSelect(f.args[0].toString(), f.args[1].toString(), null, f.args[2].toString(), null
                    ,f.args[3].toString(), f.args[4].toString()) { selectText, inputText ->
                    b(listOf(selectText))
                }
                return
            }
            7 -> {
                DiaUtils.inputSelect(f.args[0].toString(), f.args[1].toString(), f.args[2].toString(), f.args[3].toString(), f.args[4].toString(), f.args[5].toString(), f.args[6].toString()) { selectText, inputText ->
                    b(listOf(selectText, inputText))
                }
                return
            }
        }
        return
    }

    /**
     * The five operators always compute in Double, so 7 / 2 gives 3.5, 7 % 2 gives 1.0, and a
     * nonzero value divided by 0 gives Infinity. Any other operator, such as "^", returns target
     * unchanged with its original type.
     */
    fun calculate(target: Number, methodName: String, v: Number): Number {
        return when(methodName) {
            "+" -> {
                target.toDouble() + v.toDouble()
            }
            "-" -> {
                target.toDouble() - v.toDouble()
            }
            "*" -> {
                target.toDouble() * v.toDouble()
            }
            "/" -> {
                target.toDouble() / v.toDouble()
            }
            "%" -> {
                target.toDouble() % v.toDouble()
            }
            else -> {
                target
            }
        }
    }
}
