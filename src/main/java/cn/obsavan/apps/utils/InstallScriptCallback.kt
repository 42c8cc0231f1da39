/*
 * Installs a user script, naming it "未命名" when the name is blank. With no installed script of the
 * same name and author, it writes the code to filePath and, only if the write succeeds, saves,
 * refreshes and reports true. With a match, it shows the replace dialog only when tips is true.
 * The let block then yields Unit, so the run branch is skipped.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.WebScriptSql
import com.blankj.utilcode.util.FileIOUtils
import org.litepal.LitePal

class InstallScriptCallback(private val tips:Boolean,private val installCallback: ((Boolean)->Unit)?):
  (String,WebScriptSql)->Unit
{

  override fun invoke(code: String, ql:WebScriptSql) {

    if(ql.name.isEmpty())
    ql.name = "未命名"

    LitePal.where("name=? and author=?",ql.name,ql.author).findFirst(WebScriptSql::class.java)?.let {
      if (tips) {
        val msg = "已经安装相同脚本，其中新版本号=${ql.version})，本地已安装的版本号=${it.version}，是否替换安装？"
        App.runOnActivity(TextAlertDialog(null, msg, "替换安装", "无视重复", InstallScriptReplace(ql,it,code, installCallback)))
      }
    }?:run {
      if(FileIOUtils.writeFileFromString(ql.filePath,code)) {
        ql.save()
        PluginUtils.refreshWebScript(ql.id)
        installCallback?.invoke(true)
      }
    }

  }

}
