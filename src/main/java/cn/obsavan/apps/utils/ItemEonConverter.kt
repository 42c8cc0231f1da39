/*
 * Converts a QmouItem into an EON object tree and writes it as a .mk view file. writeItemFile
 * picks one private builder by item.type. Each builder fills the shared EONObject with a 类型 label,
 * an optional 源 from hostValue, attributes, events and a 数据 array. parseValue turns raw rule text
 * into plain strings, EonE3 expressions or EonJs scripts, and buildVars splits item variables into
 * UI ones (prefixed "@") and data ones. toViewPath and the inline "view/…mk" strings make every
 * view reference relative to the scheme folder.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.eon.eonobj.EonJs
import cn.obsavan.apps.extend.eon.eonobj.EonK2V
import cn.obsavan.apps.extend.eon.eonobj.EonStrObj
import cn.obsavan.apps.extend.eon.eonobj.ForVarObj
import cn.obsavan.apps.extend.qm2.Q2List
import cn.obsavan.apps.extend.qm2.QmouItem
import cn.nr19.jian.utils.OItem
import cn.obsavan.toolutils.isEmpty
import cn.obsavan.toolutils.substringAfter
import cn.obsavan.toolutils.substringBefore

import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson

import java.io.File
import java.util.Locale
import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONObject

/**
 * QmouItem → EON .mk 文件转换器
 */
object ItemEonConverter {

    /**
     * 将 QmouItem 写出为 .mk 文件
     *
     * @param dir 方案目录路径 (保存目标)
     * @param item QmouItem 实例
     */
    @JvmStatic
    fun writeItemFile(dir: String, item: QmouItem) {
        // obj is filled only by the builder chosen below and is serialized after that builder
        // returns.
        val obj = EONObject()

        // Types 8 and 35 share one builder, which reads item.type again to pick the direction. Any
        // other code returns here, before the view folder is created, so no file is written.
        when (item.type) {
            1 -> buildQmouList(item, obj, dir)
            2 -> buildFlowTabs(item, obj, dir)
            5 -> buildTabsCuiObj(item, obj, dir)
            8, 35 -> buildTabPanel(item, obj, dir)
            22 -> buildPlayerObj(item, obj, dir)
            23 -> buildVPanel(item, obj, dir)
            33 -> buildFlip(item, obj, dir)
            34 -> buildSearch(item, obj, dir)
            36 -> buildPanelObj(item, obj, dir)
            else -> return
        }

        // Paths are built by plain concatenation, so dir must end with a separator; dir "/a/b/"
        // and sign "home" give "/a/b/view/home.mk".
        val viewDir = File("${dir}view/")
        if (!viewDir.exists()) viewDir.mkdirs() else viewDir.isDirectory
        // The file is named after item.sign and is written with the plain-overwrite form of
        // FileIOUtils.writeFileFromString.
        FileIOUtils.writeFileFromString("${dir}view/${item.sign}.mk", obj.toString())
    }

    // ////////////////////////////////////////////////////////////////////////
    // 公共方法
    // ////////////////////////////////////////////////////////////////////////

