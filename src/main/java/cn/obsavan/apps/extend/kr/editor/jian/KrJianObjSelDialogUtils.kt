/*
 * Shows a popup picker that lets the user build one editor object by drilling from a class's
 * members into the members of their types. show() opens a Frame in a dialog, wires its listener to
 * the caller's callback and to dismissing the dialog, then calls def() to seed the root row and,
 * when given an object, showObj() to replay it. Frame keeps a breadcrumb list (listCur, whose item
 * 0 is always the root row) and a candidate list (listTag). Picking a candidate appends it to the
 * breadcrumb, and sel() then refills the candidates from the resolved type or opens an inline
 * editor. goBack() turns the last breadcrumb entry into the applied object.
 */
package cn.obsavan.apps.extend.kr.editor.jian

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.jian.jianview.JianView
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianCardDataView
import cn.nr19.jian.utils.OItem
import cn.obsavan.apps.sql.E3FunSql
import cn.obsavan.apps.utils.ColorRes
import cn.obsavan.apps.utils.EditUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.ivue.listview.TagListView
import cn.obsavan.utils.DimenUtils
import com.blankj.utilcode.util.GsonUtils
import com.tugoubutu.liulanqi.R
import org.litepal.LitePal
import cn.obsavan.apps.extend.mk.ClassAttr
import cn.obsavan.apps.extend.e3.eobj.JianFunData
import cn.obsavan.apps.extend.e3.eobj.JianRefData
import cn.obsavan.apps.extend.e3.eobj.AssignObj
import cn.obsavan.apps.extend.e3.eobj.ChainObj
import cn.obsavan.apps.extend.e3.eobj.ChildFunObj
import cn.obsavan.apps.extend.e3.eobj.CommentObj
import cn.obsavan.apps.extend.e3.eobj.DataType
import cn.obsavan.apps.extend.e3.eobj.EObj
import cn.obsavan.apps.extend.e3.eobj.EventObj
import cn.obsavan.apps.extend.e3.eobj.FunCallObj
import cn.obsavan.apps.extend.e3.eobj.FunDefObj
import cn.obsavan.apps.extend.e3.eobj.IfObj
import cn.obsavan.apps.extend.e3.eobj.JianCardObj
import cn.obsavan.apps.extend.e3.eobj.JianPathObj
import cn.obsavan.apps.extend.e3.eobj.JudgeObj
import cn.obsavan.apps.extend.e3.eobj.KeyObj
import cn.obsavan.apps.extend.e3.eobj.LayoutObj
import cn.obsavan.apps.extend.e3.eobj.LineObj
import cn.obsavan.apps.extend.e3.eobj.LoopObj
import cn.obsavan.apps.extend.e3.eobj.ParamObj
import cn.obsavan.apps.extend.e3.eobj.RefObj
import cn.obsavan.apps.extend.e3.eobj.ReturnObj
import cn.obsavan.apps.extend.e3.eobj.ScriptObj
import cn.obsavan.apps.extend.e3.eobj.SymbolObj
import cn.obsavan.apps.extend.e3.eobj.VarObj
import cn.obsavan.apps.extend.e3.eobj.ExecResult
import cn.obsavan.apps.extend.e3.eobj.NumberObj
import cn.obsavan.apps.extend.e3.eobj.TextObj
import z1.EObjParser
import java.lang.reflect.Type

/**
 * Holds the context, popup width and editor context shared by every dialog opened through show().
 */
