/*
 * Builds the editing panel for this component as three cards, attribute list, data and events,
 * which bindView creates, fills from a saved EONObject and returns as views. toEon writes the same
 * cards back under the same three keys that bindView reads, so saving and reloading round-trips.
 * The three lateinit cards exist only after bindView has run, so the getters, toEon and
 * findDataCard must not be called before it. Row taps go through onItemClick, and text and
 * checkbox edits are written straight into the row items by adapter callbacks.
 */
package cn.obsavan.apps.extend.mk._shuju.HuanDeng

import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.KeyboardUtils
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.EobjAttrFactory
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.pages.TabPage
import cn.obsavan.apps.extend.kr.mk_card.KrCardData
import cn.obsavan.apps.extend.kr.mk_card.ListCard
import cn.obsavan.apps.extend.kr.mk_card.MkVarListItem
import cn.obsavan.apps.extend.mk.MKR
import cn.obsavan.apps.extend.mk.tools.KrCardFun
import cn.obsavan.apps.extend.utils.ExtendUtils2
import cn.obsavan.apps.luyou.ComponentCache
import cn.obsavan.apps.utils.DiaUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import com.tugoubutu.liulanqi.R
import cn.obsavan.toolutils.listview.ListAdapter
import cn.obsavan.toolutils.listview.ListAdapter.ItemClickListener
import cn.obsavan.apps.extend.mk.ClassAttr
import cn.obsavan.apps.extend.mk.data.HuanDeng.MkvHuanDeng

class HuanDengAttrView(tab: TabPage): MKR(tab) {
    /**
     * Assigned in bindView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mAttr: ListCard
    fun getAttr(): ListCard {
        return mAttr
    }

    lateinit var mVar: KrCardData
    fun getVar(): KrCardData {
        return mVar
    }

    lateinit var mEvent: KrCardFun
    fun getEvent(): KrCardFun {
        return mEvent
    }


    companion object{
        /**
         * The first entry is the default value of the style row; a pick stores the chosen string
         * itself, not its index.
         */
        val styles: List<String> = listOf("默认","三图","无指示", "无指示2")
        /**
         * Finds the style row by its name rather than its position and opens a choice list at the
         * last touch point; any other row gets focus and the keyboard. An out-of-range position or
         * an unbound value view returns without doing anything.
         */
        fun onItemClick(owner:cn.obsavan.apps.extend.mk._shuju.HuanDeng.HuanDengAttrView, adapter: ListAdapter, itemView: View, position:Int){
            val item = owner.getAttr().listView.list.getOrNull(position)?:return
            if(item.name == App.getString2(R.string.样式)){
                DiaUtils.showChoiceList(owner.getAttr().listView.downX,owner.getAttr().listView.downY,styles){

                    // it is the picked index, e.g. 2 stores "无指示"; only that row is redrawn.
                    item.value = styles[it]
                    owner.getAttr().listView.refreshItem(position)
                }
                return
            }
            val display = owner.getAttr().listView.nAdapter?.getViewByPosition(position, R.id.value) ?: return

            if(display is EditText){
                // Focus is requested first so the soft keyboard attaches to this field.
                display.requestFocus(); KeyboardUtils.showSoftInput(display)
            }

        }

    }


    override fun buildDefaultInfo(): ClassAttr {
        // Factory instances are cached by class name and created by reflection on first use
        val key = EobjAttrFactory::class.java.canonicalName ?: EobjAttrFactory::class.java.name
        val cache = ComponentCache.instances
        val factory = if (cache.containsKey(key)) {
            // The cast throws if another type was cached under this key.
            cache[key] as EobjAttrFactory
        } else {
            EobjAttrFactory::class.java.getDeclaredConstructor().newInstance().also {
                cache[key] = it
            }
        }
        return factory.createAttr(MkvHuanDeng::class.java)
    }



    /**
     * Each call replaces all three cards. Defaults are added first and saved values then overwrite
     * them, so a null obj leaves the defaults.
     */
    override fun bindView(obj: EONObject?): MutableList<View> {

        var vs = mutableListOf<View>()
        mAttr = newCardList(App.getString2(R.string.属性),true)

        getAttr().addItem(EdListItem("样式",App.getString2(R.string.样式), styles[0],0))
        getAttr().addItem(EdListItem("高度",App.getString2(R.string.高度), "0",1,3))
        getAttr().addItem(EdListItem("圆角",App.getString2(R.string.圆角), "0",1,3))
        getAttr().addItem(EdListItem("阴影","阴影", "0",1,3))
        // The value starts as Boolean false, but checkListener later stores value.toString(), so
        // it may hold either form.
        getAttr().addItem(EdListItem("不滚动","不滚动", false,2))

        // Safe calls mean no handlers are attached if the adapter is null.
        getAttr().listView.nAdapter?.onItemClickListener = ItemClickListener { adapter, view, position ->
            onItemClick(this,adapter, view, position)
        }
        // No refresh is done here because the field already shows the typed text; the cast assumes
        // every row is an EdListItem.
        getAttr().listView.nAdapter?.onTextChange = { value, position ->
            getAttr().listView.list[position].apply {
                this as EdListItem
                this.value = value
            }
        }
        getAttr().listView.nAdapter?.checkListener = {  value, position ->
            getAttr().listView.list[position].value = value.toString()
        }
        vs.add(getAttr())

        // The parent gets type 2 and its three children type 1.
        val varItem = MkVarListItem("表项")
        varItem.addChild(MkVarListItem("标题"))
        varItem.addChild(MkVarListItem("地址"))
        varItem.addChild(MkVarListItem("图片"))

        varItem.getChildList().forEach {
            it.type = 1
        }

        varItem.type = 2

        mVar = KrCardData(context, getMkListener())
        getVar().addDataItem(MkVarListItem(1, "源"))
        getVar().addDataItem(varItem)
        // Called after all items are added, so the nested children are included.
        getVar().flattenAll()
        vs.add(getVar())

        mEvent = KrCardFun(context, getMkListener())
        getEvent().updateTitle("事件")
        vs.add(getEvent())




        // Each key is restored only if present; a missing key keeps the defaults built above.
        obj?.let {
            it.getEONObj("属性")?.let {
                ExtendUtils2.INSTANCE.fillValues(getAttr().listView.list, it)
                getAttr().listView.refresh()
            }
            it.getArrayObj("数据")?.let {
                getVar().loadUserData(it)
            }
            it.getArrayObj("事件")?.let {
                getEvent().loadFunctions(it)
            }
        }

        return vs
    }


    override fun toEon(): EONObject {
        return EONObject().let { res ->
            res.put("属性", ExtendUtils2.toEonObj(ExtendUtils2.INSTANCE, getAttr().listView.list, false, 2))
            res.put("数据", getVar().toEonArray())

            // The events key is left out when there are none; bindView then keeps an empty event
            // card.
            if(!getEvent().isEmpty()){

                res.put("事件", getEvent().toEONArray())
            }

            res
        }
    }

    /**
     * The same instance that getVar returns.
     */
    override fun findDataCard(): KrCardData {
        return getVar()
    }

}