    /**
     * 将值文本解析为 EON 值
     */
    @JvmStatic
    fun parseValue(raw: String): Any {
        // A leading "@" marks a UI variable in buildVars; only one character is stripped, so "@@x"
        // becomes "@x".
        var v = raw
        if (raw.startsWith("@")) {
            v = raw.substring(1)
        }
        // 形如 .xx(...) 的链式调用视为 E3 表达式
        val regex = "^(\\.[a-zA-Z_][a-zA-Z0-9_]{0,4}\\(.*?\\))+$"
        // The pattern is anchored at both ends, so find() succeeds only if the whole value is a
        // chain of calls. Each call is a dot, a 1–5 character identifier and a parenthesised part:
        // ".txt(a).gets()" matches, "abc.txt(a)" does not because it must start with a dot.
        val isE3 = if (!isEmpty(v)) {
            if (v == regex) {
                true
            } else {
                try {
                    if (!isEmpty(v) && !isEmpty(regex)) {
                        Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(v).find()
                    } else {
                        false
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }
        } else {
            false
        }
        // The E3 test runs first, then the "js=" prefix: "js=a+1" yields EonJs("a+1"). An empty
        // value becomes an empty EonE3 rather than an empty string, and anything else is returned
        // as a plain String.
        return when {
            isE3 -> EonE3(v)
            v.startsWith("js=") -> EonJs(v.substring(3))
            v.isEmpty() -> EonE3("")
            else -> v
        }
    }

    @JvmStatic
    fun hostValue(host: OItem): Any {
        // host.a selects the source kind. "#文本" returns the text unchanged, and "#爬虫" turns a JSON
        // request description into an E3 call. Any other kind drops its first character and
        // upper-cases the rest with the default locale, so "#abc" becomes "#ABC".
        return when (host.a) {
            "#文本" -> host.v
            "#爬虫" -> {
                // An empty spec returns an empty string from hostValue directly, not an E3
                // expression.
                if (host.v.isEmpty()) return ""
                val o = EONObject()
                // The JSONObject constructor throws JSONException on malformed text; nothing here
                // catches it, so it reaches the caller of writeItemFile.
                val jpj = JSONObject(host.v)
                // mode 1 maps to OKHTTP, 2 to WEB, and any other number to JSOUP.
                o.put("模式", when (AttrUtils.getInt(jpj, "mode", 1)) {
                    1 -> "OKHTTP"
                    2 -> "WEB"
                    else -> "JSOUP"
                })
                o.put("地址", AttrUtils.getStr(jpj, "url"))
                o.put("UA", AttrUtils.getStr(jpj, "ua"))
                o.put("POST", AttrUtils.getStr(jpj, "post"))
                o.put("编码", AttrUtils.getStr(jpj, "code"))
                o.put("COOKIE", AttrUtils.getStr(jpj, "cookie"))
                o.put("协议头", AttrUtils.getStr(jpj, "head"))
                o.put("起始", AttrUtils.getOpt(jpj, "pn_start"))
                o.put("递增", AttrUtils.getOpt(jpj, "pn_raise"))
                // The request object's text becomes the argument of a 读源码 call inside the E3
                // expression.
                EonE3("读源码(${o.toString(false, false, true)})")
            }
            else -> "#${host.a.substring(1).uppercase(Locale.getDefault())}"
        }
    }

    @JvmStatic
    fun buildVars(src: List<OItem>, ui: Boolean): EONArray {
        val arr = EONArray()
        for (it in src) {
            if (ui && !it.v.startsWith("@")) continue
            if (!ui && it.v.startsWith("@")) continue
            arr.put(EonK2V(it.a, parseValue(it.v.trim())))
        }
        return arr
    }

    @JvmStatic
    fun toViewPath(target: String): String {
        // Targets beginning with "#" pass through unchanged; "detail" becomes "view/detail.mk".
        return if (target.startsWith("#")) target else "view/$target.mk"
    }

    // ////////////////////////////////////////////////////////////////////////
    // 普通列表 (type=1)
    // ////////////////////////////////////////////////////////////////////////
    private fun buildQmouList(item: QmouItem, obj: EONObject, dir: String) {
        obj.put("类型", "通用列表")
        if (item.host != null) {
            val h = hostValue(item.host!!)
            obj.put("源", h)
        }
        // Attributes are read through Gson into Q2List. If the target is empty, the "itemtarget"
        // key is tried instead. Any exception, including one from the second JSON parse, replaces
        // the whole result with a default Q2List.
        var ql: Q2List
        try {
            ql = Gson().fromJson(item.attr, Q2List::class.java)
            if (ql.target.isEmpty()) {
                val attr = JSONObject(item.attr)
                if (!attr.isNull("itemtarget")) {
                    ql.target = attr.getString("itemtarget")
                }
            }
        } catch (e: Exception) {
            ql = Q2List()
        }
        val att = EONObject()
        // ql.type indexes this list, so valid values run 0–12; entries 0 and 7 are empty strings,
        // and type 5 gives 上图下文.
        att.put("样式", listOf(
            "", "左图右文", "左图右文B", "左文右图", "左文右图B", "上图下文", "上文下图",
            "", "单文", "左图右文H", "单图", "上图下文2", "上图下文3"
        )[ql.type])
        att.put("列数", ql.row)
        att.put("图片宽度", ql.imgWidth)
        att.put("图片高度", ql.imgHeight)
        att.put("图片圆角", ql.rd)
        // The header view gets the "view/…mk" form only when headMou is non-empty, and it skips
        // the "#" passthrough of toViewPath.
        if (!ql.headMou.isNullOrEmpty()) att.put("头部视图", "view/${ql.headMou}.mk")
        att.put("瀑布流", ql.flow)
        att.put("数据倒序", ql.desc)
        att.put("分页按钮模式", ql.btNext)
        att.put("图片协议头", ql.imgHeader ?: "")
        // Only ors entries whose key is "screen" feed the 筛选 attribute.
        if (item.ors != null) {
            for (or in item.ors!!) {
                if (or.a == "screen") {
                    att.put("筛选", or.v)
                }
            }
        }
        obj.put("属性", att)
        // A click-item event that opens the target view is emitted only when a target was found.
        if (ql.target.isNotEmpty()) {
            val arr = EONArray()
            val o = EONObject()
            o.put("事件", "点击表项")
            o.put("操作", EonE3("打开(\"${toViewPath(ql.target)}\")"))
            arr.put(o)
            obj.put("事件", arr)
        }
        // UI variables go under 界面操作 only when there are any, while 数据 is always written even if
        // empty.
        val uiVars = buildVars(item.vars, true)
        if (uiVars.size() > 0) obj.put("界面操作", uiVars)
        val dv = buildVars(item.vars, false)
        // Each "list" group adds its own 表项 loop object to dv before its fields are filled. "prev"
        // and "next" go to dv itself rather than to the item, and "list" sets the loop source
        // od.v.
        for (ows in item.ins) {
            if (ows.a == "list") {
                val od = ForVarObj()
                dv.put(EonK2V("表项", od))
                for (it in ows.s) {
                    val v = parseValue(it.v.trim())
                    when (it.a) {
                        "name" -> od.add(EonK2V("标题", v))
                        "msg" -> od.add(EonK2V("简介", v))
                        "msg2" -> {
                            // msg2 depends on the style already stored in att, so att must be
                            // filled before this loop. For styles other than the two named here,
                            // msg2 is dropped.
                            if (att.getStr("样式") == "上图下文") {
                                od.add(EonK2V("右上", v))
                            } else if (att.getStr("样式") == "上图下文2") {
                                od.add(EonK2V("图下", v))
                            }
                        }
                        "url" -> od.add(EonK2V("地址", v))
                        "img" -> od.add(EonK2V("图片", v))
                        "author" -> od.add(EonK2V("作者", v))
                        "tx" -> od.add(EonK2V("头像", v))
                        "ys" -> od.add(EonK2V("右上", v))
                        "zs" -> od.add(EonK2V("左上", v))
                        "prev" -> dv.put(EonK2V("上页", v))
                        "next" -> dv.put(EonK2V("下页", v))
                        "list" -> od.v = v
                    }
                }
            }
        }
        obj.put("数据", dv)
    }

    // ////////////////////////////////////////////////////////////////////////
    // 标签块 (type=5)
    // ////////////////////////////////////////////////////////////////////////
    private fun buildTabsCuiObj(item: QmouItem, obj: EONObject, dir: String) {
        obj.put("类型", "标签块")
        if (item.host != null) {
            obj.put("源", hostValue(item.host!!))
        }
        // 属性 is omitted entirely when childmou is empty; otherwise it holds only the child view
        // path.
        val mou = AttrUtils.getStr(item.attr, "childmou")
        if (mou.isNotEmpty()) {
            val att = EONObject()
            att.put("视图", "view/$mou.mk")
            obj.put("属性", att)
        }
        val uiVars = buildVars(item.vars, true)
        if (uiVars.size() > 0) obj.put("界面操作", uiVars)
        val dv = buildVars(item.vars, false)
        // Only groups named "a" are read; "sort" sets the loop source and "s_name" the title.
        for (ows in item.ins) {
            if (ows.a == "a") {
                val od = ForVarObj()
                dv.put(EonK2V("表项", od))
                for (it in ows.s) {
                    val v = parseValue(it.v.trim())
                    when (it.a) {
                        "sort" -> od.v = v
                        "s_name" -> od.add(EonK2V("标题", v))
                    }
                }
            }
        }
        obj.put("数据", dv)
    }

    // ////////////////////////////////////////////////////////////////////////
    // 流标签 (type=2)
    // ////////////////////////////////////////////////////////////////////////
    private fun buildFlowTabs(item: QmouItem, obj: EONObject, dir: String) {
        obj.put("类型", "流标签")
        if (item.host != null) {
            obj.put("源", hostValue(item.host!!))
        }
        // The attribute text is normalized before the target is read.
        val attr = AttrUtils.normalize(item.attr)
        val t = AttrUtils.getStr(attr, "target")
        if (t.isNotEmpty()) {
            val arr = EONArray()
            val o = EONObject()
            o.put("事件", "点击表项")
            o.put("操作", EonE3("打开(\"${toViewPath(t)}\")"))
            arr.put(o)
            obj.put("事件", arr)
        }
        val uiVars = buildVars(item.vars, true)
        if (uiVars.size() > 0) obj.put("界面操作", uiVars)
        val dv = buildVars(item.vars, false)
        // Only the first ins group is read, whatever its name.
        if (item.ins.size >= 1) {
            val ows = item.ins[0]
            val od = ForVarObj()
            dv.put(EonK2V("表项", od))
            for (it in ows.s) {
                val v = parseValue(it.v.trim())
                when (it.a) {
                    "name" -> od.add(EonK2V("标题", v))
                    "url" -> od.add(EonK2V("地址", v))
                    "list" -> od.v = v
                }
            }
        }
        obj.put("数据", dv)
    }

    // ////////////////////////////////////////////////////////////////////////
    // 幻灯片 (type=33)
    // ////////////////////////////////////////////////////////////////////////
    private fun buildFlip(item: QmouItem, obj: EONObject, dir: String) {
        obj.put("类型", "幻灯片")
        if (item.host != null) {
            obj.put("源", hostValue(item.host!!))
        }
        val att = EONObject()
        val attr = AttrUtils.normalize(item.attr)
        val t = AttrUtils.getStr(attr, "target")
        if (t.isNotEmpty()) {
            val arr = EONArray()
            val o = EONObject()
            o.put("事件", "点击表项")
            o.put("操作", EonE3("打开(\"${toViewPath(t)}\")"))
            arr.put(o)
            obj.put("事件", arr)
        }
        // The style index selects among four names, so "style" 2 gives 无指示; the cast requires
        // getValue to yield an Int.
        att.put("样式", listOf("默认", "三图", "无指示", "无指示2")[
            AttrUtils.getValue(attr, "style", 0, 1.toByte()) as Int])
        att.put("高度", AttrUtils.getValue(attr, "height", -1, 1.toByte()) as Int)
        obj.put("属性", att)
        val uiVars = buildVars(item.vars, true)
        if (uiVars.size() > 0) obj.put("界面操作", uiVars)
        val dv = buildVars(item.vars, false)
        if (item.ins.size >= 1) {
            val ows = item.ins[0]
            val od = ForVarObj()
            dv.put(EonK2V("表项", od))
            for (it in ows.s) {
                val v = parseValue(it.v.trim())
                when (it.a) {
                    "name" -> od.add(EonK2V("标题", v))
                    "url" -> od.add(EonK2V("地址", v))
                    "img" -> od.add(EonK2V("图片", v))
                    "list" -> od.v = v
                }
            }
        }
        obj.put("数据", dv)
    }

    // ////////////////////////////////////////////////////////////////////////
    // 标签面板 (type=8/35)
    // ////////////////////////////////////////////////////////////////////////
    private fun buildTabPanel(item: QmouItem, obj: EONObject, dir: String) {
        obj.put("类型", "TAB面板")
        if (item.host != null) {
            obj.put("源", hostValue(item.host!!))
        }
        val att = EONObject()
        // Type 35 gives a vertical tab panel, and type 8 a horizontal one.
        att.put("方向", if (item.type == 35) "垂直" else "水平")
        obj.put("属性", att)
        // Views are read only when ors has exactly one entry, whose value is a JSON array of
        // strings.
        if (item.ors != null && item.ors?.size == 1) {
            val va = EONArray()
            val vl = JSONArray(item.ors!![0].v)
            for (i in 0 until vl.length()) {
                val vs = vl.getString(i)
                val o = EONObject()
                var name = ""
                // Each string is split into lines. "mou=x" gives 引用 "view/x.mk" and "var=x" gives
                // 变量名 x; every other line is appended to the title with a newline. So
                // "mou=list\n首页" yields 引用 "view/list.mk" and 标题 "首页\n".
                for (s in vs.split("\n")) {
                    val a = substringBefore(s, "=") ?: ""
                    val c = substringAfter(s, "=") ?: ""
                    if (a.isNotEmpty()) {
                        when (a) {
                            "mou" -> o.put("引用", "view/$c.mk")
                            "var" -> o.put("变量名", c)
                            else -> name += s + "\n"
                        }
                    } else {
                        name += s + "\n"
                    }
                    o.put("标题", name)
                }
                // Without a "mou" line, everything collected is cleared and the whole string is
                // used as the view name, so "home" gives 引用 "view/home.mk".
                if (o.getStr("引用") == null) {
                    o.datas.clear()
                    o.put("引用", "view/$vs.mk")
                }
                va.put(o)
            }
            obj.put("视图", va)
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // 线性面板 (type=36)
    // ////////////////////////////////////////////////////////////////////////
    private fun buildPanelObj(item: QmouItem, obj: EONObject, dir: String) {
        obj.put("类型", "线性面板")
        if (item.host != null) {
            obj.put("源", hostValue(item.host!!))
        }
        // The attributes stay as raw text wrapped in EonStrObj instead of being parsed.
        obj.put("属性", EonStrObj(item.attr))
        val uiVars = buildVars(item.vars, true)
        if (uiVars.size() > 0) obj.put("界面操作", uiVars)
        obj.put("数据", buildVars(item.vars, false))
        // Each non-empty string is parsed as EON object text and its 引用 is rewritten to a view
        // path; empty strings are skipped.
        if (item.ors != null && item.ors?.size == 1) {
            val va = EONArray()
            val vl = JSONArray(item.ors!![0].v)
            for (i in 0 until vl.length()) {
                val s = vl.getString(i)
                if (s.isNotEmpty()) {
                    val o = EONObject(s)
                    val ref = o.getStr("引用")
                    if (ref != null) {
                        o.put("引用", "view/$ref.mk")
                    }
                    va.put(o)
                }
            }
            obj.put("视图", va)
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // 播放器 (type=22)
    // ////////////////////////////////////////////////////////////////////////
    private fun buildPlayerObj(item: QmouItem, obj: EONObject, dir: String) {
        obj.put("类型", "播放器")
        if (item.host != null) {
            obj.put("源", hostValue(item.host!!))
        }
        val att = EONObject()
        val acon = EONArray()
        val uiVars = buildVars(item.vars, true)
        if (uiVars.size() > 0) obj.put("界面操作", uiVars)
        val dv = buildVars(item.vars, false)
        // Each "sort" group adds one 源项 whose outer loop runs over "sort" with title "s_name". A
        // nested 表项 loop runs over "list" with "name" and "url". Missing keys become "", which
        // parseValue turns into an empty EonE3.
        for (ows in item.ins) {
            if (ows.a == "sort") {
                val od = ForVarObj()
                var v = OItemUtils.findValue(ows.s, "sort") ?: ""
                od.v = parseValue(v)
                v = OItemUtils.findValue(ows.s, "s_name") ?: ""
                var values = parseValue(v)
                od.add(EonK2V("标题", values))
                val odl = ForVarObj()
                v = OItemUtils.findValue(ows.s, "list") ?: ""
                odl.v = parseValue(v)
                v = OItemUtils.findValue(ows.s, "name") ?: ""
                values = parseValue(v)
                odl.add(EonK2V("标题", values))
                v = OItemUtils.findValue(ows.s, "url") ?: ""
                values = parseValue(v)
                odl.add(EonK2V("地址", values))
                od.add(EonK2V("表项", odl))
                dv.put(EonK2V("源项", od))
            } else if (ows.a == "info" && ows.s.size == 1) {
                if (ows.s.size != 1) continue
                // The info value is passed without trimming, unlike the other builders.
                val v = parseValue(ows.s[0].v)
                dv.put(EonK2V("简介", v))
            } else if (ows.a == "con") {
                // Empty values are skipped. Header, injected script and play-URL rule collect in
                // att, which is stored under 嗅探.
                for (c in ows.s) {
                    if (c.v.isEmpty()) continue
                    when (c.a) {
                        "header" -> att.put("协议头", c.v)
                        "putjs" -> att.put("注入脚本", c.v)
                        "playurl_regex" -> att.put("匹配规则", c.v)
                    }
                }
            } else if (ows.a == "api" && ows.s.size == 1) {
                // Each single-field "api" group appends one 地址 to the 接口 array.
                val v = parseValue(ows.s[0].v)
                acon.put(EonK2V("地址", v))
            }
        }
        // 嗅探 and 接口 are written even when nothing was collected for them.
        obj.put("数据", dv)
        obj.put("嗅探", att)
        obj.put("接口", acon)
    }

    // ////////////////////////////////////////////////////////////////////////
    // 滚动面板 (type=23)
    // ////////////////////////////////////////////////////////////////////////
    private fun buildVPanel(item: QmouItem, obj: EONObject, dir: String) {
        obj.put("类型", "滚动面板")
        if (item.host != null) {
            obj.put("源", hostValue(item.host!!))
        }
        val att = EONObject()
        att.put("方向", "垂直")
        obj.put("属性", att)
        val uiVars = buildVars(item.vars, true)
        if (uiVars.size() > 0) obj.put("界面操作", uiVars)
        obj.put("数据", buildVars(item.vars, false))
        if (item.ors != null && item.ors?.size == 1) {
            val va = EONArray()
            val vl = JSONArray(item.ors!![0].v)
            for (i in 0 until vl.length()) {
                // Each name becomes "view/name.mk" directly, without the "#" passthrough of
                // toViewPath.
                va.put("view/${vl.getString(i)}.mk")
            }
            obj.put("视图", va)
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // 搜索面板 (type=34)
    // ////////////////////////////////////////////////////////////////////////
    private fun buildSearch(item: QmouItem, obj: EONObject, dir: String) {
        obj.put("类型", "搜索面板")
        if (item.host != null) {
            obj.put("源", hostValue(item.host!!))
        }
        val uiVars = buildVars(item.vars, true)
        if (uiVars.size() > 0) obj.put("界面操作", uiVars)
        obj.put("数据", buildVars(item.vars, false))
        if (item.ors != null) {
            for (os in item.ors!!) {
                // Each ors value is parsed as a JSON list of OItem before its key is checked, so
                // entries that are later skipped are still parsed.
                val ach = GsonUtils.fromJson<List<OItem>>(os.v, GsonUtils.getListType(OItem::class.java))
                // "er" entries become 输入框 items carrying a 变量名, and "btn" entries become 按钮 items.
                // Any other key skips to the next entry.
                val key = if (os.a == "er") "输入框" else if (os.a == "btn") "按钮" else continue
                val va = EONArray()
                for (a in ach) {
                    val o = EONObject()
                    o.put("标题", a.a)
                    if (key == "按钮") {
                        // A button gets a 视图 path only when its value is non-empty; otherwise it
                        // carries just its title.
                        if (a.v.isNotEmpty()) {
                            o.put("视图", "view/${a.v}.mk")
                        }
                    } else {
                        o.put("变量名", a.v)
                    }
                    va.put(o)
                }
                obj.put(key, va)
            }
        }
    }
}
