/*
 * Handles clicks on a reference tag's alias: it refuses edits until a file is chosen, otherwise it
 * opens text input seeded with the current alias.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.extend.e3.eobj.JianObj2
import cn.obsavan.apps.extend.e3.eobj.JianTagRef

internal class AliasClickCallback(private val obj: JianObj2, private val contentView: JianTagContentView, private val textView: TextView) : (View) -> Unit {
    override fun invoke(v: View) {
        // The cast throws unless obj is a JianTagRef.
        if ((obj as JianTagRef).file.isEmpty()){
            DiaUtils.showMessage("请先选择引用文件再修改别名！")
        } else {
            // The listener must be set; AliasInputCallback stores the typed alias.
            contentView.listener!!.onInputText((obj as JianTagRef).alias, AliasInputCallback(obj,textView))
        }
    }
}
