/*
 * Builds a scrollable editor for one extension file, with a fixed config card and a second card
 * that depends on the chosen type. Filling the cards from the file is started at the end of
 * construction. Picking a type in the config card calls setType, which swaps the type-specific
 * view inside vTypef. reset walks both cards and writes the merged values to the file at
 * fileData.fullPath. It also updates the matching KuoZhanSql row when sqlId is not -1.
 */
package cn.obsavan.apps.extend.pages
import cn.obsavan.apps.extend.kr.KR
import cn.obsavan.apps.extend.kr.KrMainInitFileContentAction

import cn.obsavan.toolutils.listview.ListAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.mk_card.ListCard
import cn.obsavan.apps.extend.utils.ExtendUtils2
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.DimenUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import com.blankj.utilcode.util.FileIOUtils
import com.tugoubutu.liulanqi.R
import org.litepal.LitePal

/**
 * Editor view for one extension file. sqlId is the database row updated on save, and -1 means no
 * row, so reset then writes nothing.
 */
@SuppressLint("ViewConstructor")
class KrMain(context: Context, override var fileData: KR.FileData, val sqlId: Long) : NestedScrollView(context),
    KR {
    /**
     * Holds the shared fields. Rows are looked up by position as well as by name, so their add
     * order in init matters.
     */
    lateinit var vConf: ListCard
    /**
     * Holds at most one child at a time, because setType clears it before adding. reset iterates
     * its children to collect the type-specific values.
     */
    lateinit var vTypef: LinearLayout
    /**
     * These four strings serve three roles: the choices for the 类型 row, the value stored under 类型,
     * and the sign of the type card. A card's values are nested under its sign, so renaming one
     * changes the saved key.
     */
    val TYPENAME_QM = "轻站"
    val TYPENAME_THEME = "主题"
    val TYPENAME_PLUGIN = "插件"
    val TYPENAME_SEARCHENGINE = "搜索引擎"
    /**
     * Children in order: config card, type container, then the bottom spacer.
     */
    val mRoot = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
    }

    init {
        vConf = createConfCard("配置", App.getString(R.string.配置), true)
        vConf.listView.addItem(EdListItem("类型", App.getString(R.string.类型)))
        vConf.listView.addItem(EdListItem("名称", App.getString(R.string.名称), 12))
        vConf.listView.addItem(EdListItem("标识", App.getString(R.string.标识), 0))
        // Index 2 is the 标识 row because it is the third row added, after 类型 and 名称. A fresh random
        // id is set here and may later be overwritten when the file content loads.
        vConf.listView.getItem(2).value = ExtendUtils2.INSTANCE.createRandomId()
        vConf.listView.addItem(EdListItem("图标", App.getString(R.string.图标), 0))

        vConf.listView.addItem(EdListItem("作者", App.getString(R.string.作者), 12))
        vConf.listView.addItem(EdListItem("简介", App.getString(R.string.简介), 12))

        vConf.listView.addItem(EdListItem("版本", App.getString(R.string.版本), "", 1, 3))

        vConf.listView.addItem(EdListItem("更新地址", App.getString(R.string.更新地址), 12))
        // Writes each edited string back into the row at index i, so the list stays the source
        // that reset reads.
        vConf.listView.nAdapter?.onTextChange = { str, i ->
            vConf.listView.list[i].value = str
        }

        vConf.listView.nAdapter?.onItemClickListener = object : ListAdapter.ItemClickListener {
            override fun onItemClick(adapter: ListAdapter, view: View, i: Int) {
                // A null row at this index is ignored rather than crashing the click.
                val item = vConf.listView.list[i] ?: return
                // Rows are matched by item.name against the localized string. Any row not matched
                // falls to the else branch and opens inline editing.
                when (item.name) {
                    App.getString(R.string.标识) -> {
                        // Choice 0 copies the current id and choice 1 regenerates it. Any other
                        // index does nothing.
                        DiaUtils.showChoiceStrings(vConf.listView.downX, vConf.listView.downY, { v ->
                            when (v) {
                                0 -> {
                                    DimenUtils.copyText(item.value)
                                }
                                1 -> {
                                    // The old id is replaced without being kept anywhere, so it
                                    // cannot be restored after confirming.
                                    DiaUtils.showConfirm("标识是区分扩展的唯一标识，不建议修改。且是随机生成，更换后无法恢复。是否确定修改标识。", App.getString(R.string.修改), App.getString(R.string.取消)) {
                                        item.value = ExtendUtils2.INSTANCE.createRandomId()
                                        vConf.listView.refresh()
                                    }
                                }
                            }
                        }, "复制", "重置")
                    }
                    App.getString(R.string.图标) -> {
                        // The current icon value is passed in as the starting value, and the
                        // chosen value is written back and redrawn.
                        chooseSource(vConf.listView.downX, vConf.listView.downY, true, vConf.listView.list[i].value, { v ->
                            item.value = v
                            vConf.listView.refresh()
                        })
                    }
                    App.getString(R.string.类型) -> {
                        val list = listOf(TYPENAME_QM, TYPENAME_THEME, TYPENAME_PLUGIN, TYPENAME_SEARCHENGINE)
                        // The menu is anchored at the clicked row's y rather than the touch y.
                        DiaUtils.showChoiceList(vConf.listView.downX, view.y, list) { v ->
                            val mVal = list[v]
                            item.value = mVal
                            vConf.listView.refresh()
                            // The row value is set first and then the type card is rebuilt.
                            // Choosing the type already shown returns early in setType and keeps
                            // that card's edits.
                            setType(mVal)
                        }
                    }
                    else -> {
                        vConf.listView.focusItemEdit(i)
                    }
                }
            }
        }
        // Shows the card's hide button, which ListCard leaves hidden unless set here.
        vConf.btnHide.visibility = View.VISIBLE
        mRoot.addView(vConf)
        vTypef = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        mRoot.addView(vTypef)
        // This is the width/height overload of addView, not an index. It appends a zero-width,
        // 60dp-tall spacer at the bottom of mRoot, after vTypef.
        mRoot.addView(View(context), 0, DimenUtils.dp2px(60))
        // NestedScrollView accepts a single child, so everything lives inside mRoot.
        addView(mRoot)

        // Load the file content in the background and fill the cards with it
        App.runOnFixedThread(KrMainInitFileContentAction(this))
    }

    override fun getDefaultPath(): String {
        return fileData.fullPath
    }

    /**
     * Starts empty, so the first setType call with any type name always builds a card.
     */
    var curType: String = ""

    /**
     * Rebuilds the type-specific card when the type changes. A name matching no branch leaves
     * vTypef empty, so reset saves no type section for it.
     */
    fun setType(tName: String) {
        if (tName == curType) {
            return
        }
        // curType is recorded before the card is built, so a repeat call returns early even if the
        // previous name matched no branch.
        curType = tName
        // Removing the old card discards its unsaved row values. Switching from 主题 to 插件 and back
        // starts the 主题 card empty again.
        vTypef.removeAllViews()

        var refElement: View? = null
        when (tName) {
            TYPENAME_QM -> {
                val edl = createConfCard(tName, App.getString(R.string.轻站), true)
                edl.listView.addItem(EdListItem("主页", App.getString(R.string.主页), 0))
                edl.listView.addItem(EdListItem("搜索页", App.getString(R.string.搜索页), 0))
                edl.listView.addItem(EdListItem("设置页", App.getString(R.string.设置页), 0))
                edl.listView.addItem(EdListItem(15, ""))
                edl.listView.addItem(EdListItem("常量", App.getString(R.string.常量), 0).apply { valueType = 7 })
                edl.listView.addItem(EdListItem("隐私权限", "隐私权限", 0))
                edl.listView.addItem(EdListItem("地址补全", App.getString(R.string.自动补全链接), 2))
                // The click handling for this card is delegated to KrMoreListener, which receives
                // the card and this editor.
                edl.listView.nAdapter?.onItemClickListener = KrMoreListener(edl, this, 0)
                refElement = edl
            }
            TYPENAME_THEME -> {
                val edl = createConfCard(tName, App.getString(R.string.主题), true)
                edl.listView.addItem(EdListItem("顶栏", App.getString(R.string.顶栏), 0))
                edl.listView.addItem(EdListItem("底栏", App.getString(R.string.底栏), 0))
                edl.listView.addItem(EdListItem("搜索页", App.getString(R.string.搜索页), 0))
                edl.listView.addItem(EdListItem("菜单栏", App.getString(R.string.菜单栏), 0))
                // The 进度条位置 row starts with "顶栏" as its value and can only be switched between 顶栏
                // and 底栏.
                edl.listView.addItem(EdListItem("进度条位置", App.getString(R.string.进度条位置), "顶栏", 0))
                edl.listView.addItem(EdListItem(2, "轻站页面不显示顶栏"))
                edl.listView.nAdapter?.onItemClickListener = object : ListAdapter.ItemClickListener {
                    override fun onItemClick(adapter: ListAdapter, v_: View, i: Int) {
                        val item = edl.listView.list[i] ?: return
                        when (item.name) {
                            "进度条位置" -> {
                                val list = listOf("顶栏", "底栏")
                                DiaUtils.showChoiceList(edl.listView.downX, v_.y, list) { v ->
                                    item.value = list[v]
                                    edl.listView.refresh()
                                }
                            }
                            else -> {
                                edl.listView.focusItemEdit(i)
                            }
                        }
                    }
                }
                // A row's edited result comes back through the adapter's onTextChange.
                edl.listView.nAdapter?.onTextChange = { result, i ->
                    edl.listView.list[i].value = result
                    edl.listView.refresh()
                }

                refElement = edl
            }
            TYPENAME_PLUGIN -> {
                val edl = createConfCard(tName, App.getString(R.string.插件), true)
                edl.listView.addItem(EdListItem("后台常驻脚本", App.getString(R.string.后台常驻脚本), 0))
                edl.listView.addItem(EdListItem("设置页", App.getString(R.string.设置页), 0))
                edl.listView.nAdapter?.onItemClickListener = object : ListAdapter.ItemClickListener {
                    override fun onItemClick(adapter: ListAdapter, v_: View, i: Int) {
                        edl.listView.focusItemEdit(i)
                    }
                }
                refElement = edl
            }

            TYPENAME_SEARCHENGINE -> {
                // The search-engine type uses its own view instead of a ListCard. reset reads it
                // through getObj rather than row by row.
                val engine = KrMainSearchEngine(context, fileData)
                refElement = engine
            }

            "网页脚本" -> {
                val edl = createConfCard(tName, App.getString(R.string.脚本), true)
                edl.listView.addItem(EdListItem("注入脚本", App.getString(R.string.注入脚本), 0))
                edl.listView.addItem(EdListItem("注入时机", App.getString(R.string.注入时机), 0))
                edl.listView.addItem(EdListItem("作用地址", App.getString(R.string.作用地址), 12))
                edl.listView.nAdapter?.onItemClickListener = object : ListAdapter.ItemClickListener {
                    override fun onItemClick(adapter: ListAdapter, v_: View, i: Int) {
                        val item = edl.listView.list[i] ?: return
                        when (item.name) {
                            "注入时机" -> {
                                val list = listOf("页面加载中", "页面加载后")
                                DiaUtils.showChoiceList(edl.listView.downX, edl.listView.downY, list) { v ->
                                    item.value = list[v]
                                    edl.listView.refresh()
                                }
                            }
                            else -> {
                                edl.listView.focusItemEdit(i)
                            }
                        }
                    }
                }
                edl.listView.nAdapter?.onTextChange = { str, i ->
                    edl.listView.list[i].value = str
                    edl.listView.refresh()
                }
                refElement = edl
            }
        }
        // KrMainSearchEngine is not a ListCard, so it gets no text listener here.
        if (refElement != null) {
            if (refElement is ListCard) {
                // This runs after the when for every ListCard, so it replaces the theme card's
                // listener set above. Results are written into the items and redrawn.
                refElement.listView.nAdapter?.onTextChange = { str, i ->
                    (refElement as? ListCard)?.listView?.list?.get(i)?.value = str
                    (refElement as? ListCard)?.listView?.refresh()
                }
            }

            vTypef.addView(refElement)
        }
    }

    /**
     * Saves the editor: the config rows form the top-level object, and each type card adds one
     * nested entry. Any exception is printed and reported as "error", and the database row is left
     * unsaved.
     */
    override fun reset() {
        try {
            // Collect the values of the config card and of the type card into one object
            val eonObj = ExtendUtils2.toEonObj(ExtendUtils2.INSTANCE, vConf.listView.list, false, 2)
            vTypef.children.forEach {
                if (it is ListCard) {
                    // The nested key is the card's sign, which setType sets to the type name. That
                    // is why the 轻站 lookup below finds the 轻站 card.
                    eonObj.put(it.getSign(), ExtendUtils2.toEonObj(ExtendUtils2.INSTANCE, it.listView.list, false, 2))
                } else if (it is KrMainSearchEngine) {
                    eonObj.put(TYPENAME_SEARCHENGINE, it.getObj())
                }
            }
            // With sqlId -1 the object is built and then dropped, so neither the file nor the
            // database is written.
            if (sqlId != -1L) {
                val sql = LitePal.find(KuoZhanSql::class.java, sqlId)
                eonObj.getStr("图标")?.let {
                    sql.img = it
                }
                // 内核 is set to 7 before the write, so every saved file carries it.
                eonObj.put("内核", 7)
                // If the object has a 名称, it goes into the row. Otherwise the row's existing name
                // is written into the object, so the file never lacks a name.
                eonObj.getStr("名称")?.let {
                    sql.name = it
                } ?: eonObj.put("名称", sql.name)
                // The file is written before the remaining row fields are set. A write failure
                // jumps to the catch, and the row is not saved.
                FileIOUtils.writeFileFromString(getDefaultPath(), eonObj.toString())
                // Missing values fall back to 0 for the version and to empty strings for the URL,
                // author and sign.
                sql.version = eonObj.getInt("版本") ?: 0
                sql.upUrl = eonObj.getStr("更新地址") ?: ""
                sql.author = eonObj.getStr("作者") ?: ""
                sql.sign = eonObj.getStr("标识") ?: ""
                // hasSearch is cleared first, and only the 轻站 type can set it back to true.
                sql.hasSearch = false
                eonObj.getStr("类型")?.let {
                    // For example, 类型 = 主题 stores type 2 with hasSearch false. A 类型 outside these
                    // four names leaves the row's previous type unchanged.
                    when (it) {
                        TYPENAME_QM -> {
                            sql.type = 1
                            // True only when the 轻站 section has a non-null 搜索页 value.
                            sql.hasSearch = eonObj.getEONObj("轻站")?.getStr("搜索页") != null
                        }
                        TYPENAME_THEME -> sql.type = 2
                        TYPENAME_SEARCHENGINE -> sql.type = 5
                        TYPENAME_PLUGIN -> sql.type = 4
                    }
                }
                // Persists the row only after the file write has succeeded.
                sql.save()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            App.echo("error")
        }
    }

    // Builds a card titled with name; its sign is the key the card's values are saved under
    fun createConfCard(sign: String, name: String, expanded: Boolean): ListCard {
        val card = ListCard(context)
        card.setName(name)
        // Every caller in this class passes true, so each card is created expanded.
        card.setExpanded(expanded)
        card.setSign(sign)
        return card
    }

}
