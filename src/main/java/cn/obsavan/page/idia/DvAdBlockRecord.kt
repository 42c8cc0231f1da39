/*
 * Shows a dialog that lists the ad-blocking hits in resItems, each labelled with its rule's source
 * and pattern, and lets the user delete a rule by tapping its row. The view is built inside the
 * initView lambda, which fills the list on App.runOnFixedThread, so resItems must be set before
 * that lambda runs. Deleting a rule calls AdManager.deleteRule and marks every row that shows the
 * same rule.
 */
package cn.obsavan.page.idia

import cn.wellalix.page.web.c.WebResItem
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.luyou.ad.AdReg
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.listview.ListView
import com.tugoubutu.liulanqi.R
import cn.obsavan.page.idia.BaseDialog
import org.litepal.LitePal
import cn.obsavan.toolutils.listview.ListAdapter

class DvAdBlockRecord : BaseDialog() {
    lateinit var listView: ListView
    var resItems: MutableList<WebResItem> = mutableListOf()

    init {
        initView = {
            listView = ListView(ctx, null)
            listView.setupAdapter(R.layout.widget_lanjiejilu_item)
            listView.nAdapter?.onItemClickListener = ListAdapter.ItemClickListener { _, _, position ->
                listView.getItem(position)?.let {item->
                    DiaUtils.showConfirmDialog(App.string(R.string.删除)+" "+ App.string(
                        R.string.规则),listener={
                        if (it==0){
                            // Only the first dialog choice (0) deletes; any other choice leaves
                            // the row unchanged.
                            AdManager.deleteRule(item.obj as AdReg)
                            item.b=true
                            // Rows are matched by name before this row's name is wrapped in <del>,
                            // so other hits of the same rule are still found; reversing the order
                            // would leave them unmatched.
                            listView.list.forEach { i->
                                if (i.name == item.name){
                                    i.b=true
                                    i.name=item.name
                                }
                            }
                            item.name="<del>"+item.name+"</del>"
                            listView.re()
                        }
                    })
                }
            }
            setContentView(listView)

            setTitle(App.string(R.string.拦截记录))
            App.runOnFixedThread {
                resItems.forEach {
                    val item = ListItem()
                    // Hits without an AdReg, or whose AdSql row cannot be found, are skipped.
                    val item1 = it.adReg ?:return@forEach
                    item.obj=item1
                    // An f of 0 labels a custom rule; otherwise f is the id of the AdSql row whose
                    // name is shown.
                    if (item1.f==0)item.name="<font color=\"#008500\">自定义规则</font>  "
                    else item.name="<font color=\"#008500\">"+(
                            LitePal.find(AdSql::class.java,item1.f.toLong())?:return@forEach)
                        .name+"</font>  "
                    item.name=item.name+" "+item1.a
                    // An empty url shows a fixed page-element label instead of the struck-out url.
                    item.msg=(if (it.url != "") "<del>"+it.url+"</del>" else "页面元素屏蔽")
                    listView.addItem(item)
                }
                // The list is refreshed once, after all rows have been added.
                listView.re()
            }
        }
    }
}