class KrJianObjSelDialogUtils(
    @JvmField val context: Context,
    @JvmField val width: Int,
    @JvmField val jianContext: JianContext
) {
    /**
     * Opens the picker at (x, y); callback receives the built object and, for function calls, the
     * definition it was matched against. type is stored as the frame's contentType and chooses
     * which candidates fillList offers; 3, 4 and 5 also add a title suffix.
     */
    fun show(
        x: Float,
        y: Float,
        obj: EObj?,
        cData: ClassAttr,
        type: Int,
        callback: (EObj, EObj?) -> Unit
    ) {
        // Moves the popup up by 50dp once the touch is more than 60dp from the top. With a density
        // where dp2px(60)=180 and dp2px(50)=150, y=400 gives top=250 while y=100 stays at 100.
        val top = if (y > DimenUtils.dp2px(60)) y - DimenUtils.dp2px(50) else y
        val frame = Frame(context)
        // The listener is assigned before def(), because createListItem and resolveRef read the
        // listener's jianContext while the first list is filled.
        Widget.showUDialog(frame, x, top, Widget.resolveSize(width, -7), -2) { pop ->
            frame.listener = object : Frame.FrameListener {
                override val jianContext: JianContext
                    get() = this@KrJianObjSelDialogUtils.jianContext

                override fun onApply(obj: EObj, oldObj: EObj?) {
                    callback(obj, oldObj)
                }

                override fun complete() {
                    pop.dismiss()
                }
            }
            // def() must run before showObj(), since showObj reads nJianData, which def() sets.
            frame.def(cData, type)
            if (obj != null) frame.showObj(obj)
        }
    }

    /**
     * Picker view inflated from one layout: a title, a breadcrumb list, a candidate list, a
     * no-data label, a panel for inline editors, and confirm, cancel and continue buttons.
     */
    class Frame(context: Context) : FrameLayout(context) {
        var ttName: TextView
        var listCur: ListView
        var listTag: TagListView
        var ttNoData: TextView
        var framePar: FrameLayout
        var btnParContinue: TextView
        var btnOn: TextView

        /**
         * Connects the picker to its host: jianContext supplies the refs and the environment used
         * to resolve them, onApply receives each built object, and complete closes the picker.
         */
        interface FrameListener {
            val jianContext: JianContext
            fun onApply(obj: EObj, oldObj: EObj?)
            fun complete()
        }

        /**
         * Must be set before any list fill meets a RefObj, since several lookups use listener!!.
         */
        var listener: FrameListener? = null

        /**
         * Chooses which candidates fillList offers: 0–2 list statement keys, members and refs; 3
         * lists variables and functions whose return type resolves; 4 lists functions and
         * variables whose type resolves; 5 lists events; 6 lists refs usable as types.
         */
        var contentType = DEFAULT_CONTENT_TYPE

        /**
         * Set by an inline editor to take over the confirm button; every sel() and def() clears
         * it, so a stale editor's handler cannot fire after the view moves on.
         */
        var onClickEnterRunning: (() -> Boolean)? = null

        /**
         * Class data passed to def(); showObj and the parameter panel in sel() read it, so both
         * need def() first.
         */
        var nJianData: ClassAttr? = null

        init {
            View.inflate(context, R.layout.kr_jian_dialog_sel_var, this)

            ttName = findViewById(R.id.ttName)

            listCur = findViewById(R.id.listCur)
            listTag = findViewById(R.id.listTag)
            ttNoData = findViewById(R.id.ttNoData)

            framePar = findViewById(R.id.framePar)

            btnParContinue = findViewById(R.id.btnContinue)

            btnOn = findViewById(R.id.btnOn)

            listCur.initLayout(R.layout.kr_jian_tag_item_cur, 1, true)
            listTag.initLayout(R.layout.kr_jian_tag_item)

            btnParContinue.visibility = View.GONE
            ttNoData.visibility = View.GONE
            framePar.visibility = View.GONE

            // Tapping a breadcrumb entry re-runs sel on it, refilling the candidates from that
            // level; later entries stay in the list.
            listCur.nAdapter?.i = { _, _, position -> sel(position) }
            // Candidate taps go through selectItem, which appends the row to the breadcrumb.
            listTag.setOnItemClickListener { item -> selectItem(item as ListItem) }

            findViewById<View>(R.id.btnOn).setOnClickListener {
                // An open editor handles confirm itself. Otherwise goBack applies the last
                // breadcrumb entry, and the picker closes only if something was applied, so
                // confirming at the root does nothing.
                val run = onClickEnterRunning
                if (run != null) {
                    run()
                } else if (goBack()) {
                    listener?.complete()
                }
            }
            // Cancel closes the picker without applying anything.
            findViewById<View>(R.id.btnUn).setOnClickListener { listener?.complete() }
        }

        /**
         * Appends a picked candidate to the breadcrumb and decides whether to drill deeper or
         * finish. By default it continues only when item.msg names a ref that resolves, for
         * example a variable row whose msg is a type name with a matching ref in jianData;
         * otherwise goBack applies the item and the picker closes.
         */
        fun selectItem(item: ListItem) {
            val defObj = item.defObj
            var isContinue = isResolvable(DataType(item.msg))

            // A function definition becomes a call with the same name and return type, with the
            // definition kept in oldObj. sel then shows either its parameter editor or the members
            // of its return type, so selection never finishes here.
            if (defObj is FunDefObj) {
                item.oldObj = defObj
                val funCall = FunCallObj()
                funCall.rename(defObj.name)
                funCall.returnType = defObj.returnType
                item.defObj = funCall

                listCur.addItem(item)
                sel(listCur.itemCount() - 1)
                return
            }
            // A variable is turned into a path object carrying its name and type; goBack later
            // overwrites that name with the full dotted breadcrumb path.
            if (defObj is VarObj) {
                val pathObj = JianPathObj()
                pathObj.name = defObj.name
                pathObj.type = defObj.type
                item.defObj = pathObj
            } else if (defObj is KeyObj) {
                // Only keys that sel opens as an editor or as a symbol list continue. Every other
                // key finishes at once, so goBack can map its name to a fresh object.
                val k = defObj.name
                val isSymbol =
                    k == App.getString(R.string.符号) || k == App.getString(R.string.文本) || k == "简" || k == "JS" ||
                            k == App.getString(R.string.数值)
                isContinue = isSymbol
            }

            listCur.addItem(item)
            if (isContinue) {
                sel(listCur.itemCount() - 1)
            } else {
                goBack()
                listener?.complete()
            }
        }

        /**
         * Resets the picker for a new class: it clears any editor, sets the title suffix and
         * contentType, replaces the breadcrumb with a single root row, and fills the candidates
         * from jianData. The root row is what makes itemCount()==1 mean top level everywhere else.
         */
        @SuppressLint("SetTextI18n")
        fun def(jianData: ClassAttr, type: Int) {
            framePar.removeAllViews()
            framePar.visibility = View.GONE
            onClickEnterRunning = null
            btnParContinue.visibility = View.GONE

            DimenUtils.hideKeyboard(context, this, true)
            // The title is set on the UI thread; types 5, 4 and 3 append a suffix, and any other
            // type keeps the bare prefix.
            App.runOnUi {
                val name = App.getString(R.string.选择)
                ttName.text = name + when (type) {
                    5 -> App.getString(R.string.事件)
                    4 -> App.getString(R.string.功能)
                    3 -> App.getString(R.string.变量)
                    else -> ""
                }
            }

            this.contentType = type
            this.nJianData = jianData

            listCur.clearItems()

            val item = ListItem(App.getString(R.string.类))
            listCur.addItem(item)

            // The breadcrumb stays hidden until it holds more than the root row; sel() shows it
            // again.
            this.listCur.visibility = View.GONE

            fillList(null, jianData, false)
        }

        /**
         * Maps one candidate object to a coloured row, or returns null for anything it cannot
         * show, which fillList silently drops. defObj keeps the object the row stands for, and msg
         * carries a type name that is used later to decide whether to drill.
         */
        fun createListItem(obj: EObj, data: ClassAttr?): ListItem? {
            val item: ListItem
            when (obj) {
                is KeyObj -> {
                    item = ListItem()
                    item.name = obj.name
                    item.nameColor = App.getColor(R.color.name)

                    item.defObj = obj
                }

                is VarObj -> {
                    item = ListItem()
                    item.nameColor = ColorRes.variable
                    item.name = obj.name

                    val type = obj.type
                    // Variables typed 通用 get no msg, so no type is recorded for drilling into
                    // them.
                    if (type != null && type.name != "通用") {
                        item.msg = type.name
                    }

                    item.defObj = obj
                }

                is DataType -> {
                    item = ListItem()
                    item.name = obj.name
                    item.nameColor = ColorRes.type

                    item.defObj = obj
                }

                is RefObj -> {
                    // Needs the listener to be set; the ref's data decides which kind of row is
                    // built.
                    val refData = obj.getData(listener!!.jianContext.env())

                    if (refData is JianFunData) {
                        // In type 6 a function-like ref is offered as a type. Elsewhere it is
                        // rebuilt as a function definition named after the ref, returning DataType
                        // of that name with the ref's params, and rendered through the FunDefObj
                        // branch.
                        if (this.contentType == 6) {
                            item = ListItem()
                            item.name = obj.name.ifEmpty { refData.typeName() }
                            item.nameColor = ColorRes.type

                            item.defObj = DataType(obj.name, refData)
                            return item
                        } else {
                            val funDef = FunDefObj()
                            funDef.rename(obj.name)
                            funDef.returnType = DataType(obj.name)
                            funDef.pars.addAll(refData.pars)
                            return createListItem(funDef, data)
                        }
                    } else if (refData is JianRefData) {
                        item = ListItem()
                        item.name = obj.name
                        item.nameColor = ColorRes.keyword

                        item.defObj = obj
                        item.msg = obj.name
                        return item
                    } else {
                        App.toast("未知引用类 " + obj.name)
                        return null
                    }
                }

                is FunDefObj -> {
                    item = ListItem()
                    item.name = describe(obj, data)
                    item.nameColor = ColorRes.function
                    // msg is the return type name after alias substitution, so selectItem's check
                    // resolves the substituted type.
                    item.msg = resolveAlias(obj.returnType?.name ?: "", data)

                    item.defObj = obj
                }

                is EventObj -> {
                    item = ListItem()
                    item.nameColor = ColorRes.function
                    item.name = describe(obj, null)

                    item.defObj = obj
                }

                is ExecResult -> {
                    item = ListItem()
                    item.nameColor = ColorRes.keyword
                    item.name = obj.toCode(0)

                    item.defObj = obj
                }

                is NumberObj -> {
                    item = ListItem()
                    item.nameColor = ColorRes.number
                    item.name = obj.toCode(0)

                    item.defObj = obj
                }

                is SymbolObj -> {
                    item = ListItem()
                    item.nameColor = ColorRes.keyword
                    item.name = obj.toCode(0)

                    item.defObj = obj
                }

                else -> {
                    App.log("未知类型C", obj.javaClass)
                    return null
                }
            }
            return item
        }

        /**
         * Finds the first ref in jianData whose name equals the type's name and returns its data.
         * Returns null when there is no listener, no jianData or no match.
         */
        fun resolveRef(type: DataType?): ClassAttr? {
            if (type == null) return null
            val node = listener?.jianContext?.jianData() ?: return null
            for (ref in node.refs()) {
                if (ref.name == type.name) {
                    val data = ref.getData(listener!!.jianContext.env())
                    if (data is JianFunData) {
                        // 将调用参数填入别名
                        val names = data.typeNames
                        // Generic parameters are bound only when the counts match. With typeNames
                        // [T, K] and type args coding to X and Y, typeMap gets T→X and K→Y, which
                        // resolveAlias then uses. The writes go into the returned data's own
                        // typeMap.
                        if (names != null && type.args.size == names.size) {
                            for (i in type.args.indices) {
                                data.typeMap[names[i]] = type.args[i].toCode(0)
                            }
                        }
                    }
                    return data
                }
            }
            return null
        }

        /**
         * Builds the display text for a candidate or breadcrumb entry; objects not handled below
         * fall back to toCode(0).
         */
        fun describe(obj: EObj, data: ClassAttr?): String {
            if (obj is FunDefObj) {
                var pars = ""
                // Each param contributes its alias-resolved type name, then the trailing comma is
                // cut. Params typed T and Y with typeMap T→X give name(X,Y).
                for (par in obj.pars) pars += "${resolveAlias(par.type.name, data)},"
                if (pars.endsWith(",")) pars = pars.substring(0, pars.length - 1)
                return obj.name + "(" + pars + ")"
            }

            if (obj is FunCallObj) return obj.toCode(0)

            if (obj is EventObj) {
                var pars = ""
                // A named param shows as name, or as name:type when the type is not 通用. For
                // example, pars a:X and b:通用 give name{a:X,b ->..}.
                for (par in obj.pars) {
                    pars += par.name
                    if (par.name.isEmpty()) {
                        pars += par.type
                    } else {
                        if (par.type.name != "通用") {
                            pars += ":" + par.type.name
                        }
                    }
                    pars += ","
                }
                if (pars.endsWith(",")) pars = pars.substring(0, pars.length - 1)
                return obj.name + "{" + pars + " ->..}"
            }

            if (obj is VarObj) return obj.name

            // Script kinds map by their type code; any other code shows as the text label.
            if (obj is ScriptObj) {
                return when (obj.type) {
                    "js" -> "JS"
                    "e2" -> "E2"
                    "'" -> "E3"
                    else -> App.getString(R.string.文本)
                }
            }

            if (obj is TextObj) return App.getString(R.string.文本)

            if (obj is NumberObj) return App.getString(R.string.数值)

            if (obj is RefObj) {
                val refData = obj.getData(listener!!.jianContext.env())

                // A non-function ref is reported by a toast and shown by its name.
                if (refData !is JianFunData) {
                    App.toast("数据类型无效 " + obj.name)
                    return obj.name
                }

                // Type 6 shows the ref as a type name; otherwise it is shown as a call signature,
                // funName(params).
                if (this.contentType == 6) {
                    return refData.typeName()
                } else {
                    return refData.funName + "(" + EObjFormat.join(refData.pars, ",") + ")"
                }
            }

            return obj.toCode(0)
        }

        /**
         * Rebuilds the candidate list from line (extra objects such as a symbol set), data
         * (members of the current type) and jianData refs, chosen by contentType. Keyword rows are
         * added only at the top level, when the breadcrumb holds just the root. Objects are
         * converted with createListItem and unsupported ones are dropped; the no-data label shows
         * when nothing remains.
         */
        fun fillList(line: LineObj?, data: ClassAttr?, withSymbols: Boolean) {
            val list = ArrayList<EObj>()

            // 进入选择器后第一层
            if (listCur.itemCount() == 1) {
                if (contentType == 1) {
                    for (intValue in listOf(
                        R.string.创建功能,
                        R.string.执行事件,
                        R.string.引用类
                    )) {
                        list.add(KeyObj(App.getString(intValue)))
                    }
                }
                if (contentType == 1 || contentType == 0) {
                    for (intValue in listOf(R.string.创建变量, R.string.循环, R.string.判断, R.string.如果真, R.string.返回, R.string.跳出循环, R.string.注释, R.string.布局)) {
                        list.add(KeyObj(App.getString(intValue)))
                    }
                    for (s1 in listOf("简", "JS")) {
                        list.add(KeyObj(s1))
                    }
                } else if (contentType == 2) {
                    list.add(ExecResult("真"))
                    list.add(ExecResult("假"))

                    for (s1 in listOf(
                        App.getString(R.string.符号),
                        "简", "JS",
                        App.getString(R.string.数值),
                        App.getString(R.string.文本)
                    )) {
                        list.add(KeyObj(s1))
                    }

                    for (intValue in listOf(R.string.循环, R.string.判断, R.string.如果真, R.string.布局)) {
                        list.add(KeyObj(App.getString(intValue)))
                    }
                }
            }

            if (listOf<Int>(0, 1, 2).contains(contentType)) {
                if (line != null) {
                    for (o in line.line) {
                        if (o is VarObj || o is FunDefObj) {
                            list.add(o)
                        } else if (o is RefObj) {
                            // These five built-in ref names are skipped both in line and in the
                            // jianData refs.
                            if (listOf<String>("逻辑", "数值", "文本", "视图", "页面")
                                    .contains(o.name)
                            ) continue
                            list.add(o)
                        } else if (o is SymbolObj && withSymbols) {
                            list.add(o)
                        }
                    }
                }
                if (data != null) for (kk in data.vars()) list.add(kk)
                if (data != null) for (kk in data.funs()) list.add(kk)

                val node = this.listener?.jianContext?.jianData()
                if (node != null) {
                    for (ref in node.refs()) {
                        if (listOf("逻辑", "数值", "文本", "视图", "页面").contains(ref.name)) continue
                        list.add(ref)
                    }
                }
            } else if (contentType == 3) {
                val vars = ArrayList<EObj>()
                val funs = ArrayList<EObj>()

                if (line != null) {
                    for (o in line.line) {
                        if (o is VarObj) {
                            vars.add(o)
                        } else if (o is FunDefObj && isResolvable(o.returnType)) {
                            funs.add(o)
                        }
                    }
                }
                if (data != null) vars.addAll(data.vars())
                if (data != null) for (kk in data.funs()) if (isResolvable(kk.returnType)) funs.add(kk)

                list.addAll(vars)
                list.addAll(funs)
            } else if (contentType == 4) {
                val vars = ArrayList<EObj>()
                val funs = ArrayList<EObj>()

                if (line != null) {
                    for (o in line.line) {
                        if (o is VarObj && isResolvable(o.type)) {
                            vars.add(o)
                        } else if (o is FunDefObj) {
                            funs.add(o)
                        }
                    }
                }
                if (data != null) for (kk in data.vars()) if (isResolvable(kk.type)) vars.add(kk)
                if (data != null) funs.addAll(data.funs())

                list.addAll(funs)
                list.addAll(vars)
            } else if (contentType == 5) {
                val vars = ArrayList<EObj>()
                val eventMap = ArrayList<EObj>()
                val eventFunMap = ArrayList<EObj>()

                if (line != null) {
                    for (o in line.line) {
                        if (o is VarObj && isResolvable(o.type)) {
                            vars.add(o)
                        } else if (o is FunDefObj && isResolvable(o.returnType)) {
                            eventFunMap.add(o)
                        }
                    }
                }
                if (data != null) for (kk in data.vars()) if (isResolvable(kk.type)) vars.add(kk)
                if (data != null) for (kk in data.funs()) if (isResolvable(kk.returnType)) eventFunMap.add(kk)
                if (data != null) {
                    val events = data.events()
                    for (name in events.keys) {
                        val event = EventObj()
                        event.rename(name)
                        val pars = events[name]
                        if (pars != null) event.pars.addAll(pars)
                        eventMap.add(event)
                    }
                }

                list.addAll(eventMap)
                list.addAll(eventFunMap)
                list.addAll(vars)
            } else if (contentType == 6) {
                // Type 6 offers every ref whose data is function-like, plus the 通用 type; the check
                // uses listener!!.
                val node = this.listener?.jianContext?.jianData()
                if (node != null) {
                    for (ref in node.refs()) {
                        if (ref.getData(listener!!.jianContext.env()) is JianFunData) {
                            list.add(ref)
                        }
                    }
                }
                list.add(DataType("通用"))
            }

            val items = ArrayList<ListItem>()
            // At top level, types 4, 1, 0 and 2 get an extra keyword row tagged with id -11,
            // placed before all other rows.
            if (listCur.itemCount() == 1) {
                if (listOf<Int>(4, 1, 0, 2).contains(contentType)) {
                    val item = ListItem()
                    item.name = App.getString(R.string.核心库)
                    item.nameColor = ColorRes.keyword
                    item.id = -11
                    items.add(item)
                }
            }

            for (obj in list) {
                val item = createListItem(obj, data)
                if (item != null) items.add(item)
            }

            listTag.clearItems()
            listTag.addItems(items)

            this.ttNoData.visibility = if (listTag.getList().isEmpty()) View.VISIBLE else View.GONE
        }

        /**
         * Parses code text and replays it only when it yields exactly one object. Empty input is
         * ignored and parse errors are swallowed, leaving the picker as it was.
         */
        fun loadFromText(s: String?) {
            if (s.isNullOrEmpty()) return
            try {
                val parsed = EObjParser().parse(s)
                if (parsed != null && parsed.line.size == 1) {
                    val o = parsed.line[0]
                    showObj(o)
                }
            } catch (e: Exception) {
            }
        }

        /**
         * Rebuilds the breadcrumb for an existing object so the user can edit it, then selects its
         * last entry. A chain adds one entry per segment, a symbol opens the symbol key, and
         * anything else adds one entry. If nJianData is not set, chains add nothing and other
         * objects return early.
         */
        fun showObj(eobj: EObj) {
            if (eobj is ChainObj) {
                val jianData = this.nJianData
                if (jianData != null) {
                    val item = createItem(eobj.objs[0], jianData)
                    listCur.addItem(item)
                    var prev = item

                    // Each later chain segment is matched against the data of the previous item's type.
                    // An empty JianFunData stands in when that type does not resolve, so
                    // createItem finds no match rather than failing.
                    for (i in 1 until eobj.objs.size) {
                        val o = eobj.objs[i]
                        // prev.msg carries the type recorded by createItem, either a variable's
                        // type code or a ref name.
                        var data = resolveRef(DataType(prev.msg))
                        if (data == null) {
                            data = JianFunData()
                        }
                        val next = createItem(o, data)
                        listCur.addItem(next)
                        prev = next
                    }
                }
            } else if (eobj is SymbolObj) {
                val item = ListItem()
                item.defObj = KeyObj(App.getString(R.string.符号))
                item.name = App.getString(R.string.符号)
                // Going through selectItem appends the key and, since it is a continuing key,
                // lists the symbols at once.
                selectItem(item)
                return
            } else {
                val jianData = this.nJianData ?: return

                val item = createItem(eobj, jianData)
                listCur.addItem(item)
            }
            sel(listCur.itemCount() - 1)
        }

        /**
         * Replaces a type name with its bound argument when data is a JianFunData that has that
         * alias in typeMap; any other name or data passes through unchanged.
         */
        fun resolveAlias(str: String, data: ClassAttr?): String {
            if (data is JianFunData) {
                if (data.typeMap.containsKey(str)) {
                    return data.typeMap[str] ?: str
                }
            }
            return str
        }

        /**
         * Makes the breadcrumb entry at position current. It clears any inline editor, then either
         * opens an editor for that entry or fills the candidates with the members of the type it
         * leads to. The type to drill into is collected in obj and resolved at the end.
         */
        fun sel(position: Int) {
            framePar.removeAllViews()
            framePar.visibility = View.GONE
            onClickEnterRunning = null
            btnParContinue.visibility = View.GONE

            DimenUtils.hideKeyboard(context, this, true)

            val item = listCur.getItem(position) as ListItem
            listTag.clearItems()

            listCur.visibility = if (listCur.itemCount() > 1) View.VISIBLE else View.GONE

            val defObj = item.defObj
            var obj: DataType? = null
            // A call whose definition has params opens a parameter panel and returns early;
            // without params it drills into the definition's return type.
            if (defObj is FunCallObj) {
                obj = defObj.returnType

                val oldObj = item.oldObj
                if (oldObj is FunDefObj) {
                    if (oldObj.pars.size > 0) {
                        // Needs nJianData and listener, both set by show() before any selection.
                        val h = KrJianObjSelContnetView(
                            context,
                            nJianData!!,
                            listener!!.jianContext
                        )
                        framePar.addView(h)
                        framePar.visibility = View.VISIBLE

                        val funCall = item.defObj as FunCallObj
                        h.removeAllViews()
                        h.funCall = funCall
                        funCall.returnType = oldObj.returnType

                        // The hint row at child index 0 shows the note and the return type, so the
                        // parameter rows start at index 1.
                        val dd1 = TextView(h.context)
                        dd1.minHeight = DimenUtils.dp2px(35)
                        dd1.setTextColor(ColorRes.hint)
                        dd1.setPadding(DimenUtils.dp2px(10), 0, 0, DimenUtils.dp2px(1))
                        dd1.textSize = 14f
                        dd1.gravity = Gravity.CENTER_VERTICAL
                        h.addView(dd1)

                        val returnType = funCall.returnType
                        if (funCall.note.isNotEmpty()) {
                            dd1.text = funCall.note + "\n"
                        }
                        dd1.append(if (returnType != null) "返回：" + returnType.toCode(0) else "无返回")

                        for (par in oldObj.pars) {
                            val pName = par.name
                            val v = View.inflate(h.context, R.layout.kr_jian_openview_jiantagcontent, null)

                            val name = v.findViewById<TextView>(R.id.name)
                            val value = v.findViewById<JianCardDataView>(R.id.value)

                            name.text = "$pName："

                            name.setOnClickListener { }

                            value.reset()

                            value.setup(JianCardObj(), h.jianContext, h.cardData) { }

                            h.addView(v)
                        }
                        // Existing call args fill the param rows by position, and i is incremented
                        // first to skip the hint row. For example, args [a, b] go to children 1
                        // and 2, and an arg that is not a card is wrapped in a new card. Args
                        // beyond the rows are ignored.
                        var i = 0
                        for (s in funCall.args) {
                            i++
                            if (h.getChildCount() > i) {
                                val value =
                                    h.getChildAt(i).findViewById<View>(R.id.value)
                                if (value is JianCardDataView) {
                                    if (s is JianCardObj) {
                                        value.setCard(s)
                                    } else {
                                        val c = JianCardObj()
                                        c.objs.add(s)
                                        value.setCard(c)
                                    }
                                }
                            }
                        }

                        // Confirm applies the call via goBack and closes the picker; the lambda
                        // always reports the click as handled.
                        onClickEnterRunning = {
                            if (goBack()) listener?.complete()
                            true
                        }

                        // Continue is offered only when the return type resolves. It then lists
                        // that type's members without adding a breadcrumb entry.
                        val data = resolveRef(oldObj.returnType)
                        if (data != null) {
                            btnParContinue.visibility = View.VISIBLE
                            btnParContinue.setOnClickListener { fillList(null, data, false) }
                        } else {
                            btnParContinue.visibility = View.GONE
                        }
                        return
                    }
                    if (oldObj.returnType != null) obj = oldObj.returnType
                }
            } else if (defObj is KeyObj) {
                val name = item.name
                // The symbol key lists a fixed operator set through fillList's line path, with
                // symbols enabled.
                if (name == App.getString(R.string.符号)) {
                    val line = LineObj()
                    val symbol = listOf(
                        "=", "+", "-", "×", "÷", "%", "!", "<", ">", ".", "(", ")", "[", "]",
                        "==", "<=", ">="
                    )
                    for (s1 in symbol) line.line.add(SymbolObj(s1))
                    fillList(line, null, true)
                } else if (name == "简") {
                    showParEditText(ScriptObj("'", ""))
                    return
                } else if (name == "JS") {
                    showParEditText(ScriptObj("js", ""))
                    return
                } else if (name == App.getString(R.string.数值) ||
                    name == "数值" || name == "数字"
                ) {
                    showParEditText(NumberObj())
                    return
                } else if (name == App.getString(R.string.文本)) {
                    showParEditText(TextObj())
                    return
                }
            } else if (defObj is ScriptObj || defObj is NumberObj || defObj is TextObj) {
                // An existing literal or script is edited in place.
                showParEditText(item.defObj!!)
                return
            } else if (defObj is ChildFunObj) {
                // A child function shows its params as a card and its body in a JianView; confirm
                // applies the same defObj.
                val view = View.inflate(context, R.layout.kr_jian_objsel_childfun, null)
                val par = view.findViewById<JianCardDataView>(R.id.par)
                val jianView = view.findViewById<JianView>(R.id.jianView)
                val jianContext = listener!!.jianContext
                val card = JianCardObj(defObj.pars)
                par.setup(card, jianContext, jianContext.jianData()) { }
                jianView.load(defObj.body, jianContext, jianContext.jianData())

                framePar.visibility = View.VISIBLE
                framePar.removeAllViews()
                framePar.addView(view)

                jianView.setUp(true)
                onClickEnterRunning = {
                    listener?.onApply(defObj, null)
                    listener?.complete()
                    true
                }
            } else if (defObj is JianPathObj) {
                obj = defObj.type
            } else if (defObj is RefObj) {
                val data = defObj.getData(listener!!.jianContext.env())
                fillList(null, data, false)
            } else {
                App.log(
                    "未知类型B",
                    defObj?.javaClass,
                    obj?.name
                )
            }

            // Drilling happens only when the collected type names a resolvable ref; otherwise the
            // candidate list stays empty after the clear above.
            if (obj != null) {
                val config: ClassAttr? = resolveRef(obj)
                if (config != null) {
                    fillList(null, config, false)
                }
            }
        }

        /**
         * Applies the last breadcrumb entry through listener.onApply and reports whether something
         * was produced. Returns false at the root or when the entry has no object; the caller
         * closes the picker only on true.
         */
        fun goBack(): Boolean {
            if (listCur.itemCount() == 1) {
                return false
            }

            val item = listCur.getItem(listCur.itemCount() - 1) as ListItem
            val defObj = item.defObj
            // A call is renamed with the names of the entries between the root and itself:
            // breadcrumb [root, a, foo] gives a.foo. The definition is passed along as oldObj.
            if (defObj is FunCallObj && item.oldObj is FunDefObj) {
                buildPath()
                val f = StringBuilder()
                for (i in 1 until listCur.itemCount() - 1) {
                    f.append(itemText(listCur.getItem(i) as ListItem))
                    f.append(".")
                }
                f.append(defObj.name) // 增加自己的名称
                defObj.rename(f.toString())

                listener?.onApply(defObj, item.oldObj as FunDefObj)
                return true
            } else if (defObj is JianPathObj) {
                // The path name covers the whole breadcrumb: [root, a, b] gives a.b.
                defObj.name = buildPath()

                listener?.onApply(defObj, null)

                return true
            } else if (defObj is EventObj) {
                val f = StringBuilder()
                for (i in 1 until listCur.itemCount() - 1) {
                    f.append(itemText(listCur.getItem(i) as ListItem))
                    f.append(".")
                }
                f.append(defObj.name)
                defObj.rename(f.toString())

                listener?.onApply(defObj, null)

                return true
            } else if (defObj is KeyObj) {
                val l = listener
                if (l != null) {
                    val k = defObj.name
                    val created: EObj = if (k == "赋值" || k == "变量赋值") {
                        AssignObj()
                    } else if (k == App.getString(R.string.创建变量)) {
                        VarObj()
                    } else if (k == "注释" || k == App.getString(R.string.注释)) {
                        CommentObj()
                    } else if (k == "返回" || k == App.getString(R.string.返回)) {
                        ReturnObj()
                    } else if (k == "跳出循环" || k == App.getString(R.string.跳出循环)) {
                        ScriptObj("跳出循环")
                    } else if (k == App.getString(R.string.创建功能)) {
                        FunDefObj()
                    } else if (k == App.getString(R.string.执行功能)) {
                        FunCallObj()
                    } else if (k == App.getString(R.string.引用变量)) {
                        JianPathObj()
                    } else if (k == App.getString(R.string.运算) || k == App.getString(R.string.自由组合)) {
                        JianCardObj()
                    } else if (k == App.getString(R.string.循环)) {
                        LoopObj()
                    } else if (k == App.getString(R.string.如果真)) {
                        IfObj()
                    } else if (k == App.getString(R.string.判断)) {
                        JudgeObj()
                    } else if (k == App.getString(R.string.参数)) {
                        ParamObj()
                    } else if (k == App.getString(R.string.文本)) {
                        TextObj()
                    } else if (k == App.getString(R.string.布局)) {
                        LayoutObj()
                    } else if (k == App.getString(R.string.继承)) {
                        RefObj()
                    } else if (k == "逻辑" || k == App.getString(R.string.逻辑)) {
                        ExecResult()
                    } else if (k == "引用" || k == App.getString(R.string.引用类)) {
                        RefObj("")
                    } else if (k == App.getString(R.string.执行事件) || k == App.getString(R.string.事件)) {
                        EventObj()
                    } else if (k == "符号" || k == App.getString(R.string.符号)) {
                        SymbolObj("+")
                    } else {
                        ScriptObj()
                    }
                    l.onApply(created, null)
                }

                return true
            } else if (defObj != null) {
                listener?.onApply(defObj, item.oldObj)

                return true
            }
            return false
        }

        /**
         * Shows an inline EditText prefilled from obj and routes confirm to it. Confirm writes the
         * trimmed text back into obj, applies it and closes the picker.
         */
        fun showParEditText(obj: EObj) {
            val text = EditText(context)
            text.textSize = 15f
            text.setPadding(
                DimenUtils.dp2px(10),
                DimenUtils.dp2px(5),
                DimenUtils.dp2px(10),
                DimenUtils.dp2px(5)
            )
            text.setBackgroundResource(R.drawable.bg_x_r5)
            text.minHeight = DimenUtils.dp2px(60)

            framePar.visibility = View.VISIBLE
            framePar.removeAllViews()
            framePar.addView(text)

            (text.layoutParams as FrameLayout.LayoutParams).marginStart = DimenUtils.dp2px(10)
            (text.layoutParams as FrameLayout.LayoutParams).marginEnd = DimenUtils.dp2px(10)

            if (obj is NumberObj) {
                text.setText(obj.value.toString())
                text.inputType = 12290
                text.setTextColor(ColorRes.number)
            } else if (obj is ScriptObj) {
                text.setText(obj.code)
            } else if (obj is TextObj) {
                text.setText(obj.value)
                text.setTextColor(ColorRes.text)
            }

            onClickEnterRunning = {
                btnParContinue.visibility = View.GONE
                if (obj is ScriptObj) {
                    obj.code = text.text.toString().trim()
                } else if (obj is NumberObj) {
                    obj.value = text.text.toString().trim()
                } else if (obj is TextObj) {
                    obj.value = text.text.toString().trim()
                }

                listener?.onApply(obj, null)
                listener?.complete()

                true
            }
            EditUtils.showKeyboard(text)
        }

        /**
         * Builds a breadcrumb entry for an existing object against data. It links the entry in
         * oldObj to the definition it refers to, so sel and goBack can continue from it.
         */
        fun createItem(obj: EObj, data: ClassAttr): ListItem {
            val item = ListItem()
            item.name = describe(obj, data)
            item.defObj = obj

            // A path links to the first variable of that name in data, with msg set to its type
            // code. Failing that, it links to a jianData ref of that name with non-null data, with
            // msg set to the ref name.
            if (obj is JianPathObj) {
                data.vars().forEach {
                    if (it.name == obj.name && item.oldObj == null) {
                        item.oldObj = it
                        item.msg = it.type?.toCode(0) ?: ""
                    }
                }
                if (item.oldObj == null) {
                    listener?.jianContext?.jianData()?.refs()?.forEach {
                        if (it.name == obj.name) {
                            if (it.getData(listener!!.jianContext.env()) != null) {
                                item.oldObj = it
                                item.msg = it.name
                            }
                        }
                    }
                }
            } else if (obj is FunCallObj) {
                // Functions match by name, and one with the same param count wins outright (the
                // last such one if there are several). deFun keeps a fallback among the count
                // mismatches: the first one when the call has args, the last one when it has none.
                var deFun: FunDefObj? = null
                for (fn in data.funs()) {
                    if (fn.name == obj.name) {
                        if (fn.pars.size == obj.args.size) {
                            item.oldObj = fn
                        } else {
                            if (obj.args.size == 0 || deFun == null) {
                                deFun = fn
                            }
                        }
                    }
                }
                // If data has no exact match, stored function rows with this name are tried the
                // same way, each row rebuilt into a FunDefObj.
                if (item.oldObj == null) {
                    val iterable = LitePal.where("name=?", obj.name).find(E3FunSql::class.java)
                    for (sql in iterable) {
                        val fun2 = FunDefObj()
                        fun2.rename(sql.name.substring(2))

                        val pars = sql.pars
                        var parsList: List<OItem>? = null
                        // Params come from a JSON list, where each element's a gives the type and
                        // v the default, and they are named 参数0, 参数1 and so on. Malformed JSON
                        // leaves the function with no params.
                        try {
                            val type: Type = GsonUtils.getListType(OItem::class.java)
                            parsList = GsonUtils.getGson().fromJson<List<OItem>>(pars, type)
                        } catch (e: Exception) {
                        }

                        var index = 0
                        if (parsList != null) {
                            for (par in parsList) {
                                fun2.pars.add(
                                    ParamObj(
                                        "参数" + index,
                                        DataType(par.a),
                                        par.v
                                    )
                                )
                                index++
                            }
                        }

                        val rt = sql.rt
                        var rtItem: OItem? = null
                        try {
                            rtItem = GsonUtils.getGson().fromJson(rt, OItem::class.java)
                        } catch (e: Exception) {
                        }
                        // The return type falls back to 通用 when the JSON is missing or malformed.
                        fun2.returnType = DataType(rtItem?.a ?: "通用")

                        if (fun2.pars.size == obj.args.size) {
                            item.oldObj = fun2
                        } else {
                            if (obj.args.size == 0 || deFun == null) {
                                deFun = fun2
                            }
                        }
                    }
                }

                // With no exact match anywhere, the fallback is used, and it may still be null.
                if (item.oldObj == null) {
                    item.oldObj = deFun
                }
            }
            return item
        }

        /**
         * Joins the text of every entry after the root with dots and drops the trailing one; at
         * the root it returns an empty string.
         */
        fun buildPath(): String {
            val f = StringBuilder()
            for (i in 1 until listCur.itemCount()) {
                f.append(itemText((listCur.getItem(i) as ListItem)))
                f.append(".")
            }
            if (f.endsWith(".")) {
                f.delete(f.length - 1, f.length)
            }
            return f.toString()
        }

        /**
         * Entries without t3 contribute their name to paths.
         */
        fun itemText(item: ListItem): String {
            if (!item.t3) return item.name

            val pars = StringBuilder()
            pars.append(item.name)
            pars.append("(")
            if (pars.endsWith(",")) {
                pars.delete(pars.length - 1, pars.length)
            }
            pars.append(")")
            return ""
        }

        /**
         * A type is resolvable when it is non-null and names a ref that resolveRef finds.
         */
        fun isResolvable(type: DataType?): Boolean {
            return type != null && resolveRef(type) != null
        }

        class ListItem : cn.wellalix.widget.listview.ListItem {
            constructor()
            constructor(name: String) : super() {
                this.name = name
            }

            /**
             * The object this row stands for; selectItem may replace it, turning a definition into
             * a call or a variable into a path.
             */
            var defObj: EObj? = null

            /**
             * For calls this holds the matched FunDefObj, and for paths the variable or ref found
             * by createItem.
             */
            var oldObj: EObj? = null // 在原来的基础上进行修改。
        }

        companion object {
            /**
             * A frame uses type 0 until def() sets the real type.
             */
            const val DEFAULT_CONTENT_TYPE = 0
        }
    }
}
