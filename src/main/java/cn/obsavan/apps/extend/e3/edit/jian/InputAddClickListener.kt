package cn.obsavan.apps.extend.e3.edit.jian

import android.view.View
import cn.obsavan.apps.extend.e3.edit.jian.jianview.tag.JianTagIfxView
import com.tugoubutu.liulanqi.R

/**
 * Click handler shared by a few views, by kind:
 * 1 - the key of a JianTagIfxView branch: opens the branch's action menu;
 * 6 - the title of a tag-block row (R.layout.kz_mk_bqk_v_c): shows or hides the row's frame.
 */
class InputAddClickListener(private val view: View, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            1 -> if (view is JianTagIfxView) JianTagIfxView.showActionDialog(view, v)
            6 -> view.findViewById<View>(R.id.frame)?.let {
                it.visibility = if (it.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        }
    }
}
