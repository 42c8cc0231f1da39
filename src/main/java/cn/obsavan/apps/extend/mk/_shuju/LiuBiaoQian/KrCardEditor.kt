/*
 * Builds an editor of three cards (interface operations, data and events) and saves them as one
 * EONObject. bindView creates the cards and returns their views in display order. It then fills
 * each card from the saved array under 数据, 界面操作 or 事件, and toEon writes those keys back. The card
 * fields are lateinit, so bindView must run before findDataCard or toEon, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
package cn.obsavan.apps.extend.mk._shuju.LiuBiaoQian

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.pages.TabPage
import cn.obsavan.apps.extend.kr.mk_card.KrCardData
import cn.obsavan.apps.extend.kr.mk_card.MkVarListItem
import cn.obsavan.apps.extend.mk.MKR
import cn.obsavan.apps.extend.mk.tools.KrCardFun
import cn.obsavan.apps.luyou.ComponentCache
import com.tugoubutu.liulanqi.R
import cn.obsavan.apps.extend.mk.ClassAttr
import cn.obsavan.apps.extend.e3.eobj.EobjAttrFactory
import cn.obsavan.apps.extend.mk.data.LiuBiaoQian.QvLiuBiaoQian

class KrCardEditor(context: TabPage) : MKR(context) {

    /** 数据卡片 */
    lateinit var mVar: KrCardData

    /** 界面操作卡片 */
    lateinit var mViewVar: KrCardData

    /** 事件卡片 */
    lateinit var mEvent: KrCardFun

    override fun buildDefaultInfo(): ClassAttr {
        // 按类名缓存工厂实例，不存在时创建并放入缓存
        val cache = ComponentCache.instances
        // canonicalName can be null, so the binary class name becomes the cache key in that case.
        val name = EobjAttrFactory::class.java.canonicalName ?: EobjAttrFactory::class.java.name
        val factory = if (cache.containsKey(name)) {
            cache[name] as EobjAttrFactory
        } else {
            // Builds the factory through its no-arg constructor by reflection and stores the new
            // instance, so later calls reuse it.
            EobjAttrFactory::class.java.getDeclaredConstructor().newInstance().also { cache[name] = it }
        }
        return factory.create(QvLiuBiaoQian::class.java)
    }

    override fun bindView(eon: EONObject?): MutableList<View> {
        val list = mutableListOf<View>()

        // 1. 界面操作卡片
        mViewVar = KrCardData(context, getMkListener()).apply {
            setName(App.getString(R.string.界面操作))
            setElementToolsVisible(true)
        }
        list.add(mViewVar)

        // 2. 数据卡片：预填"源"与"表项"行
        val defaultDataElement = MkVarListItem("表项").apply {
            addChild(MkVarListItem("标题"))
            addChild(MkVarListItem("地址"))
            // Runs after both children are added, so 标题 and 地址 both get type 1, while 表项 itself
            // gets type 2 on the next line.
            getChildList().forEach { it.type = 1 }
            type = 2
        }

        mVar = KrCardData(context, getMkListener()).apply {
            addDataItem(MkVarListItem(1, "源"))
            addDataItem(defaultDataElement)
            flattenAll()
        }
        list.add(mVar)

        // 3. 事件卡片：带函数流程
        mEvent = KrCardFun(context, getMkListener()).apply {
            updateTitle("事件")
        }
        list.add(mEvent)

        // Saved arrays load only after the default rows are built, and a missing key leaves that
        // card as it was built above.
        eon?.let {
            it.getArrayObj("数据")?.let { mVar.loadUserData(it) }
            it.getArrayObj("界面操作")?.let { mViewVar.loadUserData(it) }
            it.getArrayObj("事件")?.let { mEvent.loadFunctions(it) }
        }

        return list
    }

    override fun findDataCard(): KrCardData? {
        return mVar
    }

    override fun toEon(): EONObject {
        val eon = EONObject()
        eon.put("数据", mVar.toEonArray())
        eon.put("界面操作", mViewVar.toEonArray())
        // An empty event card writes no 事件 key, so a later bindView skips loading events and keeps
        // the fresh card.
        if (!mEvent.isEmpty()) {
            eon.put("事件", mEvent.toEONArray())
        }
        return eon
    }

}
