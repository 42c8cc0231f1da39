/*
 * Dialog that lists recorded ad-block hits. Its init callback builds the list from webResItems,
 * showing each hit's rule with a source label and the blocked URL. Tapping an entry asks for
 * confirmation, then removes the rule from its rule file through AdManager. For custom rules it
 * also rewrites the custom rule file without that rule. Removed rules stay in the list but are
 * marked with strikethrough. webResItems is read inside a posted task, so the caller must fill it
 * before that task runs.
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
import com.blankj.utilcode.util.FileIOUtils
import com.tugoubutu.liulanqi.R
import cn.obsavan.page.idia.BaseDialog
import java.io.File
import org.litepal.LitePal

class AdLanjieJiLuDialog : BaseDialog() {
    init {
        onInit={
            listView= ListView(ctx, null)
            listView.setup(R.layout.widget_lanjiejilu_item)
            listView.nAdapter?.k = { _, _, position ->
                val c = listView.getItem(position)
                if(c!=null) {
                    // Only confirmation result 0 acts; any other result leaves the rule and the
                    // list unchanged.
                    DiaUtils.showConfirmDialog(App.getString(R.string.删除)+" "+App.getString(R.string.规则)) {
                        when (it) {
                            0 -> {
                                val reg = c.obj as AdReg
                                val item = AdManager.findFile(reg.f)
                                if (item != null) {
                                    item.remove(reg)
                                    // When reg.f is 0 the rule is treated as custom, matching the
                                    // label chosen when the list is built.
                                    if (reg.f == 0) {
                                        // 从自定义规则文件中删去该规则
                                        val file = File(AdManager.customRulePath)
                                        val builder = StringBuilder()
                                        val data = FileIOUtils.readFile2List(file)
                                        data.forEach { str ->
                                            if (str != reg.a.trim().toString()) {
                                                builder.append(str)
                                                builder.append("\n")
                                            }
                                        }
                                        // The whole file is rewritten with each kept line followed
                                        // by a newline, so the result always ends with one.
                                        FileIOUtils.writeFileFromString(file, builder.toString())
                                    }
                                }
                                c.b = true

                                // oldName is captured first so that the loop matches against the
                                // unmarked name. Every entry showing the same rule then gets
                                // marked too.
                                val oldName = c.name
                                listView.list.forEach {
                                    if (it.name == oldName) {
                                        it.b = true
                                        it.name = "<del>${oldName}</del>"
                                    }
                                }
                                c.name = "<del>${oldName}</del>"
                                listView.refresh()
                            }
                        }
                    }
                }
            }
            setContentView(listView)
            setTitle(App.getString(R.string.拦截记录))
            App.post{
                // This runs after being posted, once the list view exists. One refresh at the end
                // shows all entries.
                webResItems.forEach { res ->
                    val c = ListItem()
                    val reg = res.adReg
                    if(reg!=null){
                        c.obj=reg

                        // Custom rules get a fixed label. Other rules look up their AdSql row by
                        // reg.f to show its name, and a hit whose row is missing is skipped
                        // entirely.
                        val reginfo = if(reg.f==0){
                            "<font color=\"#008500\">自定义规则</font>  "
                        }else{
                            var s = ""
                            val ss = LitePal.find(AdSql::class.java,reg.f)
                            if(ss!=null) s = "<font color=\"#008500\">${ss.name}</font>  "
                            else return@forEach

                            s
                        }
                        c.name = reginfo+" "+reg.a
                        // An empty URL marks a hit from element hiding, which is shown with a
                        // fixed label instead of a struck-through URL.
                        c.msg = if(res.url != "")  "<del>${res.url}</del>" else "页面元素屏蔽"
                        listView.addItem(c)
                    }
                }
                listView.refresh()
            }
        }
    }
    /**
     * Assigned inside the init callback; any access before that callback runs throws.
     */
    lateinit var listView: ListView
    /**
     * The hits to display. Items without an adReg are not shown.
     */
    val webResItems = mutableListOf<WebResItem>()
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
