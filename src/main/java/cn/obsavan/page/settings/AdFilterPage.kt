/*
 * Shows the ad filter settings as one list: two toggle rows and a type 8 header fill indices 0 to
 * 2, and each rule row built by createItem follows from index 3. The constructor attaches the
 * adapter's click and switch listeners, adds the fixed rows and then hands ListRefreshAction to
 * the work thread. refresh clears the rule rows on the UI thread before handing InitRulesAction to
 * the list thread. Clicking a rule row opens a menu built from its AdSql record, and the title bar
 * button opens AddSourceMenu.
 */
package cn.obsavan.page.settings

import cn.obsavan.page.fv.AddSourceMenu
import cn.obsavan.page.fv.FilterSwitchListener
import cn.obsavan.page.fv.InitRulesAction
import cn.obsavan.page.fv.ItemActionMenu
import cn.obsavan.page.fv.ListRefreshAction
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.tugoubutu.liulanqi.R
import cn.obsavan.toolutils.listview.ListAdapter
import org.litepal.LitePal
import cn.obsavan.page.fv.*

class AdFilterPage @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
): TitleFrame(context, null) {

    val listView = EdListView(context)

    override fun refresh() {
        reloadRules()
    }

    fun reloadRules() = App.runOnUiThread {
        // 前三项为固定的设置项，其后为规则列表
        while (listView.size() > 3) {
            listView.removeItem(3)
        }
        // Rows from index 3 on are removed first, on the UI thread as update callbacks may come from
        // another, so the reloaded rules are not added after stale ones.
        App.runOnListThread(InitRulesAction(this))
    }

    // The record id is kept as text in sign and parsed back by onItemClick, so a row made with l =
    // 0 gets sign "0", and its toggle entry then follows AppConfigUtils.defaultAdRuleEnabled
    // rather than a database record.
    fun createItem(l: Long, name: String, msg: String, z: Boolean): EdListItem {
        val item = EdListItem()
        item.type = 10
        item.sign = l.toString()
        item.name = name
        item.value = msg
        // 未启用的规则以删除线显示
        if (!z) {
            item.name = "<del>" + item.name + "</del>"
            item.value = "<del>" + item.value + "</del>"
        }
        return item
    }

    init {
        // Both listeners are attached only when the list already has an adapter; without one,
        // clicks and switches on this page are not handled.
        if (listView.nAdapter != null) {
            listView.nAdapter!!.onItemClickListener = ListAdapter.ItemClickListener { adapter, view, i ->
                onItemClick(this, adapter, view, i)
            }
        }
        if (listView.nAdapter != null) {
            listView.nAdapter!!.checkListener = FilterSwitchListener(this)
        }
        setName(App.getString2(R.string.广告过滤))
        setView(listView)
        setBtnFrameVisible(true)
        (btn1 as ImageView).run {
            visibility = View.VISIBLE
            setImageResource(R.mipmap.more2)
            setOnClickListener { v -> showMoreMenu(this@AdFilterPage, v) }
        }
        // These three rows must stay first and in this order, since reloadRules keeps exactly
        // indices 0 to 2 and onItemClick ignores them.
        listView.addItem(EdListItem(App.getString2(R.string.启用广告过滤), AppConfigUtils.adFilterEnabled))
        listView.addItem(EdListItem(App.getString2(R.string.过滤提示), AppConfigUtils.adFilterTip))
        listView.addItem(EdListItem(8, App.getString2(R.string.过滤规则)))
        App.runOnWorkThread(ListRefreshAction(this))
    }

    companion object {
        const val ZERO_VALUE = 0

        @JvmStatic
        fun onItemClick(
            owner: AdFilterPage,
            adapter: ListAdapter,
            view: View,
            i: Int
        ) {
            if (owner.listView.list[i].type == 8) {
                return
            }
            val x = owner.listView.downX
            val y =  ViewUtils.getY(view)


            if(i <= 2){
                return
            }
            val item = owner.listView.list[i]
            // A sign of 0 or below skips the lookup, a positive id with no stored row leaves sql
            // null, and a non-numeric sign throws from toInt.
            val sql = if (item.sign.toInt() > 0) { LitePal.find(AdSql::class.java,item.sign.toLong()) } else null
            val ls = ArrayList<String>()
            // The first entry offers the opposite of the current state; a missing or stopped
            // record counts as disabled, so it gets 启用.
            if(item.sign.toInt()==0){
                if(AppConfigUtils.defaultAdRuleEnabled)
                    ls.add("禁用")
                else
                    ls.add("启用")
            } else {
                if (sql == null) {
                    ls.add("启用")
                } else if (sql.stop) {
                    ls.add("启用")
                } else {
                    ls.add("禁用")
                }
            }
            
            ls.add("编辑")

            // Update needs a non-empty upurl, and the address and delete entries need a record, so
            // the sign 0 row ends up with only the toggle and 编辑. The label list is also passed to
            // ItemActionMenu because the entry positions differ from row to row.
            if(sql?.upurl != null && sql.upurl!!.isNotEmpty()){
                ls.add(App.getString2(R.string.更新))
            }
            if(sql != null){
                ls.add(App.getString2(R.string.更新地址))
            }

            if(sql != null){
                ls.add(App.getString2(R.string.删除))
            }
            DiaUtils.showChoiceStrings(
                x, y,ItemActionMenu(sql, item, owner, ls, i),*ls.toTypedArray())

        }

        @JvmStatic
        fun showMoreMenu(owner: AdFilterPage, view: View) {
            val x = ViewUtils.getX(view)
            val y = ViewUtils.getY(view)
            DiaUtils.showChoiceStrings(x, y,
                AddSourceMenu(x, y, owner),
                App.getString2(R.string.导入规则文件),App.getString2(R.string.使用帮助))
        }

    }

}
