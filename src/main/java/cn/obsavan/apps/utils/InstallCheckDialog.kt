/*
 * Builds the install-confirmation dialog for an extension record. It inflates the layout and fills
 * the title and the name, author and version text from ql. When an installed record old is passed,
 * it adds that record's local version and shows the extra button. The add-to-home checkbox is
 * shown only for type 1. The filled view goes to App.runOnActivity together with an
 * InstallCheckButtons handler, which binds the buttons to the callback.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import cn.obsavan.ativitity.ActivityContext
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import com.tugoubutu.liulanqi.R

class InstallCheckDialog(private val ql:KuoZhanSql, private val old:KuoZhanSql?,private val defToHome:Boolean,private val callback: (KuoZhanSql?,Boolean)->Unit):
  (ActivityContext)->Unit {

  override fun invoke(it: ActivityContext) {

    val view = View.inflate(it, R.layout.extend_dialog_install,null)
    // Types 1, 2, 4 and 5 have their own label; any other value, 3 included, shows the undefined
    // label.
    val extendTy = when(ql.type){
      1-> App.getString2(R.string.轻站小程序)
      2-> App.getString2(R.string.主题)
      4-> App.getString2(R.string.插件)
      5-> App.getString2(R.string.搜索引擎)
      else-> App.getString2(R.string.未定义)
    }

    view.findViewById<TextView>(R.id.ttName).text = App.getString2(R.string.安装扩展)+"·"+extendTy
    var text = App.getString2(R.string.名称)+"："+ql.name+"\n\n"
    text +=  App.getString2(R.string.作者)+"："+ql.author+"\n\n"
    text += App.getString2(R.string.版本)+"："+ql.version+"\n\n"

    val checkAdd2Home = view.findViewById<AppCompatCheckBox>(R.id.checkAdd2Home)


         if(old!=null) {
           text += App.getString2(R.string.已安装相同扩展)
           text += "\n\n"+App.getString2(R.string.本地版本)+"："+old.version+"\n\n"
           view.findViewById<View>(R.id.btn2).visibility= View.VISIBLE
         } else view.findViewById<View>(R.id.btn2).visibility= View.GONE
         // defToHome only preselects the box; the value passed on is read from the box when a
         // button is pressed.
         if(ql.type==1) {
           checkAdd2Home.visibility=View.VISIBLE
           checkAdd2Home.isChecked=defToHome
         }
         else
           checkAdd2Home.visibility=View.GONE


    view.findViewById<TextView>(R.id.ttText).text = text

    App.runOnActivity(NewViewInit(view, InstallCheckButtons(view, old, ql, callback,checkAdd2Home)))

  }
}
