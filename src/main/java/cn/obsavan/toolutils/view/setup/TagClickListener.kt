package cn.obsavan.toolutils.view.setup

import android.view.View
import com.tugoubutu.liulanqi.R

/**
 * Click on one tag of a SetupScrollView tag group: passes the tag view and its index (the Int under R.id.TAG) to onClick.
 */
class TagClickListener(
    val onClick: (View, Int) -> Unit,
    val tagView: View
) : View.OnClickListener {

    override fun onClick(view: View) {
        onClick(tagView, tagView.getTag(R.id.TAG) as Int)
    }
}
