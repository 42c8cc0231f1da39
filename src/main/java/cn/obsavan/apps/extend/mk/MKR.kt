/*
 * Base for a panel that keeps editor cards in cards, loads them from an EONObject, saves them back
 * to one, and summarizes them as a ClassAttr. bindValues and toEon match each card to an object
 * entry by its KEY, so a card missing from cards is neither loaded nor saved; only newFun adds its
 * card to the list itself. buildInfo reads the current data and function cards on every call.
 */
package cn.obsavan.apps.extend.mk

import android.content.Context
import android.view.View
import app.script.ast.ImportNode
import cn.obsavan.apps.extend.e3.eobj.EobjAttrFactory
import cn.obsavan.apps.extend.mk.ClassAttr
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.pages.TabPage
import cn.obsavan.apps.extend.kr.mk_card.KrCardAttr
import cn.obsavan.apps.extend.kr.mk_card.KrCardData
import cn.obsavan.apps.extend.kr.mk_card.ListCard
import cn.obsavan.apps.extend.mk.tools.KrCardFun
import cn.obsavan.apps.luyou.ComponentCache
import cn.obsavan.extend.studio.mk.MKFun

abstract class MKR(
    val host: TabPage,
) {

    /**
     * Resolved once at construction; the !! throws if App has no current activity at that moment.
     */
    val context: Context = App.currentActivity()!!.baseContext
    /**
     * Every card the panel reads and saves; bindValues returns this same list rather than a copy.
     */
    var cards = ArrayList<View>()


    /** Edit host for this panel's cards: a new MkListener over this MKR, as newFun gives its card. */
    fun getMkListener(): MkListener = MkListener(this)

    fun newFun(key: String): KrCardFun {
        val card = KrCardFun(context, MkListener(this))
        card.updateTitle(key)
        cards.add(card)
        return card
    }

    open fun buildDefaultInfo(): ClassAttr {
        return buildInfo(null)
    }

    /**
     * Starts from the factory's attributes for cls, or an empty ClassAttr when cls is null, then
     * appends the default imports, the data card's variable names and the function signatures.
     */
    fun buildInfo(cls: Class<*>?): ClassAttr {
        // the factory is shared through ComponentCache and created on first use
        val info = cls?.let {
            val key = EobjAttrFactory::class.java.canonicalName ?: EobjAttrFactory::class.java.name
            val cache = ComponentCache.instances
            val factory = if (cache.containsKey(key)) {
                cache[key] as EobjAttrFactory
            } else {
                val created = EobjAttrFactory::class.java.getDeclaredConstructor().newInstance()
                cache[key] = created
                created
            }
            factory.createClassAttr(it)
        } ?: ClassAttr()
        val factoryKey = EobjAttrFactory::class.java.canonicalName ?: EobjAttrFactory::class.java.name
        val factoryCache = ComponentCache.instances
        val factory = if (factoryCache.containsKey(factoryKey)) {
            factoryCache[factoryKey] as EobjAttrFactory
        } else {
            val created = EobjAttrFactory::class.java.getDeclaredConstructor().newInstance()
            factoryCache[factoryKey] = created
            created
        }
        factory.defaultImports().forEach { type -> info.imports.add(ImportNode(type.name)) }
        // Without a data card keyed 数据, no variable names are added.
        findDataCard()?.let { info.varNames.addAll(it.getVarNames()) }
        // Only KrCardFun cards keyed 功能 contribute functions, and each is parsed fresh from the
        // card's current array.
        cards.forEach {
            if (it is KrCardFun) {
                if (it.KEY == "功能") {
                    // Only EONObject entries are turned into functions; other entries in the array
                    // are skipped.
                    it.toEONArray().datas.forEach {
                        if (it is EONObject) {
                            val ff = MKFun.parse(it, false)
                            info.functions.add(ff.toSignature())
                        }
                    }
                }
            }
        }
        return info
    }

    /**
     * Returns the first card that is a KrCardData keyed 数据, or null if no such card was added to
     * cards.
     */
    open fun findDataCard(): KrCardData? {
        cards.forEach {
            if (it is KrCardData && it.KEY == "数据") {
                return it
            }
        }
        return null
    }

    /**
     * Unlike newFun, this does not put the card into cards, so bindValues and toEon skip it unless
     * the caller adds it.
     */
    fun newAttr(name: String = "属性"): KrCardAttr {
        val card = KrCardAttr(context, null, 0)
        card.setName(name)
        return card
    }

    fun newCardList(name: String?, editable: Boolean): ListCard {
        val card = ListCard(context)
        card.setName(name)
        card.setEditable(editable)
        return card
    }

    abstract fun bindView(obj: EONObject?): List<View>

    /**
     * A null obj or a missing key resets attribute and data cards to empty values, while function
     * cards keep what they already hold.
     */
    fun bindValues(obj: EONObject?): List<View> {
        cards.forEach {
            if (it is KrCardAttr) {
                it.updateEon(obj?.getEONObj(it.KEY) ?: EONObject()) { }
            } else if (it is KrCardData) {
                it.loadUserData(obj?.getArrayObj(it.KEY) ?: EONArray())
                it.flattenAll()
            } else if (it is KrCardFun) {
                obj?.getArrayObj(it.KEY)?.let { arr ->
                    it.loadFunctions(arr)
                }
            }
        }
        return cards
    }

    /**
     * Keys come from each card's KEY, and views that are none of the three card types are left
     * out.
     */
    open fun toEon(): EONObject {
        val res = EONObject()

        cards.forEach {
            when (it) {
                is KrCardData -> {
                    res.put(it.KEY, it.toEonArray())
                }
                is KrCardAttr -> {
                    res.put(it.KEY, it.eon)
                }
                is KrCardFun -> {
                    res.put(it.KEY, it.toEONArray())
                }
            }
        }

        return res
    }

}
