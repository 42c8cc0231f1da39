package cn.obsavan.utils

import android.app.Activity
import android.content.Intent
import android.provider.Settings

/**
 * Used by DefaultBrowserAction: which way a brand lets the user make this app the default browser,
 * and the system's default-apps settings screen.
 */
object DefaultBrowserHelper {

    /**
     * Brands with a known default-apps screen give "openSettinggType"; the rest ("google", "other")
     * give "openBrowserType", where opening a browsable link lets the user pick this app as default.
     */
    fun getSettingType(brand: String): String = when (brand) {
        "samsung", "huawei", "oppo", "xiaomi", "vivo", "meizu" -> "openSettinggType"
        else -> "openBrowserType"
    }

    /** Opens the system's default apps settings. */
    fun openDefaultAppSettings(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS))
    }
}
