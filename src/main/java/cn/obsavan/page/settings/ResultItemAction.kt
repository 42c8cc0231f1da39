/*
 * Carries out the choice picked from the result-item menu that FvE2Debug opens. The chosen index
 * selects a title, and that title is compared with localized strings to decide the action: show
 * the full text, copy it, load it as the source, open it as code, parse it in a new page, or list
 * sub-expressions.
 */
package cn.obsavan.page.settings

import android.content.Context
import android.view.View
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tugoubutu.liulanqi.R
import java.net.URLEncoder

internal class ResultItemAction(private val owner: FvE2Debug,private val position:Int,private val lists: ArrayList<ListItem>,private val context:Context,private val view:View) : (Int) -> Unit {
    override fun invoke(st: Int) {
        // The item is fetched again at choice time; if the item, its name or the title is null,
        // the action ends without effect.
        val li = owner.findView<ListView>(R.id.listResults).getItem(position)?:return
        val name = li.name?:return
        val title = lists[st].name?:return
        if (title == App.getString2(R.string.完整内容)) {
            DiaUtils.showConfirm(name,App.getString2(R.string.复制),App.getString2(R.string.取消)) { r ->
                if(r == 0){
                    DimenUtils.copy(context,name)
                }
            }
        }else if (title == App.getString2(R.string.复制内容)) {
            DimenUtils.copy(context,name)
        }else if (title == App.getString2(R.string.转为源文本)) {
            owner.findView<TextView>(R.id.ttText).setText(name)
        }else if (title == App.getString2(R.string.转为源码)) {
            // m:code shows the value of "tmp" as the source itself.
            owner.openUrl("m:code?tmp=".plus(URLEncoder.encode(name, "utf-8")))
        }else if (title == App.getString2(R.string.新页解析)) {
            // The text is stored by Mg.saveTmp, and the returned value is appended to "m:e2/" to
            // load it.
            Mg.postLoad("m:e2/".plus(Mg.saveTmp(name)))
        }else if(title == App.getString2(R.string.子表达式)){
            // t holds the JSON group list written in regex mode; if it is null, the action ends
            // here.
            val name1 = owner.findView<ListView>(R.id.listResults).getItem(position)?.t?:return
            val list: MutableList<String> = Gson().fromJson(name1, object : TypeToken<MutableList<String>>() {}.type)
            DiaUtils.showChoiceList(owner.findView<ListView>(R.id.listResults).downX,view.y,list) {  tempStr ->
                val wz = list[tempStr]
                // Indices 0, 1 and 2 follow the order of the three title strings passed after the
                // handler.
                DiaUtils.showChoiceStrings(owner.findView<ListView>(R.id.listResults).downX,view.y,{
                    when(it){
                        0->DimenUtils.copy(context,wz)
                        1->owner.openUrl("m:code?tmp=".plus(URLEncoder.encode(wz, "utf-8")))
                        2->owner.openUrl("m:e2/".plus(Mg.saveTmp(wz)))
                        else->{}
                    }
                },App.getString2(R.string.复制内容),App.getString2(R.string.转为源码),App.getString2(R.string.新页解析))
            }

        }
    }

}
