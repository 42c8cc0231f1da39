/*
 * Acts on the replace dialog's answer. Choice 0 gives the new script the installed one's id, so
 * save() overwrites that record; any other choice saves a separate record. In both cases, a
 * successful write is followed by save, refresh and report.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.sql.WebScriptSql
import com.blankj.utilcode.util.FileIOUtils

class InstallScriptReplace(private val ql:WebScriptSql,private val old:WebScriptSql,private val code:String,private val installCallback: ((Boolean)->Unit)?):
  (Int)->Unit {

  override fun invoke(choice: Int) {
    // 0: replace the installed script, keeping its id
    if(choice==0){
      ql.id=old.id
      ql.assignBaseObjId(old.id.toInt())
    }


    if(FileIOUtils.writeFileFromString(ql.filePath,code)) {
      ql.save()
      PluginUtils.refreshWebScript(ql.id)
      installCallback?.invoke(true)
    }

  }
}
