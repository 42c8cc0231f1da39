/*
 * Builds a scrolling editor for an extension's configuration. It has a common "配置" card (type,
 * name, sign, icon, author, intro, version, update address) and, below it, one section that
 * depends on the chosen type. Picking a type in the common card calls setType, which replaces the
 * content of vTypef with a ListCard or a KrMainSearchEngine view. save() merges the common card
 * and every view in vTypef into one node, writes it to fileData.filePath and copies selected
 * fields into the KuoZhanSql row for sqlId. Code here reads common-card items by index (0 is type,
 * 2 is sign), so the order in which init adds them must stay the same.
 */
package cn.obsavan.extend.studio.searchengine

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.iterator
import androidx.core.widget.NestedScrollView
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.extend.studio.mk.card.ListCard
import cn.obsavan.extend.studio.utils.EdListJsonUtils
import cn.obsavan.utils.DpUtils
import cn.nr19.jian.token.NumNode
import cn.nr19.jian.token.StrNode
import cn.nr19.u.view.list.list_ed.EdListItem
import com.blankj.utilcode.util.FileIOUtils
import com.tugoubutu.liulanqi.R
import cn.obsavan.ativitity.ActivityContext
import org.litepal.LitePal

/**
 * 主配置页面
 */
@SuppressLint("ViewConstructor")
internal class KrMain(
    context: ActivityContext,
    override var fileData: IKrMain.EngineData,
    val sqlId:Long
) : NestedScrollView(context), IKrMain {

    lateinit var vConf: ListCard
    lateinit var vTypef: LinearLayout
    val mRoot:LinearLayout = LinearLayout(context)
    private val typeQm = "轻站"
    private val typeTheme = "主题"
    private val typePlugin = "插件"
    private val typeSearchEngine = "搜索引擎"
    /**
     * Remembers the type whose section is currently built, so that setType can skip rebuilding
     * when the same type is picked again.
     */
    var curType = ""

    companion object {
        const val ZERO = 0
    }

    init {
        val app = App

        mRoot.orientation = LinearLayout.VERTICAL
        vConf = createCard("配置", app.getRes(R.string.配置))
        vConf.listView.add(EdListItem("类型", app.getRes(R.string.类型)))
        vConf.listView.add(EdListItem("名称", app.getRes(R.string.名称), 12))
        vConf.listView.add(EdListItem("标识", app.getRes(R.string.标识), 0))
        // Index 2 is the 标识 item added just above, so a newly opened editor always starts with a
        // freshly generated sign.
        vConf.listView.getItem(2).value = EdListJsonUtils.newSign()
        vConf.listView.add(EdListItem("图标", app.getRes(R.string.图标), 0))
        vConf.listView.add(EdListItem("作者", app.getRes(R.string.作者), 12))
        vConf.listView.add(EdListItem("简介", app.getRes(R.string.简介), 12))
        vConf.listView.add(EdListItem("版本", app.getRes(R.string.版本), "", 1, 3))
        vConf.listView.add(EdListItem("更新地址", app.getRes(R.string.更新地址), 12))
        // Writes each inline edit back into the item at that position, which is what save() later
        // reads through getList().
        vConf.listView.nAdapter?.onValueChanged = { value, i ->
            vConf.listView.getItem(i).value = value
        }
        // Rows are told apart by comparing item.name with localized resource strings, so each
        // check only matches if the name given to EdListItem above comes from the same getRes
        // call.
        vConf.listView.nAdapter?.setOnItemClickListener { _, v, i ->
            val item = vConf.listView.getItem(i)
            if (item != null) {
                if(item.name == app.getRes(R.string.标识)){
                    // 0 复制标识，1 确认后重新生成标识
                    DiaUtils.showMenu(vConf.listView.getDownX(),
                        vConf.listView.getDownY(), { index ->
                            if (index == 0) {
                                DpUtils.copyText(item.value)
                            } else if (index == 1) {
                                // Regeneration happens only after confirmation, and refreshAll
                                // redraws the list so the new sign is shown.
                                DiaUtils.showConfirm("标识是区分扩展的唯一标识，不建议修改。且是随机生成，更换后无法恢复。是否确定修改标识。",
                                    app.getRes(R.string.修改), app.getRes(R.string.取消)) {
                                    item.value = EdListJsonUtils.newSign()
                                    vConf.listView.refreshAll()
                                }
                            }
                        },"复制","重置")
                }else if(item.name == app.getRes(R.string.图标)){
                    // The picked icon value is stored on the item, and only that row is redrawn
                    // through re(i).
                    IKrMain.KrHostUtils.showIconPicker(vConf.listView.getDownX(),
                        vConf.listView.getDownY(),this,vConf.listView.getItem(i).value,{ value ->
                            item.value = value
                            vConf.listView.re(i)
                        }, extPath = true)
                }else if(item.name == app.getRes(R.string.类型)){
                    val items = listOf<String>(
                        typeQm,
                        typeTheme,
                        typePlugin,
                        typeSearchEngine
                    )
                    // The list is anchored at the tapped row's y position. A choice stores the
                    // type text on item 0 and immediately rebuilds the section below through
                    // setType.
                    DiaUtils.showChoiceList(vConf.listView.getDownX(),
                        v.y,items) { index ->
                            item.value = items[index]
                            vConf.listView.re(i)
                            setType(items[index])
                        }
                }else{
                    // Every other row, for example 名称 or 作者, opens the generic item editor.
                    vConf.listView.editItem(i)
                }
            }
        }
        vConf.btnHide.visibility = View.VISIBLE
        mRoot.addView(vConf)

        this.vTypef = LinearLayout(context)
        vTypef.orientation = LinearLayout.VERTICAL
        mRoot.addView(vTypef)
        // With two integer arguments this overload takes width and height, so it appends a
        // zero-width, 60dp-tall spacer after the type section.
        mRoot.addView(View(context),0, DpUtils.dp(60))
        addView(mRoot)

        // setType is posted rather than called, so it runs after construction has finished and
        // after curType has been reset below.
        ininFileContent()

        // Because the posted setType compares against this empty value, an empty type in item 0
        // returns early and leaves the section empty.
        curType = ""
    }

    private fun ininFileContent() {
        App.post {
            setType(vConf.listView.getItem(0).value ?: "")
        }
    }

    /**
     * The sign set here becomes the key under which save() stores this card's values.
     */
    fun createCard(sign: String, title: String): ListCard {
        val cardHefu = ListCard(context)
        cardHefu.name = title
        cardHefu.setShowHide(true)
        cardHefu.sign = sign
        return cardHefu
    }

    /**
     * 设置该引擎类型
     */
    fun setType(tName:String){
        // Returning early keeps the current section and its unsaved edits when the same type is
        // chosen again.
        if(curType == tName)return
        curType = tName
        // Clears the previous section. Its unsaved values are lost, because save() only reads
        // views that are still inside vTypef.
        vTypef.removeAllViews()
        var layout:View? = null

        // A name that matches no branch, such as an empty string, leaves layout null, so the
        // section stays empty.
        when(tName){
            typeTheme -> {
                val app = App
                //主题配置
                val card = createCard(tName, app.getRes(R.string.主题))
                layout = card

                card.listView.add(EdListItem("顶栏", app.getRes(R.string.顶栏), 0))

                card.listView.add(EdListItem("底栏", app.getRes(R.string.底栏), 0))
                card.listView.add(EdListItem("搜索页", app.getRes(R.string.搜索页), 0))
                card.listView.add(EdListItem("菜单栏", app.getRes(R.string.菜单栏), 0))

                card.listView.add(EdListItem("进度条位置", app.getRes(R.string.进度条位置), "顶栏", 0))

                card.listView.add(
                    EdListItem(
                        2,
                        "轻站页面不显示顶栏"
                    )
                )

                card.listView.nAdapter?.setOnItemClickListener { _, _, i ->
                    card.listView.editItem(i)
                }

                // Deleting a row clears its value instead of removing the row. The block after the
                // when assigns the same handler to every ListCard.
                card.listView.nAdapter?.onDelete = { i ->
                    card.listView.getItem(i).value = ""
                    card.listView.re(i)
                    true
                }


                layout
            }
            typeQm -> {
                val app = App
                //轻站配置
                var card = createCard(tName, app.getRes(R.string.轻站))
                layout = card

                card.listView.add(EdListItem("主页", app.getRes(R.string.主页), 0))
                card.listView.add(EdListItem("搜索页", app.getRes(R.string.搜索页), 0))
                card.listView.add(EdListItem("设置页", app.getRes(R.string.设置页), 0))
                card.listView.add(EdListItem(15,""))
                card.listView.add(EdListItem("常量", app.getRes(R.string.常量), 0).apply {
                    setValueType(7)
                })
                card.listView.add(EdListItem("地址补全", app.getRes(R.string.自动补全链接), 2))

                card.listView.nAdapter?.setOnItemClickListener { _, _, i ->
                    card.listView.editItem(i)
                }


                layout
            }
            typePlugin -> {
                val app = App
                //插件配置
                var card = createCard(tName, app.getRes(R.string.插件))
                layout = card

                card.listView.add(EdListItem("后台常驻脚本", app.getRes(R.string.后台常驻脚本), 0))
                card.listView.add(EdListItem("设置页", app.getRes(R.string.设置页), 0))

                card.listView.nAdapter?.setOnItemClickListener { _, _, i ->
                    card.listView.editItem(i)
                }


                layout
            }
            // The search-engine section is a dedicated view built from fileData, and save() reads
            // it through getObj().
            typeSearchEngine -> {
                layout = KrMainSearchEngine(context,fileData)
            }
            //普通网页脚本
            "网页脚本" -> {
                // The type menu does not offer "网页脚本", so this branch runs only when item 0
                // already holds that text.
                val app = App
                //脚本配置
                var card = createCard(tName, app.getRes(R.string.脚本))
                layout = card

                card.listView.add(EdListItem("注入脚本", app.getRes(R.string.注入脚本), 0))
                card.listView.add(EdListItem("注入时机", app.getRes(R.string.注入时机), 0))
                card.listView.add(EdListItem("作用地址", app.getRes(R.string.作用地址), 12))

                card.listView.nAdapter?.setOnItemClickListener { _, _, i ->
                    card.listView.editItem(i)
                }

                card.listView.nAdapter?.onValueChanged = { v, i ->
                    card.listView.getItem(i).value = v
                }


                layout

            }

        }

        if(layout != null){
            if(layout is ListCard){
                // For every card section, delete empties the value and redraws the row, so the
                // number of rows and their indices stay the same.
                layout.listView.nAdapter?.onDelete = {i ->
                    val card = layout as ListCard
                    card.listView.getItem(i).value = ""
                    card.listView.re(i)
                    true
                }
            }
            vTypef.addView(layout)
        }

    }

    override fun save() {
        try {
            // The common card forms the top level. Each card section is nested under its sign,
            // which equals its type name, for example mjson["主题"].
            val mjson = EdListJsonUtils.listToNode(vConf.listView.getList())
            for (view in vTypef){
                if(view is ListCard){
                    mjson.put(view.sign,EdListJsonUtils.listToNode(view.listView.getList()))
                }else if(view is KrMainSearchEngine){
                    mjson.put(typeSearchEngine,view.getObj())
                }
            }

            // With sqlId of -1 nothing is persisted at all, neither the file nor the database row.
            if(sqlId != -1L){
                var sql = LitePal.find(KuoZhanSql::class.java, sqlId)
                val img = mjson.getStr("图标")
                if (img != null) {
                    sql.img = img
                }
                // The "内核" entry is set before writing, so it always ends up in the saved file.
                mjson.put("内核",NumNode(8))
                // Uses the edited name if one is present. Otherwise the row's existing name is
                // written back into the file, so the file always carries a name.
                if(mjson.getStr("名称") != null) {
                    sql.name = mjson.getStr("名称")!!
                } else {
                    mjson.put("名称",StrNode(sql.name))
                }

                FileIOUtils.writeFileFromString(fileData.filePath,mjson.toString())

                // Falls back to 0 when the version entry is absent.
                sql.version = mjson.int("版本",0)
                sql.upUrl = mjson.getStr("更新地址") ?:""
                sql.author = mjson.getStr("作者") ?:""
                sql.sign = mjson.getStr("标识")?:""
                sql.hasSearch = false

                // Maps the type to a stored code: 轻站→1, 主题→2, 插件→4, 搜索引擎→5. Any other value, such
                // as "网页脚本", leaves sql.type unchanged.
                val type = mjson.getStr("类型")
                if(type == typeQm){
                    sql.type = 1
                    // hasSearch becomes true only for a 轻站 whose section has a 搜索页 entry. Example:
                    // type "轻站" with a 搜索页 value gives type 1 and hasSearch true.
                    sql.hasSearch = mjson.getEONObj("轻站")?.getStr("搜索页") != null
                }else if(type == typeTheme){
                    sql.type = 2
                }else if(type == typePlugin){
                    sql.type = 4
                }else if(type == typeSearchEngine){
                    sql.type = 5
                }
                sql.save()
            }
        }catch (e:Exception){
            // Any exception is printed and a generic toast is shown. If it happens after the file
            // write, the file is updated but the row is not saved.
            e.printStackTrace()
            App.toast("error")
        }
    }

    /**
     * Exposes the type labels so that callers can compare against the exact strings used by
     * setType and save.
     */
    fun getTYPENAME_QM():String {
        return typeQm
    }

    fun getTYPENAME_PLUGIN():String {
        return typePlugin
    }

    fun getTYPENAME_THEME():String{
        return typeTheme
    }

    fun getTYPENAME_SEARCHENGINE():String{
        return typeSearchEngine
    }

}
