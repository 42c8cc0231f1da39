/*
 * Provides an editor view for one module file: it parses the file as an EONObject, shows a
 * ListCard whose first row holds the module type, and hosts the module editor (an MKR) chosen from
 * that type. setType(String) maps a type name to an MKR wired back to this view through an
 * anonymous TabPage. setType(MKR) then swaps the module's views in, after pruning data entries the
 * previous module owned. The parsed eonObj, the current module jiekou and the mXinxi list are
 * shared across these steps, and reset writes the list rows plus the module's own EON data back to
 * the same file.
 */
package cn.obsavan.apps.extend.pages
import cn.obsavan.apps.extend.kr.KR

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.widget.NestedScrollView

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.eon.eonobj.EonK2V
import cn.obsavan.apps.extend.mk.MKR
import cn.obsavan.apps.extend.mk._manban.TabMainBan.QrTabMianBan
import cn.obsavan.apps.extend.mk._manban.XianXingMianBan.QrXianXingMianBan
import cn.obsavan.apps.extend.mk._manban.drawer.MkrDrawer
import cn.obsavan.apps.extend.mk._manban.sousuo.QrSouSuoMianBan
import cn.obsavan.apps.extend.mk._manban.biaoqianji.QrBiaoQianKuai
import cn.obsavan.apps.extend.mk._manban.gundong.QrGunDongMianBan
import cn.obsavan.apps.extend.mk._ev.EvCard
import cn.obsavan.apps.extend.mk._shuju.LieBiao.ListCardPanel
import cn.obsavan.apps.extend.mk._shuju.HuanDeng.HuanDengAttrView
import cn.obsavan.apps.extend.mk._shuju.LiuBiaoQian.KrCardEditor
import cn.obsavan.apps.extend.mk._function.h5reader.H5ReaderFunction
import cn.obsavan.apps.extend.mk._function._liu_lan_kuang.BrowserFunctionHandler
import cn.obsavan.apps.extend.mk._function._bofangqi.VideoPlayerFunction
import cn.obsavan.apps.extend.mk._theme.nav.NavModule
import cn.obsavan.apps.extend.mk._theme.menu.QrMenu
import cn.obsavan.apps.extend.mk._theme.touchNav.TouchNavAttrPanel
import cn.obsavan.apps.extend.kr.editor.CodeEditResult
import cn.obsavan.apps.extend.kr.editor.ECodeEditView
import cn.obsavan.apps.extend.kr.mk_card.ListCard
import cn.obsavan.apps.extend.utils.E3FunEditUtils
import cn.obsavan.apps.extend.utils.ExtendUtils2
import cn.obsavan.extend.item.NetItem
import cn.obsavan.page.ivue.NetItemEditer
import cn.obsavan.utils.DimenUtils
import cn.nr19.u.view.list.list_ed.EdListItem

import com.blankj.utilcode.util.FileIOUtils
import com.tugoubutu.liulanqi.R

import java.io.File

import cn.obsavan.apps.extend.mk.ClassAttr

@SuppressLint("ViewConstructor")
class KrMk(context: Context, fileData: KR.FileData) : FrameLayout(context), KR {

    override var fileData: KR.FileData = fileData

    override fun getDefaultPath(): String = fileData.fullPath

    lateinit var mRoot: LinearLayout
    lateinit var mCoder: ECodeEditView
    /**
     * Current module; it stays null until setType runs, and while it is null reset saves nothing
     * and item code editing is not shown.
     */
    var jiekou: MKR? = null
    lateinit var mXinxi: ListCard

    /**
     * Parsed file contents, null when the file is missing or unreadable; modules bind to it and
     * setType prunes its 数据 array.
     */
    var eonObj: EONObject? = null

