package cn.obsavan.apps.extend.mk.tools

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.utils.Widget
import cn.obsavan.utils.ViewUtils
import com.tugoubutu.liulanqi.R

/**
 * The icon row of MkSetupFactory.addImageSelectView: picks an app icon at the row and stores its
 * "img:" path under key, shows it in the row and tells the factory's listener.
 */
class ImageSelectClickListener(
    private val factory: MkSetupFactory,
    private val value: String,
    private val key: String,
    private val item: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        Widget.showPathSelector({ path ->
            factory.eon.put(key, path)
            item.findViewById<TextView>(R.id.value)?.text = path
            factory.notifyUpdate()
        }, ViewUtils.getX(item), ViewUtils.getY(item))
    }
}
