/*
 * Builds a popup picker for choosing one element of the script model (a keyword, literal,
 * variable, function call, event or class) and hands the choice back through a callback.
 * KrJianObjSelDialogUtils.show puts a Frame in a dialog, sets its FrameListener, calls Frame.show
 * to fill the candidate list, and then preselects the element being replaced through loadFromText.
 * Inside Frame, listCur holds the path picked so far: a root entry, then one entry per chosen
 * step. listTag holds the candidates for the last step; addItem takes a picked candidate and
 * either commits it at once or appends it and calls showItem, which lists the element's members,
 * opens a parameter panel or opens a text editor. commitChoice turns the last path entry into the
 * committed object, and onClickEnterRunning lets an open panel or editor take over the confirm
 * button. Class lookups go through findClassData, which also writes generic bindings into the
 * shared class data that mapParamName later reads.
 */
package cn.obsavan.apps.extend.e3.edit.jian

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import cn.obsavan.apps.extend.e3.eobj.LogicObj
import cn.obsavan.apps.extend.e3.eobj.NumberObj
import cn.obsavan.apps.extend.e3.eobj.TextObj
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.edit.jian.jianview.tag.JianTagContentView
import cn.nr19.jian.utils.OItem
import cn.obsavan.apps.sql.E3FunSql
import cn.obsavan.apps.utils.AppColors
import cn.obsavan.apps.utils.KeyboardUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.ivue.listview.TagListView
import cn.obsavan.utils.DpUtils
import com.blankj.utilcode.util.GsonUtils
import com.tugoubutu.liulanqi.R
import cn.obsavan.apps.extend.e3.eobj.EEditClassFun
import cn.obsavan.apps.extend.e3.eobj.PlainFun
import cn.obsavan.apps.extend.e3.eobj.SuperData
import cn.obsavan.apps.extend.e3.eobj.AssignObj
import cn.obsavan.apps.extend.e3.eobj.BlankItem
import cn.obsavan.apps.extend.e3.eobj.EKEY
import cn.obsavan.apps.extend.e3.eobj.EgFun
import cn.obsavan.apps.extend.e3.eobj.EgVar
import cn.obsavan.apps.extend.e3.eobj.EnEvent
import cn.obsavan.apps.extend.e3.eobj.EnFun
import cn.obsavan.apps.extend.e3.eobj.EnVar
import cn.obsavan.apps.extend.e3.eobj.ForLoop
import cn.obsavan.apps.extend.e3.eobj.IfBlock
import cn.obsavan.apps.extend.e3.eobj.InheritDef
import cn.obsavan.apps.extend.e3.eobj.JianEmptyObj
import cn.obsavan.apps.extend.e3.eobj.JianListObj
import cn.obsavan.apps.extend.e3.eobj.JianObj2
import cn.obsavan.apps.extend.e3.eobj.JianTagArg
import cn.obsavan.apps.extend.e3.eobj.JianTagData
import cn.obsavan.apps.extend.e3.eobj.JianTagDataValue
import cn.obsavan.apps.extend.e3.eobj.JianTagType
import cn.obsavan.apps.extend.e3.eobj.JianTextObj
import cn.obsavan.apps.extend.e3.eobj.LayoutObj
import cn.obsavan.apps.extend.e3.eobj.ReturnObj
import cn.obsavan.apps.extend.e3.eobj.WhenBlock
import org.litepal.LitePal
import cn.obsavan.apps.extend.e3.eobj.JianParser
import cn.obsavan.toolutils.listview.ListAdapter

/**
 * Holds the context, the mode passed to Widget.resolveSize for the dialog width, and the
 * JianTagListener whose super data the frame searches when it resolves class names.
 */