    init {
        val v = NestedScrollView(context)

        mRoot = LinearLayout(context)
        mRoot.setPadding(DimenUtils.dp(50), DimenUtils.dp(50), DimenUtils.dp(50), DimenUtils.dp(50))
        mRoot.orientation = LinearLayout.VERTICAL
        v.addView(mRoot)
        addView(v)

        // 初始化代码编辑器
        mCoder = ECodeEditView(context)
        // The editor lies over the scroll view in this FrameLayout; being clickable, it takes taps
        // while visible so they don't fall through to the list beneath.
        mCoder.isClickable = true
        addView(mCoder)
        mCoder.visibility = View.GONE

        val modelinfoTitle = App.getString2(R.string.模块信息)
        mXinxi = ListCard(context)
        mXinxi.setName(modelinfoTitle)
        mXinxi.setExpanded(true)
        
        val modelTitle = App.getString2(R.string.模块类型)
        val item = EdListItem("类型",modelTitle, "")
        mXinxi.listView.addItem(item)
        // Row clicks are dispatched to KrMkClickListener, which gets this view.
        mXinxi.listView.nAdapter?.onItemClickListener = KrMkClickListener(this@KrMk)
        mRoot.addView(mXinxi)

        // 解析原始内容
        val exists = try {
            File(getDefaultPath()).exists()
        } catch (e: Exception) {
            false
        }
        // A read or parse failure leaves eonObj null, so no type is applied and the view shows
        // only the info card.
        eonObj = if (exists) {
            try {
                val code = FileIOUtils.readFile2String(getDefaultPath())
                EONObject(code)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else null

        if (eonObj != null) {
            val type = eonObj!!["类型"]
            if (type is String) {
                setType(type)
            }
            val obj = eonObj!!["源"]
            // Only the type row is added in this init, so a stored 源 value is applied only when a
            // second row exists by this point.
            if (mXinxi.listView.size() > 1) {
                if (obj is String) {
                    setSourceValue(0, obj)
                } else if (obj != null) {
                    // Non-string sources keep their kind through typeCode and are shown in their
                    // text form from valueToString.
                    setSourceValue(EONObject.typeCode(obj), EONObject.valueToString(obj))
                }
            }
        }
    }

    fun setType(name: String) {
        // Row 0 keeps the type name, so reset saves it along with the other rows.
        mXinxi.listView.setItemValue(0, name)
        // Each new module gets its own adapter that answers ids, titles, path lookups and menus by
        // delegating to this KrMk.
        val listener = object : TabPage() {
            override fun getId(): Long {
                return this@KrMk.fileData.storageId
            }

            override fun getTitle(): String {
                return this@KrMk.fileData.fullPath
            }

            override fun resolveUrl(path: String): String {
                return this@KrMk.toAbsolutePath(path)
            }

            override fun showMenuWithFlag(x: Float, y: Float, path: String, flag: Boolean, callback: (String) -> Unit) {
                this@KrMk.pickFile(x, y, path, flag, callback)
            }

            override fun showSelectMenu(x: Float, y: Float, flag: Boolean, defaultValue: String, callback: (String) -> Unit) {
                this@KrMk.chooseSource(x, y, flag, defaultValue, callback)
            }

            override fun showItemMenu(def: CodeEditResult, attr: ClassAttr?, callback: (CodeEditResult) -> Unit) {
                // Without a current module there is no listener to hand the editor, so the request
                // is ignored.
                if (jiekou != null) {
                    mCoder.visibility = View.VISIBLE
                    mCoder.setCodeContent(def, attr, jiekou!!.getMkListener(), callback)
                }
            }

            override fun showEditorMenu(x: Float, y: Float, code: CodeEditResult, callback: (CodeEditResult) -> Unit) {
                E3FunEditUtils.showEditMenu(x, y, this@KrMk, code, callback)
            }
        }

        // 根据类型名创建对应的模块
        setType(
            when (name) {
                App.getString2(R.string.标签块) -> QrBiaoQianKuai(listener)
                App.getString2(R.string.自定义) -> EvCard(listener)
                App.getString2(R.string.通用列表), App.getString2(R.string.列表) -> ListCardPanel(listener)
                App.getString2(R.string.幻灯片) -> HuanDengAttrView(listener)
                "H5阅读框" -> H5ReaderFunction(listener)
                "抽屉布局" -> MkrDrawer(listener)
                App.getString2(R.string.流标签) -> KrCardEditor(listener)
                App.getString2(R.string.滚动面板) -> QrGunDongMianBan(listener)
                App.getString2(R.string.线性面板) -> QrXianXingMianBan(listener)
                App.getString2(R.string.搜索面板) -> QrSouSuoMianBan(listener)
                App.getString2(R.string.TAB面板) -> QrTabMianBan(listener)
                "卡片面板" -> QrTabMianBan(listener)
                App.getString2(R.string.浏览框) -> BrowserFunctionHandler(listener)
                App.getString2(R.string.导航) -> NavModule(listener)
                App.getString2(R.string.菜单) -> QrMenu(listener)
                App.getString2(R.string.手势导航) -> TouchNavAttrPanel(listener)
                App.getString2(R.string.播放器) -> VideoPlayerFunction(listener)
                else -> ListCardPanel(listener)
            }
        )
    }

    fun setType(jk: MKR) {
        // View changes must happen on the main thread; from any other thread the call is reposted
        // through App.runWhenReady and this invocation stops.
        if (!DimenUtils.isMainThread()) {
            App.runWhenReady {
                setType(jk)
            }
            return
        }

        // 移除旧模块已定义的数据项
        if (jiekou?.findDataCard() != null) {
            val hs = HashMap<String,Int>()
            val si = jiekou!!.findDataCard()!!
            si.dataList.forEach {
                if (it.level == 0 && it.type != 0) {
                    hs[it.name] = 1
                }
            }

            val old = eonObj?.getArrayObj("数据")
            if (old != null)
            {
                // An index loop is used because items are removed in place; after removeAt the
                // next entry shifts into i, so i is not advanced. Example: with a and b declared
                // and datas [a, b, c], a is removed at 0, b moves to 0 and is removed, then c
                // stays.
                var i = 0
                while (i < old.datas.size)
                {
                    val it = old.datas[i]
                    if (it is EonK2V) {
                        if (hs.containsKey(it.name)) {
                            old.datas.removeAt(i)
                            continue
                        }
                    }
                    i++
                }

            }
        }

        // Clearing also drops mXinxi, which is re-added first so the info card always stays above
        // the module's views.
        mRoot.removeAllViews()

        jiekou = jk

        mRoot.addView(mXinxi)

        // eonObj is null here when the file was missing or failed to parse.
        jk.bindView(eonObj).forEach {
            mRoot.addView(it)
        }
        // This replaces the 50 dp padding set in init.
        mRoot.setPadding(0,0,0,150)
    }

    override fun reset() {
        // With no module chosen, the file is left unchanged.
        if (jiekou == null)
            return
        val obj = ExtendUtils2.toEonObj(ExtendUtils2.INSTANCE, mXinxi.listView.list, false, 2)
        // The module's entries are put into the object built from the list rows, and the whole
        // object then overwrites the file.
        jiekou!!.toEon().getDatas().forEach {
            obj.put(it.key,it.value)
        }
        FileIOUtils.writeFileFromString(getDefaultPath(),obj.toString())
    }

    fun editCode(str: String, callback: (String) -> Unit) {
        // Any exception while parsing str falls back to a blank NetItem, so the editor still
        // opens.
        val item: NetItem = try {
            NetItem(str)
        } catch (e: Exception) {
            NetItem()
        }
        App.runOnActivity { act ->
            NetItemEditer(item) {
                // The edited item comes back as its toString(true) text, which
                // ItemValueMenuHandler stores with type code 5.
                callback(it.toString(true))
            }.show(act.supportFragmentManager, null)
        }
    }

    fun setSourceValue(type : Int,value: String) {
        // Row 1 is the source row; when only the type row exists, the call does nothing.
        if (mXinxi.listView.size()==1)
        {
            return
        }
        val item = mXinxi.listView.getItem(1)
        item.valueType = type;
        item.value = value;
        mXinxi.listView.refreshItem(1)
    }

}
