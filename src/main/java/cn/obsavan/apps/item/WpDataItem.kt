package cn.obsavan.apps.item

import cn.nr19.jian.utils.OItem
import cn.obsavan.apps.conf.SetupPreferences
import com.blankj.utilcode.util.GsonUtils
import java.io.Serializable

/**
 * The record of the open windows: cur the current window, curp its current page, data one list of
 * pages (v the address) per window. save() keeps it as the session MainActivity restores.
 */
class WpDataItem : Serializable {
    var cur = 0
    var curp = 0
    var data: MutableList<MutableList<OItem>> = mutableListOf()

    fun save() {
        SetupPreferences.putString("curLoadData", GsonUtils.toJson(this))
    }
}
