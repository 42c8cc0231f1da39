package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import android.view.View
import cn.obsavan.apps.utils.DiaUtils
import com.tugoubutu.liulanqi.R

class CacheClearInflate(private val page: UiSettingsPage) : (g.e_2)->Unit{
    override fun invoke(it: g.e_2) {
        // The layout must provide the cache, form, ccookie and ssl checkboxes plus the enter and
        // cancel views.
        View.inflate(it, R.layout.fv_shezhi_delcache,null).run {
            DiaUtils.showView(this, CacheClearDialogSetup(this, page))
        }
    }
}
