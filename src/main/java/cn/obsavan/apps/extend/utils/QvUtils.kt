package cn.obsavan.apps.extend.utils

import android.content.Context
import cn.obsavan.apps.extend.widgets.EV
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.mk.MKDataHolder
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk.LiuLanKuang.QvLiuLanKuang
import cn.obsavan.apps.extend.mk.BoFangQi.QvBoFangQi
import cn.obsavan.apps.extend.mk._ev.QvEv
import cn.obsavan.apps.extend.mk._function.h5reader.MkvH5Reader
import cn.obsavan.apps.extend.mk._manban.drawer.MkvDrawer
import cn.obsavan.apps.extend.mk._theme.nav.QvNav
import cn.obsavan.apps.extend.mk._theme.touchNav.QvTouchNav
import cn.obsavan.apps.extend.mk.layout.XianXingMianBan.QvXianXingMianBan
import cn.obsavan.apps.extend.mk.layout.biaoqianji.QvBiaoQianKuai
import cn.obsavan.apps.extend.mk.layout.sousuo.QvSouSuoMianBan
import cn.obsavan.apps.extend.mk.layout.TabMainBan.QvTabLayout
import cn.obsavan.apps.extend.mk.data.HuanDeng.MkvHuanDeng
import cn.obsavan.apps.extend.mk.data.LiuBiaoQian.QvLiuBiaoQian
import cn.obsavan.apps.extend.mk.data.LieBiao.QvPuTongLieBiao
import cn.obsavan.apps.extend.script.app.EvalVisitor
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.extend.studio.mk._layout.gundong.QvGunMianban
import cn.obsavan.extend.studio.mk._theme.menu.QvMenu
import cn.obsavan.page.QmPage
import com.blankj.utilcode.util.FileIOUtils
import java.io.File

/**
 * Builds extension views (.mk modules and .e3v layouts) for the E3 engine, opens targets and
 * expands "#name#" placeholders against a scope.
 */
object QvUtils {

    /** The module class named by the config's "类型". A missing or unknown type throws. */
    @JvmStatic
    fun createView(ctx: Context, holder: MKDataHolder): MKV {
        val type = holder.config.getStr("类型") ?: throw E3Exception(-1, "找不到目标模块 null")
        return when (type) {
            "导航" -> QvNav(ctx, holder)
            "手势导航" -> QvTouchNav(ctx, holder)
            "抽屉布局" -> MkvDrawer(ctx, holder)
            "H5阅读框" -> MkvH5Reader(ctx, holder)
            "线性面板" -> QvXianXingMianBan(ctx, holder)
            "标签块" -> QvBiaoQianKuai(ctx, holder)
            "搜索面板" -> QvSouSuoMianBan(ctx, holder)
            "TAB面板" -> QvTabLayout(ctx, holder)
            "卡片面板" -> QvTabLayout(ctx, holder)
            "幻灯片" -> MkvHuanDeng(ctx, holder)
            "流标签" -> QvLiuBiaoQian(ctx, holder)
            "列表" -> QvPuTongLieBiao(ctx, holder)
            "通用列表" -> QvPuTongLieBiao(ctx, holder)
            "浏览框" -> QvLiuLanKuang(ctx, holder)
            "播放器" -> QvBoFangQi(ctx, holder)
            "自定义" -> QvEv(ctx, holder)
            "滚动面板" -> QvGunMianban(ctx, holder)
            "菜单" -> QvMenu(ctx, holder)
            else -> throw E3Exception(-1, "无法识别类型 $type")
        }
    }

    /**
     * The view of the file [s] (resolved against [data]): a .mk module or the "界面" of an .e3v
     * script, run in a new scope below [data] that also holds the entries of [model]. Errors go
     * to the scope's listener and give null.
     */
    @JvmStatic
    @JvmOverloads
    fun createView(ctx: Context, s: String, data: LocalScope, model: EONObject? = null): Any? {
        if (s.isEmpty()) return null
        try {
            val path = data.resolvePath(s)
            val scope = LocalScope(data)
            scope.classPath = path
            model?.let { scope.variables.putAll(it.getDatas()) }
            if (s.endsWith(".mk")) {
                val config = EONObject(FileIOUtils.readFile2String(path) ?: "")
                return createView(ctx, MKDataHolder(config, scope, null))
            }
            if (s.endsWith(".e3v")) {
                return EvalVisitor(scope).loadViewFromString(FileIOUtils.readFile2String(path) ?: "")
                    ?: throw E3Exception(-1, "解析子视图[$s]失败")
            }
            throw E3Exception(-1, "解析子视图[$s]失败 $s")
        } catch (e: Exception) {
            e.printStackTrace()
            data.getListener().onError(e as? E3Exception ?: E3Exception(-1, "取子视图[$s]失败. $e"))
        }
        return null
    }

    /** The same as [createView]; callers check the kind of view they got. */
    @JvmStatic
    fun createEv(ctx: Context, s: String, data: LocalScope): Any? = createView(ctx, s, data)

    @JvmStatic
    @JvmOverloads
    fun loadView(ctx: Context, s: String, data: LocalScope, model: EONObject? = null): EV? =
        createView(ctx, s, data, model) as? EV

    @JvmStatic
    fun openNewWindow(data: LocalScope, url: String) {
        if (url.isEmpty()) throw E3Exception(-1, "打开失败，链接为空")
        Mg.load(data.replaceVars(url), "", true)
    }

    /**
     * Opens [target] with the variables already set in [scope]: an E3 script (.e3/.jian) runs in
     * that scope, "q:file" opens that file of the scope's extension as a page of its own, anything
     * else goes to Mg.load.
     */
    @JvmStatic
    fun open(scope: LocalScope, target: String) {
        val t = target.trim()
        if (t.startsWith("q:")) {
            Mg.showPage(QmPage.create(scope.getRunTime(), 0, scope.resolvePath(t.substring(2)), null, null))
            return
        }
        if (t.endsWith(".e3", true) || t.endsWith(".jian", true)) {
            val path = scope.resolvePath(t)
            EvalVisitor(scope).evalScript(FileIOUtils.readFile2String(path) ?: "")
            return
        }
        Mg.load(t)
    }

    /** The same as [open]. */
    @JvmStatic
    fun runFile(scope: LocalScope, target: String) = open(scope, target)

    /** Each "#name#" whose name is a variable of [scope] becomes its value; others stay. */
    @JvmStatic
    fun parseVars(str: String?, scope: LocalScope): String? {
        str ?: return null
        return Regex("#([^#\\s]+)#").replace(str) { m ->
            scope.getValue(m.groupValues[1])?.toString() ?: m.value
        }
    }

    /** The same as [parseVars]. */
    @JvmStatic
    fun replaceVars(str: String?, scope: LocalScope): String? = parseVars(str, scope)

    /**
     * Writes [bytes] to [key] below the extension's data/file/ folder; a key that leaves that
     * folder gives false.
     */
    @JvmStatic
    fun writeFile(appId: Long, key: String, bytes: ByteArray): Boolean {
        if (key.isEmpty()) return false
        val dir = AppData.getExtendPath2(appId) + "data/file/"
        val baseDir = File(dir).canonicalFile
        val target = File(dir + key).canonicalFile
        if (!target.path.startsWith(baseDir.path + File.separator)) return false
        target.parentFile?.mkdirs()
        return FileIOUtils.writeFileFromBytesByStream(target, bytes)
    }
}
