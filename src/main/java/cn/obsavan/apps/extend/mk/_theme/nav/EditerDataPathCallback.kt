/*
 * Accepts a path chosen for a module field only when the file it resolves to parses as an
 * EONObject whose 类型 is 手势导航; otherwise it shows a message and clears both the field and the
 * stored value.
 */
package cn.obsavan.apps.extend.mk._theme.nav

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.mk.tools.MkSetupFactory
import cn.obsavan.apps.utils.DiaUtils
import com.blankj.utilcode.util.FileIOUtils
import com.tugoubutu.liulanqi.R

internal class EditerDataPathCallback(
    private val factory: MkSetupFactory,
    private val view: View,
    private val eon:EONObject,
    private val key: String
) : (String) -> Unit {
    override fun invoke(path: String) {
        // An unreadable file, content that fails to parse or a missing 类型 all give an empty type,
        // so the path is rejected instead of throwing.
        val type = try {
            EONObject(FileIOUtils.readFile2String(factory.listener.resolveUrl(path))).getStr("类型") ?: ""
        }catch (e:Exception){
            e.printStackTrace()
            ""
        }
        if(type != "手势导航"){
            DiaUtils.showMessage("暂仅支持模块类型为手势导航的模块")
            view.findViewById<TextView>(R.id.value).text = ""
            eon.put(key, null)
        }else{
            // The raw path, not the resolved one, is shown and stored.
            view.findViewById<TextView>(R.id.value).text = path
            eon.put(key, path)
        }
        factory.notifyUpdate()
        factory.notifyUpdate()
    }
}
