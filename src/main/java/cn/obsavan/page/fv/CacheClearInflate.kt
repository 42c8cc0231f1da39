/*
 * Inflates the cache-clearing layout without a parent and passes it to DiaUtils.showView. The
 * CacheClearDialogSetup passed along is bound to this same view, so its checkbox and button
 * lookups find this layout's widgets.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import android.view.View
import cn.obsavan.apps.utils.DiaUtils
import com.tugoubutu.liulanqi.R

class CacheClearInflate(private val page: UiSettingsPage) : (cn.obsavan.ativitity.ActivityContext)->Unit{
    override fun invoke(it: cn.obsavan.ativitity.ActivityContext) {
        View.inflate(it, R.layout.fv_shezhi_delcache,null).run {
            DiaUtils.showView(this, CacheClearDialogSetup(this, page))
        }
    }
}
