package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.widget.TextView
import cn.obsavan.utils.StringUtils
import cn.obsavan.apps.extend.e3.eobj.JianObj2
import cn.obsavan.apps.extend.e3.eobj.JianTagRef

internal class PathInputCallback(private val obj: JianObj2, private val contentView: JianTagContentView, private val textView: TextView) : (String) -> Unit {
    override fun invoke(it: String) {
        // The alias is taken from the path with any '?' query part removed.
        val m: String?
        if (it.contains("?")) {
            m = StringUtils.textBefore(it,"?")
        } else{
            m = it
        }

        var s = StringUtils.textAfter(m!!, "/")
        // When the name taken after '/' yields text before '.', that text replaces the alias
        // taken after '/'.
        val tmp = StringUtils.textBefore(s ?: m, ".")
        if (tmp != null) s = tmp
        (obj as JianTagRef).alias = s ?: ""

        // the fourth child, when it is a TextView, shows the alias
        val tv = (if (contentView.childCount > 3) contentView.getChildAt(3) else null) as? TextView
        tv?.text = (obj as JianTagRef).alias

        textView.text = it.replace("/",".")

        (obj as JianTagRef).setPath(it)
    }
}
