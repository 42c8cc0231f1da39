/*
 * Lists the stored web scripts inside a titled frame. init wires the add button, item clicks and
 * checkbox changes to helper objects. loadScripts reads every WebScriptSql row through LitePal and
 * turns each into a ListItem whose message sums up its runat value and match lines. The companion
 * builds the per-item choice dialog and the add menu, whose two switch entries are seeded from
 * WebScriptConfig.
 */
package cn.obsavan.page.settings

import cn.obsavan.page.fv.ScriptEnableToggle
import cn.obsavan.page.fv.ScriptItemMenu
import cn.obsavan.page.fv.ScriptListMenu
import cn.obsavan.toolutils.listview.ListAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.WebScriptConfig
import cn.obsavan.apps.extend.kr.editor.EditorToggleClick
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.ListenerDispatcher
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.listview.ListView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListMenu
import cn.nr19.u.view.list.list_ed.EdListView
import com.tugoubutu.liulanqi.R
import org.litepal.LitePal

class WebScriptFrame(context: Context, attrs: AttributeSet?,i: Int) : TitleFrame(context,null) {

    val listView = ListView(context,null)

    /**
     * Guards loadScripts against re-entry; it is set at the start of a load and cleared at the
     * end.
     */
    var reloading = false
    init {
        setName(App.getString2(R.string.网页脚本))
        setBtnFrameVisible(true)
        (getBtn1() as ImageView).apply {
            visibility= VISIBLE
            setImageResource(R.mipmap.jia)
            setOnClickListener(EditorToggleClick(this@WebScriptFrame, 12));
        }
        listView.setupAdapter(R.layout.fv_webscript_item)

        val adapter = listView.nAdapter
        if (adapter != null){
          adapter.onItemClickListener = ListenerDispatcher(this@WebScriptFrame, 11)
        }
        listView.nAdapter?.checkListener = cn.obsavan.page.fv.ScriptEnableToggle(this@WebScriptFrame)

        setView(listView)
    }

    override fun refresh(){
        loadScripts()
    }

    fun loadScripts() {
        if (reloading) return
        reloading=true
        listView.clearItems()
        val asList = LitePal.findAll(WebScriptSql::class.java)
        for (it in asList)
        {

            val item = ListItem(it.name).apply {
                // The database id is narrowed to Int for the list item.
                id=it.id.toInt()
                msg="[${it.runat}]"

                val match = it.match
                // For example, runat "x" with match "a\nb" gives "[x]<br>a<br>b". With five match
                // lines, indexes 0 through 3 (four lines) are appended and then "<br> ......". An
                // empty or "*" match replaces the whole message, runat included, with the fixed
                // text.
                msg=if (match.isNotEmpty() && match.trim() != "*") {
                    val split = match.split("\n")
                    if (split.size > 3) {
                        (0..3).forEach { i ->
                            msg+="<br> ${split[i]}"
                        }
                        "$msg<br> ......"
                    } else {
                        msg + "<br>"+match.replace("\n","<br>")
                    }
                } else {
                    "所有地址适用"
                }
                // Only enable == 1 shows as checked; any other value shows unchecked.
                this.isSelected = it.enable==1
            }
            listView.addItem(item)
        }
        reloading=false
    }

    companion object{
        @JvmStatic
        fun showItemMenu(view: WebScriptFrame, adapter: ListAdapter?, itemView: View, i: Int) {
            val getstring = itemView
            // getItem can return null, and then no menu is shown.
            val item = view.listView.getItem(i)
            item?.let {
                // The menu is placed at the list's last downX and the row view's y. The four
                // string ids are passed in that order, with item, frame and position, to
                // ScriptItemMenu.
                DiaUtils.showChoiceIds(view.listView.downX,getstring.y,cn.obsavan.page.fv.ScriptItemMenu(item,view,i),
                    R.string.执行,R.string.分享,R.string.编辑,R.string.删除
                )
            }
        }

        @JvmStatic
        fun showCreateMenu(view: WebScriptFrame, itemView: View){
            val context = view.context
            val menu = EdListView(context)
            menu.setBackgroundResource(R.drawable.bg_r6)


            menu.addItem(EdListMenu.createItem("img:bianji","创建脚本",16))
            menu.addItem(EdListMenu.createItem("img:xiazai","从网络安装",16))
            menu.addItem(EdListMenu.createItem("img:wenjian","安装本地脚本",16))
            menu.addItem(EdListMenu.createItem("","检测更新",16))

            menu.addItem(EdListItem(15,""))

            menu.addItem(EdListMenu.createItem("",App.getString2(R.string.启用脚本功能),17).apply {
                // A fresh WebScriptConfig is read for each entry, and the boolean is stored as the
                // text "true" or "false".
                value = WebScriptConfig().enabled.toString()
            })
            menu.addItem(EdListMenu.createItem("","自动检测更新",17).apply {
                value = WebScriptConfig().checkUpdate.toString()
            })

            menu.addItem(EdListItem(15,""))

            menu.addItem(EdListMenu.createItem("img:bangzhu","使用帮助",16))
            // Building the menu needs no Activity, but showing it is deferred to App.runOnActivity
            // through ScriptListMenu.
            App.runOnActivity(cn.obsavan.page.fv.ScriptListMenu(menu,itemView,view))
        }
    }
}
