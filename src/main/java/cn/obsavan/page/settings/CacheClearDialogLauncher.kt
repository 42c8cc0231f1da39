/*
 * Inflates the cache-clearing layout and passes it to DiaUtils.showView, with a
 * CacheClearDialogAction built on that same view, so the action reads the checkboxes that are
 * shown.
 */
package cn.obsavan.page.settings

import android.view.View
import cn.obsavan.ativitity.ActivityContext
import cn.obsavan.apps.utils.DiaUtils
import com.tugoubutu.liulanqi.R

class CacheClearDialogLauncher(private val setupPage: SetupPage) : ((ActivityContext) -> Unit) {
    override fun invoke(activity: ActivityContext) {
        val view = View.inflate(activity, R.layout.fv_shezhi_delcache, null)
        DiaUtils.showView(
            view,
            CacheClearDialogAction(view, setupPage)
        )
    }
}
