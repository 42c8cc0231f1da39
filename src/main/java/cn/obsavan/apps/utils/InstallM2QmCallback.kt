/*
 * Turns a QItem into an extension folder after the confirmation dialog returns a record; a null
 * record means cancel, and then nothing happens. It writes main.eon with type, name, icon, info,
 * version, sign and a nested section of page paths and base URL. It then creates view/ and writes
 * each element of mous through ItemEonConverter. Finally it copies the identifying fields onto ql,
 * moves the folder with ExtendUtils and reports ql.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.qm2.QItem
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.utils.DimenUtils
import com.blankj.utilcode.util.FileIOUtils
import java.io.File

class InstallM2QmCallback(private val item:QItem,private val ql:KuoZhanSql,private val callback:(KuoZhanSql)->Unit): (KuoZhanSql?,Boolean)->Unit {

  override fun invoke(it: KuoZhanSql?,z:Boolean) {
    if(it!=null){
      // The millisecond timestamp gives each conversion its own temporary folder, and the trailing
      // slash lets file names be appended directly.
      val tmpDir = DimenUtils.fixPath(AppData.tmpPath+"qm"+System.currentTimeMillis()+"/")+"/"
      val file = File(tmpDir)
      if(!file.exists()) file.mkdirs()
      else if(file.isDirectory) {
      }

      val eon = EONObject()

      eon.put("类型", "轻站")
      eon.put("名称", item.name)
      var img:String? = ""
      // For a named item without an icon, the icon becomes "t:" plus the first character plus
      // DimenUtils.suffix(). For example, "Maps" gives "t:M" followed by the suffix. An unnamed
      // item keeps its icon as is, even if null.
      if(item.name.isNotEmpty()){
        img = item.icon
        if(img==null || img.isEmpty()){
          img = "t:"+item.name.substring(0,1)+ DimenUtils.suffix()
        }
      }else img=item.icon
      eon.put("图标", img)
      eon.put("简介", item.info)
      eon.put("版本", item.version)
      eon.put("标识", item.sign)

      val eon2 = EONObject()
      if(item.inq.isNotEmpty()) eon2.put("主页","view/${item.inq}.mk")

      if(item.ine.isNotEmpty()) eon2.put("搜索页","view/${item.ine}.mk")

      eon2.put("地址补全", item.baseUrl)

      eon.put("轻站", eon2)

      FileIOUtils.writeFileFromString(tmpDir+"main.eon",eon.toString())

      val tmpViewDir = "${tmpDir}view/"
      val file2 = File(tmpViewDir)
      if(!file2.exists()) file2.mkdirs()
      else if(file2.isDirectory) {
      }

      for (i in item.mous){
        ItemEonConverter.writeItemFile(tmpDir, i)
      }

      // The fields go onto the constructor's ql, not onto the record from the dialog, and it is ql
      // that is moved and reported.
      ql.sign = item.sign
      ql.name = item.name
      ql.version = item.version
      // Reads the icon back from the EON object and falls back to an empty string when none is
      // stored.
      ql.img = eon.getStr("图标") ?: ""
      // type 1: 轻站小程序
      ql.type = 1

      // z carries the dialog's add-to-home choice through to the move.
      ExtendUtils.moveExtensionFiles(ql,tmpDir, z,false)
      callback.invoke(ql)
    }
  }
}
