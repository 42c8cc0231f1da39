/*
 * After confirmation, writes a prebuilt main.eon into a fresh temporary folder. It parses every
 * file under dir's mou folder as a QmouItem and writes it through ItemEonConverter, then moves the
 * folder with ExtendUtils and reports ql. A null record (cancel) does nothing.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.qm2.QmouItem
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.utils.DimenUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import java.io.File

class InstallM2QmDirCallback(private val eon:EONObject,private val dir:String,private val ql:KuoZhanSql,private val callback:(KuoZhanSql)->Unit):
  (KuoZhanSql?,Boolean)->Unit {

  override fun invoke(sql: KuoZhanSql?,addToHome:Boolean) {
    if(sql!=null){
      val tmpDir = DimenUtils.fixPath(AppData.tmpPath+System.nanoTime()+DimenUtils.suffix())+"/"
      val file = File(tmpDir)
      if(!file.exists()) file.mkdirs()
      else if(file.isDirectory) {
      }

      FileIOUtils.writeFileFromString(tmpDir+"main.eon",eon.toString())

      // dir must end with a separator because "mou" is appended directly; a missing folder makes
      // listFiles() return null and skips the loop.
      File("$dir"+"mou").listFiles()?.let {
        files->
        files.forEach {
          // A file that fails to read or parse is only logged, so the remaining items still
          // install.
          try {
            val item = GsonUtils.getGson().fromJson(FileIOUtils.readFile2String(it),QmouItem::class.java)
            ItemEonConverter.writeItemFile(tmpDir,item)

          }catch (e:Exception){
            e.printStackTrace()
          }
        }
      }
      ExtendUtils.moveExtensionFiles(ql,tmpDir, addToHome,false)
      callback.invoke(ql)
    }
  }
}
