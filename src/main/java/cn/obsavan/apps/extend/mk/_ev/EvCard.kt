/*
 * Builds a module editor card from four stacked views: a layout editor, a variable data card, and
 * two function-list cards titled 功能 and 事件. bindView must run first, because buildDefaultInfo,
 * findDataCard and toEon read lateinit fields that only bindView assigns; reading them earlier
 * throws UninitializedPropertyAccessException. buildDefaultInfo describes the card as a ClassAttr.
 * It holds imports from the factory's type list, a 界面 variable, the data card's variables and the
 * signatures of the function-card entries. toEon writes under the same keys that bindView reads,
 * so saved cards load back into the same views.
 */
package cn.obsavan.apps.extend.mk._ev

import android.view.View

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.pages.TabPage
import cn.obsavan.apps.extend.kr.mk_card.KrCardData
import cn.obsavan.apps.extend.kr.mk_card.MkVarListItem
import cn.obsavan.apps.extend.mk.MKR
import cn.obsavan.apps.extend.mk.tools.KrCardFun
import cn.obsavan.apps.extend.mk.tools.VarEditCard
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.ViewUtils

import com.tugoubutu.liulanqi.R

import cn.obsavan.toolutils.listview.ListAdapter

import app.script.ast.ImportNode
import app.script.ast.TypeNode
import app.script.ast.VarDecl2
import cn.obsavan.apps.luyou.ComponentCache
import cn.obsavan.apps.extend.mk.ClassAttr
import cn.obsavan.apps.extend.e3.eobj.EobjAttrFactory
import cn.obsavan.extend.studio.mk.MKFun

class EvCard(page: TabPage) : MKR(page) {
    lateinit var evView : VarEditCard

    lateinit var varCard : KrCardData

    lateinit var functionCard:KrCardFun
    lateinit var eventCard:KrCardFun

    override fun buildDefaultInfo(): ClassAttr {
        val info = ClassAttr()

        // 添加默认 Import
        val factoryClass = EobjAttrFactory::class.java
        // canonicalName is null for local and anonymous classes, so the plain name is the fallback
        // key into the shared cache.
        val key = factoryClass.canonicalName ?: factoryClass.name

        // A cached factory is reused; on a miss one is built through its no-arg constructor and
        // stored. The cast throws if another type sits under that key.
        val factory = if (ComponentCache.cache.containsKey(key)) {
            ComponentCache.cache[key] as EobjAttrFactory
        } else {
            factoryClass.getDeclaredConstructor().newInstance().also {
                ComponentCache.cache[key] = it
            }
        }

        for(type in factory.getTypeList()) {
            // Each type the factory lists becomes one import.
            val importNode = ImportNode(type.name)
            info.imports.add(importNode)
        }

        // 添加布局
        info.vars.clear()
        val layoutVar = VarDecl2().apply {
            name = "界面"
        }
        // The layout variable's type points to a nested ClassAttr holding the layout editor's own
        // variable names, so members of 界面 resolve through refType.
        val layoutAttr = ClassAttr().apply {
            vars.addAll(evView.varNames)
        }
        val layoutType = TypeNode().apply {
            name ="界面"
            refType = layoutAttr
        }
        layoutVar.type = layoutType
        info.vars.add(layoutVar)
        // 添加 变量
        info.vars.addAll(varCard.getVarNames())

        // 添加 函数
        info.datas.clear()
        // Only function cards become datas here; event cards are not added. Entries that are not
        // EONObject are skipped.
        val fl = functionCard.toEONArray()
        fl.datas.forEach{
            val fd = it as? EONObject?:return@forEach

            val f = MKFun.parse(fd, false)

            info.datas.add(f.toSignature())
        }

        return info
    }

    override fun bindView(obj: EONObject?): List<View> {
        val out = mutableListOf<View>()

        // Every bindView call replaces evView with a new editor, and the other cards are rebuilt
        // the same way.
        evView = VarEditCard(context)
        evView.findViewById<View>(R.id.btnEdit).setOnClickListener { view ->
            openEvLayout(this, view)
        }

        // If the list has no adapter yet, no item listener is attached.
        evView.listView.nAdapter?.setOnItemClickListener { adapter, v, i ->
            showItemMenu(this, adapter, v, i)
        }
        out += evView

        // The data card is seeded with one item before any saved data is loaded at the 数据 step
        // below.
        varCard = KrCardData(context,getMkListener()).apply {
            addDataItem(MkVarListItem(1, "源"))
            flattenAll()
        }
        out += varCard

        functionCard = KrCardFun(context,getMkListener()).apply {
            updateTitle("功能")
            // If the key is missing, the card stays empty.
            obj?.getArrayObj("功能")?.let {
                loadFunctions(it)
            }
        }
        out += functionCard

        eventCard = KrCardFun(context,getMkListener()).apply {
            updateTitle("事件")
            obj?.getArrayObj("事件")?.let {
                loadFunctions(it)
            }
        }
        out += eventCard

        // With a null obj, nothing is shown or loaded. With an obj lacking 界面, the editor gets a
        // default vertical, full-size linear panel.
        obj?.run{
            evView.showLayout(
                getStr("界面")?:"""
线性面板.宽度(-1).方向("垂直").高度(-1)
""".trimIndent()
            )

            getArrayObj("数据")?.let {
                varCard.loadUserData(it)
            }
        }

        return out

    }

    override fun findDataCard(): KrCardData {
        return varCard
    }

    /**
     * The keys mirror the ones bindView reads, which keeps saving and loading symmetric.
     */
    override fun toEon(): EONObject {
        return EONObject().apply {
            put("数据", varCard.toEonArray())
            put("界面", evView.CODE)
            put("事件", eventCard.toEONArray())
            put("功能", functionCard.toEONArray())
        }
    }

    companion object{

        fun openEvLayout(card: EvCard, view: View) {
            App.runOnActivity(GoEvLayoutActivity(card,""))
        }

        fun showItemMenu(card: EvCard, adapter: ListAdapter, view: View, i: Int) {
            // x is the list's last touch-down point and y is the tapped row's position, so the
            // menu opens at the row. A null item shows no menu.
            val x = card.evView.listView.downX
            val y = ViewUtils.getY(view)

            card.evView.listView?.getItem(i)?.let{
                    DiaUtils.showChoiceStrings(x,y, LayoutDataChoice(it,i, card, x,y),
                        App.getString2(R.string.编辑),
                        App.getString2(R.string.监听事件))
            }
        }

    }
}
