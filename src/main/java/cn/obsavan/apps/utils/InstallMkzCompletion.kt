/*
 * Counts finished installs in an IntRef shared by all completions of one batch. Only the call that
 * brings the count to the list size deletes the temporary folder and reports true; with three
 * files, the third call does this.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.utils.AssetUtils
import kotlin.jvm.internal.Ref
import java.io.File

class InstallMkzCompletion(private val completeSize:Ref.IntRef,private val filels:List<File>,private val tmpDir:String,private val callback: (Boolean)->Unit): (KuoZhanSql)->Unit {

  override fun invoke(sql: KuoZhanSql) {
    // once every file is installed, remove the temporary directory
    if(++completeSize.element == filels.size){
      Thread.sleep(100)
      AssetUtils.delete(tmpDir!!)
      callback.invoke(true)
    }
  }
}
