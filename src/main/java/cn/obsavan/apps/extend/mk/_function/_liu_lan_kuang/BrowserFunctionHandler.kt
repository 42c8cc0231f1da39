package cn.obsavan.apps.extend.mk._function._liu_lan_kuang

import android.view.View
import app.list.ClickRouter
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.kr.mk_card.ListCard
import cn.obsavan.apps.extend.mk.MKR
import cn.obsavan.apps.extend.pages.TabPage
import cn.obsavan.apps.extend.utils.ExtendUtils2
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.toolutils.listview.ListAdapter
import com.tugoubutu.liulanqi.R

/**
 * Editor of the browser frame (浏览框) module: the attribute list, whose 地址 is the page the frame
 * loads (a web address, or a file under the extension's res/ folder), and the event card.
 */
class BrowserFunctionHandler(host: TabPage) : MKR(host) {
    lateinit var listCard: ListCard

    override fun bindView(obj: EONObject?): List<View> {
        listCard = newCardList(App.getString2(R.string.属性), true)
        listCard.addItem(EdListItem("地址", "地址", "", 0))
        listCard.listView.nAdapter?.onItemClickListener = ClickRouter(this, 2)
        listCard.listView.nAdapter?.onTextChange = AttrValueCallback(this)
        listCard.listView.nAdapter?.checkListener = AttrBoolCallback(this)
        // Saved values overwrite the defaults; a null obj keeps them.
        obj?.getEONObj("属性")?.let {
            ExtendUtils2.INSTANCE.fillValues(listCard.listView.list, it)
            listCard.listView.refresh()
        }
        newFun("事件")
        return listOf<View>(listCard) + bindValues(obj)
    }

    /** The cards' values, and the attribute list under 属性. */
    override fun toEon(): EONObject {
        val res = super.toEon()
        res.put("属性", ExtendUtils2.toEonObj(ExtendUtils2.INSTANCE, listCard.listView.list, false, 2))
        return res
    }

    companion object {
        /** A tapped attribute offers free input (自定义) or the quick pick (快速选取) at the touch point. */
        @JvmStatic
        fun handleItemClick(owner: BrowserFunctionHandler, adapter: ListAdapter?, view: View?, position: Int) {
            val item = owner.listCard.listView.list.getOrNull(position) ?: return
            DiaUtils.showChoiceStrings(
                owner.listCard.listView.downX, owner.listCard.listView.downY,
                AttrMenuCallback(item, owner, view!!, position),
                App.getString2(R.string.自定义), "快速选取"
            )
        }
    }
}
