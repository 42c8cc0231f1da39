/*
 * Loads the saved configuration file into the page, then overlays values from the database. The
 * file text is parsed as EON, fills main.vConf, and, when "类型" is a String, schedules
 * InitContentTypeAction through App.runWhenReady to fill the type cards. Any exception while
 * reading or parsing is printed and swallowed. The database step runs after the try either way,
 * writing the row's name and icon into the first child of mRoot.
 */
package cn.obsavan.apps.extend.kr

import cn.obsavan.apps.extend.pages.KrMain

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.kr.mk_card.ListCard
import cn.obsavan.apps.extend.utils.ExtendUtils2
import cn.obsavan.apps.sql.KuoZhanSql
import com.blankj.utilcode.util.FileIOUtils
import com.tugoubutu.liulanqi.R
import org.litepal.LitePal

/**
 * 从文件加载内容并填充列表
 */
internal class KrMainInitFileContentAction(
    private val main: KrMain
) : () -> Unit {
    override fun invoke() {
        try {
            val data = FileIOUtils.readFile2String(main.getDefaultPath())
            val eon = EONObject(data)
            // A missing or empty "标识" gets a fresh random id; this code changes only the in-memory
            // object and does not write it back to the file.
            if (eon.getStr("标识").isNullOrEmpty()) {
                eon.put("标识", ExtendUtils2.INSTANCE.createRandomId())
            }
            ExtendUtils2.INSTANCE.fillValues(main.vConf.listView.list, eon)
            main.vConf.listView.refresh()
            val type = eon.get("类型")
            // A non-String "类型" (including absent) skips type filling entirely; vConf is still
            // filled.
            if (type is String) App.runWhenReady(InitContentTypeAction(main, type, eon))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Placed outside the try so the name and icon are set even when the file could not be
        // read.
        val sql = LitePal.find(KuoZhanSql::class.java, main.sqlId)
        val listCard = main.mRoot.getChildAt(0)
        if (listCard is ListCard) {
            listCard.listView.setValueByName(App.getString2(R.string.名称), sql.name)
            listCard.listView.setValueByName(App.getString2(R.string.图标), sql.img)
        }
    }
}