class KrJianObjSelDialogUtils(
        val context: Context,
        val mode: Int,
        val listener: JianTagListener
) {

    /**
     * Opens the picker near (x, y); i picks the content type, old is the element being replaced
     * and is preselected, and callback gets the committed object plus old.
     */
    fun show(x: Float, y: Float, old: JianObj2?, cData: SuperData, i: Int, callback: (JianObj2, JianObj2?) -> Unit) {
        App.log("show", i)
        // Points more than 60dp down are lifted by 50dp, other points are left as they are; at
        // density 1, y = 100 gives top 50, and y = 40 stays 40.
        val top = if (y > DpUtils.dp(60)) {
            y - DpUtils.dp(50)
        } else {
            y
        }
        val frame = Frame(context)

        Widget.showUDialog(frame, x, top, Widget.resolveSize(mode, -7), -2) {
            // onCommit forwards the committed object together with the old passed to show, not the
            // oldObj the frame reports; complete does nothing in this listener.
            frame.listener = object : Frame.FrameListener {
                override fun onCommit(o: JianObj2, oldObj: JianObj2?) {
                    callback(o, old)
                }

                override fun getTagListener(): JianTagListener {
                    return this@KrJianObjSelDialogUtils.listener
                }

                override fun complete() {
                }
            }

            // Maps the caller's index to a contentType: -1 to 2, 0 to 1, 1 to 3. Any other value
            // skips frame.show, so the frame is never filled.
            when (i) {
                -1 -> frame.show(cData, 2)
                0 -> frame.show(cData, 1)
                1 -> frame.show(cData, 3)
            }
            // Runs after frame.show, because selectObj needs nJianData and the root entry already
            // in listCur. A null old passes null, which loadFromText ignores.
            frame.loadFromText(old?.toCode(0))
        }
    }

    /**
     * Picker content view. It keeps the chosen path, the current candidates and an optional
     * parameter or editor panel, and it reports the result only through listener.
     */
    class Frame(context: Context) : FrameLayout(context) {

        interface FrameListener {
            fun onCommit(o: JianObj2, oldObj: JianObj2?)
            fun getTagListener(): JianTagListener
            fun complete()
        }

        /**
         * Set by the owner before any pick; commits, completion and every super data lookup go
         * through it, and they are skipped while it is null.
         */
        var listener: FrameListener? = null

        /**
         * Selects which candidates fillList builds: 0 to 2 give keywords, literals, members and
         * classes, 3 gives variables and class-returning functions, 4 gives functions first, 5
         * gives events first, and 6 gives classes.
         */
        var contentType = 0

        // Runs when the confirm button is pressed while an editor or parameter panel is open
        var onClickEnterRunning: (() -> Boolean)? = null

        /**
         * The data passed to show. selectObj and the parameter panel resolve against it, and the
         * parameter panel dereferences it with !!, so show must run first.
         */
        var nJianData: SuperData? = null

        var ttName: TextView
        /**
         * listCur is the path of chosen entries with the root at index 0; listTag lists the
         * candidates for its last entry.
         */
        var listCur: ListView
        var listTag: TagListView
        var ttNoData: TextView
        /**
         * Hosts either the function parameter panel or a single-line editor; showItem clears it
         * each time it runs.
         */
        var framePar: FrameLayout
        /**
         * Shown only for a function with parameters whose return type resolves to a class; it then
         * lists that class's members.
         */
        var btnParContinue: TextView
        var btnOn: TextView

        init {
            View.inflate(context, R.layout.kr_jian_dialog_sel_var, this)
            ttName = findViewById(R.id.ttName)
            listCur = findViewById(R.id.listCur)
            listTag = findViewById(R.id.listTag)
            ttNoData = findViewById(R.id.ttNoData)
            framePar = findViewById(R.id.framePar)
            btnParContinue = findViewById(R.id.btnContinue)
            btnOn = findViewById(R.id.btnOn)

            listCur.setupAdapter(R.layout.kr_jian_tag_item_cur, 1, true)
            listTag.applyItemStyle(R.layout.kr_jian_tag_item)

            // The continue button, the empty-list notice and the panel all start hidden; showItem,
            // showEditor and fillList turn them on when needed.
            btnParContinue.visibility = View.GONE
            ttNoData.visibility = View.GONE
            framePar.visibility = View.GONE

            // Clicking a path entry re-lists the candidates for that entry through showItem;
            // listCur itself keeps all its entries.
            listCur.nAdapter?.onItemClickListener = ListAdapter.ItemClickListener { _, _, position ->
                showItem(position)
            }

            // the 核心库 row opens the function help as a picker, any other row is added
            listTag.setOnItemClickListener(FrameItemClick(context, this))

            // When a panel or editor is open, its own action handles confirm and its Boolean
            // result is ignored. Otherwise the last path entry is committed, and complete follows
            // only when commitChoice returns true.
            findViewById<View>(R.id.btnOn).setOnClickListener {
                val running = onClickEnterRunning
                if (running != null) {
                    running()
                } else if (commitChoice()) {
                    listener?.complete()
                }
            }
            // Cancel only reports completion and commits nothing.
            findViewById<View>(R.id.btnUn).setOnClickListener {
                listener?.complete()
            }
        }

        /**
         * Takes a chosen candidate and decides whether to commit it at once or to open it for the
         * next step.
         */
        fun addItem(item: ListItem) {
            val obj = item.defObj
            // isClass starts true when the entry's msg, once trimmed, names a known class; for
            // example, a variable entry with msg " 文本" looks up "文本".
            var isClass = hasClassData(JianTagType(item.msg.trim()))
            // A function declaration is kept in oldObj and replaced by a call with the same name
            // and return type. It always goes to showItem, so parameters or members can be picked.
            if (obj is EnFun) {
                item.oldObj = item.defObj
                item.defObj = EgFun().also {
                    val fn = item.oldObj as EnFun
                    it.updateName(fn.name)
                    it.returnType = fn.returnType
                }
                listCur.addItem(item)
                showItem(listCur.size() - 1)
                return
            } else if (obj is EnVar) {
                item.defObj = EgVar().also {
                    it.name = (item.defObj as EnVar).name
                    it.type = (item.defObj as EnVar).type
                }
            } else if (obj is EKEY) {
                isClass =
                        when {
                            obj.name == App.getString(R.string.符号) -> true
                            obj.name == App.getString(R.string.文本) -> true
                            obj.name == "E3" -> true
                            obj.name == "JS" -> true
                            obj.name == App.getString(R.string.数字) -> true
                            else -> false
                        }
            }
            listCur.addItem(item)
            // Entries that resolve to no class are final: they are committed and the picker
            // completes. Otherwise the new last entry is opened.
            if (!isClass) {
                commitChoice()
                listener?.complete()
            } else {
                showItem(listCur.size() - 1)
            }
        }

        /**
         * Resets the frame for a new pick with the given data and content type i, leaving only the
         * root in the path.
         */
        @SuppressLint("SetTextI18n")
        fun show(jianData: SuperData, i: Int) {

            // Clears any panel or editor left over from an earlier pick, so that confirm falls
            // back to commitChoice.
            framePar.removeAllViews()
            framePar.visibility = View.GONE
            onClickEnterRunning = null
            btnParContinue.visibility = View.GONE

            DpUtils.hideInput(context, this, true)

            // The title is the 选择 string plus a suffix for types 5, 4 and 3; every other type gets
            // no suffix.
            App.runOnUi {
                ttName.text =
                        "${App.getString(R.string.选择)}${
                            when (i) {
                                5 -> App.getString(R.string.事件)
                                4 -> App.getString(R.string.功能)
                                3 -> App.getString(R.string.变量)
                                else -> ""
                            }
                        }"
            }

            contentType = i

            nJianData = jianData

            // The root entry added below is the only one left; fillList then treats the frame as
            // being at the top level.
            listCur.clearItems()

            // Entry 0 is the root. Paths and commits skip it, and listCur.size() == 1 means
            // nothing has been picked.
            val item = ListItem()
            item.name = App.getString(R.string.类)
            listCur.addItem(item)

            // The path bar stays hidden until something beyond the root is chosen; showItem shows
            // it again.
            listCur.visibility = View.GONE

            fillList(null, jianData, false)
        }

        /**
         * Rebuilds listTag. data supplies a line of candidate objects, classData supplies members,
         * and isSymbol lets JianTextObj entries through, which only the symbol list uses.
         */
        fun fillList(data: JianTagData?, classData: SuperData?, isSymbol: Boolean) {
            val back = ArrayList<JianObj2>()

            // Keyword and literal entries are offered only at the top level, before anything has
            // been picked.
            if (listCur.size() == 1) {
                if (contentType == 1) {
                    for (str in listOf(
                        App.getString(R.string.创建功能),
                        App.getString(R.string.执行事件),
                        App.getString(R.string.引用类)
                    )) {
                        back.add(EKEY(str))
                    }
                }
                // Types 0 and 1 share the statement keywords; type 1 also gets the function, event
                // and class entries added just above.
                if (contentType == 1 || contentType == 0) {
                    for (str in listOf(
                        App.getString(R.string.创建变量),
                        App.getString(R.string.循环),
                        App.getString(R.string.判断),
                        App.getString(R.string.如果真),
                        App.getString(R.string.返回),
                        App.getString(R.string.跳出循环)
                    )) {
                        back.add(EKEY(str))
                    }
                    for (s in listOf("E3", "JS")) {
                        back.add(EKEY(s))
                    }
                }
                // Type 2 starts with the two logic literals and the literal editors, then the
                // block keywords.
                if (contentType == 2) {
                    back.add(LogicObj("真"))
                    back.add(LogicObj("假"))

                    for (str in listOf(
                        App.getString(R.string.符号),
                        "E3",
                        "JS",
                        App.getString(R.string.数字),
                        App.getString(R.string.文本)
                    )) {
                        back.add(EKEY(str))
                    }
                    for (str in listOf(
                        App.getString(R.string.循环),
                        App.getString(R.string.判断),
                        App.getString(R.string.如果真)
                    )) {
                        back.add(EKEY(str))
                    }
                }
            }

            when (contentType) {
                // For types 0 to 2, candidates come from data first, then classData variables and
                // functions, then every class in the super data except the five built-in base
                // classes.
                0, 1, 2 -> {
                    if (data != null) {
                        for (obj in data.line) {
                            when (obj) {
                                is EnVar -> back.add(obj)
                                is EnFun -> back.add(obj)
                                is JianTagDataValue -> {
                                    // built-in base classes are not offered here
                                    if (!listOf("逻辑", "数字", "文本", "视图", "页面").contains(obj.name))
                                        back.add(obj)
                                }
                                is JianTextObj -> {
                                    // Symbol text objects are listed only when showItem has asked
                                    // for the symbol list.
                                    if (isSymbol)
                                        back.add(obj)
                                }
                            }
                        }
                    }
                    if (classData != null) {
                        for (variable in classData.vars()) {
                            back.add(variable)
                        }
                    }
                    if (classData != null) {
                        for (fn in classData.funs()) {
                            back.add(fn)
                        }
                    }
                    // Classes are appended even when data is the symbol list, so they follow the
                    // symbols.
                    val superData = listener?.getTagListener()?.getSuperData()
                    if (superData != null) {
                        for (cls in superData.classes()) {
                            if (!listOf("逻辑", "数字", "文本", "视图", "页面").contains(cls.name)) {
                                back.add(cls)
                            }
                        }
                    }
                }
                // Type 3 keeps every variable, but only functions whose return type resolves to a
                // class, so each choice can be followed further; variables come before functions.
                3 -> {
                    val iVar = ArrayList<JianObj2>()
                    val iFun = ArrayList<JianObj2>()

                    if (data != null) {
                        for (obj in data.line) {
                            when (obj) {
                                is EnVar -> iVar.add(obj)
                                is EnFun -> {
                                    if (hasClassData(obj.returnType)) {
                                        iFun.add(obj)
                                    }
                                }
                            }
                        }
                    }
                    if (classData != null) {
                        iVar.addAll(classData.vars())
                    }

                    if (classData != null) {
                        for (fn in classData.funs()) {
                            if (hasClassData(fn.returnType))
                                iFun.add(fn)
                        }
                    }
                    back.addAll(iVar)
                    back.addAll(iFun)
                }
                // Type 4 keeps every function, but only variables whose type resolves to a class;
                // functions are listed first.
                4 -> {
                    val iVar = ArrayList<JianObj2>()
                    val iFun = ArrayList<JianObj2>()

                    if (data != null) {
                        for (obj in data.line) {
                            if (obj is EnVar && hasClassData(obj.type)) {
                                iVar.add(obj)
                                continue
                            }
                            if (obj is EnFun) {
                                iFun.add(obj)
                            }
                        }
                    }

                    if (classData != null) {
                        for (variable in classData.vars()) {
                            if (hasClassData(variable.type))
                                iVar.add(variable)
                        }
                    }
                    if (classData != null) {
                        iFun.addAll(classData.funs())
                    }
                    back.addAll(iFun)
                    back.addAll(iVar)
                }
                // Type 5 lists events first, then class-returning functions, then class-typed
                // variables.
                5 -> {
                    val iVar = ArrayList<JianObj2>()
                    val iFun = ArrayList<JianObj2>()
                    val iE = ArrayList<JianObj2>()
                    if (data != null) {
                        for (obj in data.line) {
                            if (obj is EnVar && hasClassData(obj.type)) {
                                iVar.add(obj)
                                continue
                            }
                            if (obj is EnFun && hasClassData(obj.returnType)) {
                                iFun.add(obj)
                            }
                        }
                    }

                    if (classData != null) {
                        for (variable in classData.vars()) {
                            if (hasClassData(variable.type))
                                iVar.add(variable)
                        }
                    }
                    if (classData != null) {
                        for (fn in classData.funs()) {
                            if (hasClassData(fn.returnType))
                                iFun.add(fn)
                        }
                    }
                    if (classData != null) {
                        val events = classData.events()
                        for (key in events.keys) {
                            // Each key of the events map becomes an EnEvent with that name, and
                            // the mapped list, if present, becomes its parameters.
                            val ev = EnEvent()
                            ev.updateName(key)
                            events[key]?.let { ev.pars.addAll(it) }
                            iE.add(ev)
                        }
                    }

                    back.addAll(iE)
                    back.addAll(iFun)
                    back.addAll(iVar)
                }
                // Type 6 lists only classes backed by EEditClassFun and always ends with the 通用
                // type.
                6 -> {
                    val superData = listener?.getTagListener()?.getSuperData()
                    if (superData != null) {
                        for (cls in superData.classes()) {
                            if (cls.data is EEditClassFun) {
                                back.add(cls)
                            }
                        }
                    }
                    back.add(JianTagType("通用"))
                }
            }

            val nData = ArrayList<ListItem>()

            // The 核心库 row is added at the top level for types 0, 1, 2 and 4; id -11 marks that
            // row.
            if (listCur.size() == 1 && (contentType == 4 || contentType == 1 || contentType == 0 || contentType == 2)) {
                val item = ListItem(name = App.getString(R.string.核心库))
                item.nameColor = AppColors.coreColor
                item.id = -11
                nData.add(item)
            }

            // Objects that createItem cannot display are dropped. An exception from createItem
            // aborts the whole rebuild before listTag is cleared.
            for (obj in back) {
                val it = createItem(obj, classData) ?: continue

                nData.add(it)
            }

            listTag.clear()
            listTag.addItems(nData)

            // The empty notice depends only on the rebuilt candidate list.
            ttNoData.visibility = if (listTag.list.size == 0) View.VISIBLE else View.GONE
        }

        /**
         * Looks up the class data of [type] and binds its generic names to the type's generic arguments.
         */
        fun findClassData(type: JianTagType?): SuperData? {
            // A null type finds nothing; otherwise the class with the same name in the super data
            // wins.
            if (type == null)
                return null

            val superData = listener?.getTagListener()?.getSuperData()
            if (superData != null) {
                for (cls in superData.classes()) {
                    if (cls.name == type.name) {
                        val data = cls.data
                        if (data is EEditClassFun) {
                            // Generics are bound only when the argument count equals the class's
                            // generic name count. For example, one argument against genericNames
                            // ["T"] stores T mapped to the argument's code. This writes into the
                            // shared class data, so hasClassData has the same effect.
                            val size = type.generics.size
                            val classFun = data
                            if (classFun.genericNames != null && size == classFun.genericNames!!.size) {
                                if (size > 0) {
                                    for (i in 0 until size) {
                                        val typeCode = type.generics[i].toCode(0)
                                        classFun.genericMap[classFun.genericNames!![i]] = typeCode
                                    }
                                }
                            }
                        }
                        // Returns the matching class's data whatever its kind, including null,
                        // which callers treat as not found.
                        return cls.data
                    }
                }
            }
            return null
        }

        /**
         * Turns one candidate into a list row with a name, a colour, an optional msg and defObj;
         * it returns null for kinds it cannot display.
         */
        fun createItem(it: JianObj2, classData: SuperData?): ListItem? {
            val item: ListItem
            when (it) {
                is EKEY -> {
                    item = ListItem()
                    item.name = it.name
                    item.nameColor = App.getColor(R.color.name)
                }
                is EnVar -> {
                    item = ListItem()
                    item.nameColor = AppColors.varColor
                    item.name = it.name
                    // msg carries the variable's type name with a leading space; addItem trims it
                    // to decide whether the variable leads to a class. 通用 is skipped.
                    if (it.type != null && it.type!!.name != "通用") {
                        item.msg = " " + it.type!!.name
                    } else {
                        item.msg == ""
                    }
                }
                is JianTagType -> {
                    item = ListItem()
                    item.name = it.name
                    item.nameColor = AppColors.typeColor
                }
                is JianTagDataValue -> {
                    item = ListItem()
                    // In the class picker a class becomes a type entry. Elsewhere it becomes a
                    // constructor-like function named after the class that returns that class and
                    // takes its parameters, and that function is then rendered by the EnFun
                    // branch.
                    if (it.data is EEditClassFun) {
                        if (contentType == 6) {
                            item.name = (it.data as EEditClassFun).displayName()
                            item.nameColor = AppColors.typeColor
                            item.defObj = JianTagType(it.data as EEditClassFun)
                            return item
                        }

                        val fn = EnFun()
                        fn.updateName(it.name)
                        fn.returnType = JianTagType(it.name)
                        fn.pars.addAll((it.data as EEditClassFun).pars)
                        return createItem(fn, classData)
                    }
                    // Data that is neither EEditClassFun nor PlainFun throws, which ends the
                    // calling fillList.
                    if (it.data !is PlainFun) {
                        throw Exception("无效类型${it.toCode(0)}")
                    }
                    item.name = it.name
                    item.nameColor = AppColors.coreColor
                    item.defObj = it
                    item.msg = it.name
                    return item
                }
                is EnFun -> {
                    item = ListItem()
                    // The row shows the signature with generic parameters resolved, and msg holds
                    // the resolved return type name, which addItem uses for its class check.
                    item.name = describe(it, classData)
                    item.nameColor = AppColors.funColor
                    item.msg = mapParamName(it.returnType?.name ?: "", classData)
                    item.defObj = it
                    return item
                }
                is EnEvent -> {
                    item = ListItem()
                    item.nameColor = AppColors.funColor
                    item.name = describe(it, null)
                }
                is LogicObj -> {
                    item = ListItem()
                    item.nameColor = AppColors.coreColor
                    item.name = it.toCode(0)
                }
                is NumberObj -> {
                    item = ListItem()
                    item.nameColor = AppColors.numberColor
                    item.name = it.toCode(0)
                }
                is JianTextObj -> {
                    item = ListItem()
                    item.nameColor = AppColors.coreColor
                    item.name = it.toCode(0)
                }
                else -> {
                    App.log("未知类型C", it::class.java)
                    return null
                }
            }
            // Every branch that does not return early stores the candidate itself as defObj.
            item.defObj = it
            return item
        }

        /**
         * True when findClassData resolves type; as a side effect it binds that type's generics.
         */
        fun hasClassData(type: JianTagType?): Boolean {
            if (type != null) {
                val bType = findClassData(type)
                if (bType != null)
                    return true
            }
            return false
        }

        /**
         * Parses the code of the element being replaced and preselects it only when it parses to
         * exactly one line; parse failures are ignored.
         */
        fun loadFromText(s: String?) {
            if (s == null || s.isEmpty())
                return
            try {
                val parser = JianParser()
                val jian = parser.parse(s)
                if (jian != null && jian.line.size == 1) {
                    val eobj = jian.line[0]
                    selectObj(eobj)
                }
            } catch (e: Exception) {
            }
        }

        // Replaces a generic parameter name with the type bound to it in the class data
        fun mapParamName(str: String, classData: SuperData?): String {
            var s = str
            // Only EEditClassFun data has a generic map. With T bound to 文本, "T" becomes "文本" and
            // any unbound name comes back unchanged.
            if (classData is EEditClassFun) {
                if (classData.genericMap.containsKey(s)) {
                    val mapped = classData.genericMap[s]
                    if (mapped != null)
                        s = mapped
                }
            }
            return s
        }

        /**
         * Rebuilds the path for an existing element and then opens its last entry.
         */
        fun selectObj(eobj: JianObj2) {
            if (eobj is JianListObj) {

                val jianData = nJianData
                if (jianData != null) {
                    // A chain is resolved one element at a time: the first element against
                    // nJianData, each later one against the class named by the previous entry's
                    // msg. objs must not be empty.
                    val item = createListItem(eobj.objs[0], jianData)

                    listCur.addItem(item)
                    var prev = item

                    for (i in 1 until eobj.objs.size) {
                        val obj = eobj.objs[i]
                        // Every later chain element is resolved against the class named by the
                        // previous entry's msg. When that class cannot be found, an empty
                        // EEditClassFun is used, so the element still gets an entry.
                        var classData = findClassData(JianTagType(prev.msg))

                        if (classData == null)
                            classData = EEditClassFun()
                        prev = createListItem(obj, classData)
                        listCur.addItem(prev)
                    }
                }
            } else {
                // A symbol text is not rebuilt as an entry; it is treated as picking the 符号
                // keyword, which opens the symbol list.
                if (eobj is JianTextObj) {
                    val item = ListItem()
                    item.defObj = EKEY(App.getString(R.string.符号))
                    item.name = App.getString(R.string.符号)
                    addItem(
                        item
                    )
                    return
                }
                // Without data from show nothing is added, and the open step then falls on the
                // current last entry.
                val jianData = nJianData ?: return
                listCur.addItem(createListItem(eobj, jianData))
            }
            showItem(listCur.size() - 1)
        }

        /**
         * Wraps a parsed element as a path entry: name from describe, defObj the element, oldObj
         * the declaration it matches and msg the class name to continue from.
         */
        fun createListItem(obj: JianObj2, classData: SuperData): ListItem {
            val item = ListItem()

            item.name = describe(obj, classData)
            item.defObj = obj
            if (obj is EgVar) {
                for (variable in classData.vars()) {
                    // The first variable of classData with the same name wins, and its type code
                    // becomes msg.
                    if (variable.name == obj.name && item.oldObj == null) {
                        item.oldObj = variable
                        item.msg = variable.type?.toCode(0) ?: ""
                    }
                }

                // A reference with no matching variable is tried as a class name; the last class
                // with that name and non-null data wins, and msg becomes the class name.
                if (item.oldObj == null) {
                    val superData = listener?.getTagListener()?.getSuperData()
                    if (superData != null) {
                        for (cls in superData.classes()) {
                            if (cls.name == obj.name && cls.data != null) {
                                item.oldObj = cls
                                item.msg = cls.name
                            }
                        }
                    }
                }

            } else if (obj is EgFun) {
                // declaration used when none matches the argument count
                var sameCount: EnFun? = null
                // Same-name functions with exactly as many parameters as the call has arguments
                // become oldObj; a later exact match replaces an earlier one.
                for (fn in classData.funs()) {
                    if (fn.name == obj.name) {
                        if (fn.pars.size == obj.args.size) {
                            item.oldObj = fn
                            continue
                        }
                        // The fallback is the first same-name function, or for a call with no
                        // arguments the last one. For example, f(a) against f() and f(x, y) falls
                        // back to f().
                        if (obj.args.size == 0 || sameCount == null)
                            sameCount = fn
                    }
                }
                if (item.oldObj == null) {
                    // Without a match in classData, stored function records with this name are
                    // tried; each one is rebuilt as an EnFun and matched the same way.
                    val find = LitePal.where("name=?", obj.name).find(E3FunSql::class.java)
                    for (sql in find) {
                        val fn = EnFun()
                        // The stored name is used without its first two characters.
                        fn.updateName(sql.name.substring(2))
                        var pars: List<OItem>? = null
                        try {
                            pars = GsonUtils.fromJson<List<OItem>>(
                                sql.pars, GsonUtils.getListType(
                                    OItem::class.java
                                )
                            )
                        } catch (e: Exception) {
                        }
                        if (pars != null) {
                            var i = 0
                            for (par in pars) {
                                // Parameters get positional names 参数0, 参数1 and so on, typed from
                                // each record's a field with v as the third argument; unreadable
                                // JSON leaves the function without parameters.
                                fn.pars.add(
                                    JianTagArg(
                                        "参数${i}",
                                        JianTagType(par.a),
                                        par.v
                                    )
                                )
                                i++
                            }
                        }
                        val item1 = try {
                            GsonUtils.fromJson(sql.rt, OItem::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        // An unreadable or missing return record gives the 通用 type.
                        fn.returnType = JianTagType(item1?.a ?: "通用")
                        if (fn.pars.size == obj.args.size) {
                            item.oldObj = fn
                            continue
                        }
                        if (obj.args.size == 0 || sameCount == null)
                            sameCount = fn
                    }
                }
                // With no exact argument-count match, the fallback is used; it stays null when no
                // function of that name exists.
                if (item.oldObj == null) {
                    item.oldObj = sameCount
                }
            }
            return item
        }

        /**
         * Builds the text shown for an element in the path or candidate list.
         */
        fun describe(obj: JianObj2, classData: SuperData?): String {

            var msg = ""
            when (obj) {
                is EnFun -> {
                    // Parameter types are joined with commas after generic mapping; with pars of
                    // type T and 数字 and T bound to 文本, get gives "get(文本,数字)".
                    for (x in obj.pars) {
                        msg += mapParamName(x.type.name, classData) + ","
                    }
                    if (msg.endsWith(",")) {
                        msg = msg.substring(0, msg.length - 1)
                    }
                    return obj.name + "(" + msg + ")"
                }
                is EgFun -> {
                    return obj.toCode(0)
                }
                is EnEvent -> {
                    // Each parameter shows its name, plus ":type" unless the type is 通用; an
                    // unnamed parameter shows its type instead. For one parameter v of type 视图,
                    // event e gives "e{v:视图 ->..}".
                    for (par in obj.pars) {
                        msg += par.name

                        if (par.name.isEmpty()) {
                            msg += par.type
                        } else {
                            if (par.type.name != "通用")
                                msg += ":${par.type.name}"
                        }
                        msg += ","

                    }
                    if (msg.endsWith(",")) {
                        msg = msg.substring(0, msg.length - 1)
                    }
                    return obj.name + "{" + msg + " ->..}"
                }
                is EnVar -> {
                    return obj.name
                }
                is BlankItem -> {
                    // Blank items are labelled by their type marker: "js", "'" and "e2" get fixed
                    // labels, and anything else gets the 文本 string.
                    return when (obj.type) {
                        "js" -> "JS"
                        "'" -> "E3"
                        "e2" -> "E2"
                        else -> App.getString(R.string.文本)
                    }

                }
                is TextObj -> {
                    return App.getString(R.string.文本)
                }
                is NumberObj -> {
                    return App.getString(R.string.数字)
                }
                is JianTagDataValue -> {
                    // A class shows its display name in the class picker, and elsewhere its name
                    // followed by its parameters joined with commas.
                    if (obj.data is EEditClassFun) {
                        if (contentType == 6) {
                            return (obj.data as EEditClassFun).displayName()
                        } else {
                            val classFun = obj.data as EEditClassFun
                            return "${classFun.name}(${classFun.pars.joinToString(",")})"
                        }
                    }
                    // Data other than EEditClassFun only raises a toast, and the bare name is
                    // still returned.
                    App.toast("数据类型无效 ${obj.name}")
                    return obj.name
                }

                else -> {
                    return obj.toCode(0)
                }
            }
        }

        /**
         * Opens path entry i: it shows the parameter panel or an editor, or lists the members of
         * the class the entry leads to.
         */
        fun showItem(i: Int) {
            framePar.removeAllViews()
            framePar.visibility = View.GONE
            onClickEnterRunning = null
            btnParContinue.visibility = View.GONE

            DpUtils.hideInput(context, this, true)

            // listTag is cleared up front, so a branch that lists nothing leaves the candidate
            // list empty.
            val l = listCur.getItem(i) as ListItem

            listTag.clear()

            // The path bar appears once anything beyond the root is in it.
            if (listCur.size() > 1) {
                listCur.visibility = View.VISIBLE
            } else {
                listCur.visibility = View.GONE
            }

            val obj = l.defObj
            var retType: JianTagType? = null
            when (obj) {

                is EgFun -> {
                    // The call's own return type is the default for the member lookup at the end;
                    // the matched declaration overrides it below when it has one.
                    retType = obj.returnType
                    val js = l.oldObj
                    // Only a call matched to a declaration with parameters gets the parameter
                    // panel; a declaration without parameters falls through to the member listing.
                    if (js is EnFun) {
                        if (js.pars.size > 0) {
                            // the function takes parameters: show an input for each of them
                            val pp = ObjSelContentBase(context, nJianData!!, listener!!.getTagListener())
                            framePar.addView(pp)
                            framePar.visibility = View.VISIBLE

                            val call = l.defObj as EgFun

                            pp.removeAllViews()

                            pp.callObj = call
                            call.returnType = js.returnType

                            val tPar = TextView(pp.context)
                            tPar.minHeight = DpUtils.dp(35)
                            tPar.setTextColor(AppColors.textColor)
                            tPar.setPadding(DpUtils.dp(10), 0, 0, DpUtils.dp(1))
                            tPar.textSize = 14f
                            tPar.gravity = Gravity.CENTER_VERTICAL
                            pp.addView(tPar)

                            // The header shows the call's note, if any, on its own line, followed
                            // by its return type or the 无返回 text.
                            val rType = call.returnType
                            if (call.note.isNotEmpty()) tPar.text = "${call.note}\n"
                            tPar.text = tPar.text.toString() + if (rType != null) {
                                "返回：${rType.toCode(0)}"
                            } else {
                                "无返回"
                            }

                            // One row per declared parameter, each with a name label and an empty
                            // content view bound to the panel's listener and data.
                            for (x in js.pars) {
                                val name = x.name
                                val sString = x.type.toCode(0)
                                val item = View.inflate(
                                        pp.context,
                                        R.layout.kr_jian_openview_jiantagcontent,
                                        null
                                )
                                val main2Name = item.findViewById<TextView>(R.id.name)
                                val contentView = item.findViewById<JianTagContentView>(R.id.value)
                                main2Name.text = "${name}："
                                main2Name.setOnClickListener { }
                                contentView.clear()
                                val contentTag = JianEmptyObj()

                                contentView.setup(contentTag,
                                        pp.tagListener, pp.jianData
                                ) { }
                                pp.addView(item)
                            }
                            // Child 0 is the header, so argument k goes into child k+1; arguments
                            // beyond the declared parameters have no row and are skipped.
                            var n = 0
                            for (e in call.args) {
                                n++
                                if (pp.childCount <= n)
                                    continue
                                val content =
                                        pp.getChildAt(n).findViewById<View>(R.id.value)
                                if (content is JianTagContentView) {
                                    if (e is JianEmptyObj) {
                                        content.setContent(e)
                                    } else {
                                        val jian = JianEmptyObj()
                                        jian.items.add(e)
                                        content.setContent(jian)
                                    }
                                }
                            }

                            // While the panel is open, confirm commits the path through
                            // commitChoice and completes.
                            onClickEnterRunning = {
                                commitChoice()
                                listener?.complete()
                                true
                            }

                            // If the function returns a known class, continue lists that class's
                            // members without adding the call to the path.
                            val classData = findClassData(js.returnType)
                            if (classData != null) {
                                btnParContinue.visibility = View.VISIBLE
                                btnParContinue.setOnClickListener {
                                    fillList(null, classData, false)
                                }
                            } else {
                                btnParContinue.visibility = View.GONE
                            }

                            return
                        }
                        // For a declaration without parameters, its return type decides which
                        // class's members are listed next.
                        retType = js.returnType ?: retType
                    }
                }
                is EKEY -> {
                    // Keyword entries branch on the row's name: 符号 lists fixed symbol text
                    // objects, and the four literal keywords open an editor on a fresh object.
                    when (l.name) {
                        App.getString(R.string.符号) -> {
                            // The symbol list is passed as data with isSymbol set, so fillList
                            // keeps the JianTextObj entries.
                            val jian = JianTagData()
                            for (symbol in listOf(
                                    "=",
                                    "+",
                                    "-",
                                    "×",
                                    "÷",
                                    "%",
                                    "!",
                                    "<",
                                    ">",
                                    ".",
                                    "(",
                                    ")",
                                    "[",
                                    "]",
                                    "==",
                                    "<=",
                                    ">="
                            )) {
                                jian.line.add(JianTextObj(symbol))
                            }

                            fillList(jian, null, true)
                        }
                        "E3" -> {
                            showEditor(BlankItem("'", "", ""))
                            return
                        }
                        "JS" -> {
                            showEditor(BlankItem("js", "", ""))
                            return
                        }
                        App.getString(R.string.数字) -> {
                            showEditor(NumberObj())
                            return

                        }
                        App.getString(R.string.文本) -> {
                            showEditor(TextObj())
                            return

                        }
                    }
                }
                is BlankItem -> {
                    // Existing literal entries are edited in place; the editor writes into this
                    // defObj.
                    showEditor(l.defObj!!)
                    return
                }
                is NumberObj -> {
                    showEditor(l.defObj!!)
                    return
                }
                is TextObj -> {
                    showEditor(l.defObj!!)
                    return
                }
                is EgVar -> {
                    // A variable reference continues with the members of its declared type.
                    retType = obj.type
                }
            }
            // When the type does not resolve to a class, nothing is listed and listTag stays
            // empty.
            if (retType != null) {
                val classData = findClassData(retType)
                if (classData != null) {
                    fillList(null, classData, false)
                }
            }
        }

        /**
         * Puts a single text field into framePar for a blank, number or text object and redirects
         * confirm to write the field back into that object. It runs only right after showItem has
         * cleared framePar.
         */
        fun showEditor(obj: JianObj2) {
            val ed = EditText(context)
            ed.textSize = 15f
            ed.setPadding(DpUtils.dp(10), DpUtils.dp(5), DpUtils.dp(10), DpUtils.dp(5))

            ed.setBackgroundResource(R.drawable.bg_x_r5)
            ed.minHeight = DpUtils.dp(60)

            framePar.visibility = View.VISIBLE
            // The margins are set after addView because the FrameLayout supplies the child's
            // LayoutParams only when it is added.
            framePar.addView(ed)
            (ed.layoutParams as FrameLayout.LayoutParams).marginStart = DpUtils.dp(10)
            (ed.layoutParams as FrameLayout.LayoutParams).marginEnd = DpUtils.dp(10)
            when (obj) {
                is NumberObj -> {
                    ed.setText(obj.value.toString())
                    // Number input allows a sign and a decimal point.
                    ed.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
                    ed.setTextColor(AppColors.numberColor)
                }
                is BlankItem -> {
                    ed.setText(obj.code)
                }
                is TextObj -> {
                    ed.setText(obj.text)
                    ed.setTextColor(AppColors.stringColor)
                }
            }

            // Confirm stores the trimmed field text into obj, commits obj without a declaration
            // and completes; the path is not used here.
            onClickEnterRunning = {
                btnParContinue.visibility = View.GONE
                when (obj) {
                    is BlankItem -> {
                        obj.code = ed.text.toString().trim()
                    }
                    is NumberObj -> {
                        obj.value = ed.text.toString().trim()
                    }
                    is TextObj -> {
                        obj.text = ed.text.toString().trim()
                    }
                }
                listener?.onCommit(obj, null)
                listener?.complete()
                true
            }
            // Puts focus and the soft keyboard on the new field.
            KeyboardUtils.showKeyboard(ed)
        }

        /**
         * Commits the last path entry through the listener. It returns false when only the root is
         * present or when the entry carries no object, and true otherwise, even without a
         * listener.
         */
        fun commitChoice(): Boolean {
            if (listCur.size() == 1) {
                return false
            }

            val i = listCur.size() - 1
            val item = listCur.getItem(i) as ListItem
            val obj = item.defObj

            // A call matched to a declaration is prefixed with the entries between the root and
            // itself. With root, a and b(), the call b becomes "a.b" and is committed with its
            // declaration.
            if (obj is EgFun && item.oldObj is EnFun) {
                buildPath()
                var path = ""
                for (index in 1 until listCur.size() - 1) {
                    val entry = listCur.getItem(index) as ListItem
                    path += itemText(entry) + "."

                }
                obj.updateName(path + obj.name)

                if (listener != null)
                    listener!!.onCommit(obj, item.oldObj as EnFun)
            } else if (obj is EgVar) {
                // A variable reference takes the whole path after the root as its name; root, a
                // and b give "a.b".
                obj.name = buildPath()
                if (listener != null)
                    listener!!.onCommit(obj, null)
            } else if (obj is EnEvent) {
                var path = ""
                for (index in 1 until listCur.size() - 1) {
                    val entry = listCur.getItem(index) as ListItem
                    path += itemText(entry) + "."

                }
                obj.updateName(path + obj.name)

                if (listener != null)
                    listener!!.onCommit(obj, null)
            } else if (obj is EKEY) {
                // A keyword becomes a new empty object of its kind. Both the literal names and the
                // resource strings are accepted, and unknown keywords give an empty BlankItem.
                if (listener != null) {
                    // create an empty object of the chosen keyword's kind
                    val created: JianObj2 = when (obj.name) {
                        "赋值", "变量赋值" -> AssignObj()
                        App.getString(R.string.创建变量) -> EnVar()
                        "返回", App.getString(R.string.返回) -> ReturnObj()
                        "跳出循环", App.getString(R.string.跳出循环) -> BlankItem("跳出循环")
                        App.getString(R.string.创建功能) -> EnFun()
                        App.getString(R.string.执行功能) -> EgFun()
                        App.getString(R.string.引用变量) -> EgVar()
                        App.getString(R.string.运算), App.getString(R.string.自由组合) -> JianEmptyObj()
                        App.getString(R.string.循环) -> ForLoop()
                        App.getString(R.string.如果真) -> IfBlock()
                        App.getString(R.string.判断) -> WhenBlock()
                        App.getString(R.string.参数) -> JianTagArg()
                        App.getString(R.string.文本) -> TextObj()
                        App.getString(R.string.布局) -> LayoutObj()
                        App.getString(R.string.继承) -> JianTagDataValue()
                        "逻辑", App.getString(R.string.逻辑) -> LogicObj()
                        "引用", App.getString(R.string.引用类) -> InheritDef("")
                        App.getString(R.string.执行事件), App.getString(R.string.事件) -> EnEvent()
                        "符号", App.getString(R.string.符号) -> JianTextObj("+")
                        else -> BlankItem()
                    }
                    listener!!.onCommit(created, null)
                }
            } else {

                // Any other entry, including a call that matched no declaration, is committed as
                // is with its oldObj and without a path prefix.
                if (item.defObj == null)
                    return false

                if (listener != null)
                    listener!!.onCommit(item.defObj!!, item.oldObj)
            }

            return true
        }

        /**
         * Gives the text an entry contributes to a committed path; for ordinary entries this is
         * its displayed name.
         */
        fun itemText(item: ListItem): String {
            val name: String = if (!item.t3) {
                item.name
            } else {
                val sb = StringBuilder()
                sb.append(item.name)

                sb.append("(")
                if (sb.endsWith(",")) {
                    sb.delete(sb.length - 1, sb.length)
                }
                sb.append(")")
                ""
            }
            return name
        }

        // Joins the selected path entries after the root with "."
        fun buildPath(): String {
            // Joins every entry after the root with "."; root, a and b give "a.b", and a path
            // holding only the root gives an empty string.
            val sb = StringBuilder()
            for (index in 1 until listCur.size()) {
                val entry = listCur.getItem(index) as ListItem
                sb.append(itemText(entry))
                sb.append(".")

            }
            if (sb.endsWith(".")) {
                sb.delete(sb.length - 1, sb.length)

            }
            return sb.toString()
        }

        /**
         * [defObj] is the object this entry stands for, [oldObj] the declaration it was resolved from.
         */
        inner class ListItem : cn.wellalix.widget.listview.ListItem {
            var defObj: JianObj2? = null
            var oldObj: JianObj2? = null

            constructor() : super()

            /**
             * Creates an entry that shows name; defObj and oldObj stay null until set.
             */
            constructor(name: String) : super() {
                this.name = name
            }

        }

    }

}
