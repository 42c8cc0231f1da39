/*
 * Sends the user toward making this app the default browser. The device brand is folded into a
 * group, and DefaultBrowserHelper.getSettingType then decides between opening a settings screen
 * and firing an mbrowser:home view intent. On the settings path, the brand and SDK level pick
 * either an explicit component or the helper's own opener. Any exception along the way is printed
 * and turned into a failure message naming the app.
 */
package cn.obsavan.page.fv

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.DefaultBrowserHelper
import com.tugoubutu.liulanqi.R
import cn.obsavan.ativitity.ActivityContext
import java.util.Locale

object DefaultBrowserAction : (ActivityContext) ->Unit {

    /**
     * activity is both the launcher and the source of strings for the failure message.
     */
    override fun invoke(activity: ActivityContext) {
        // The catch covers every launch below, so an activity that cannot be resolved on the
        // device ends as the failure message rather than a crash.
        try {
            // Brands that share a settings layout are mapped onto one name
            val brand = when (Build.BRAND.toLowerCase(Locale.getDefault())) {
                "google" -> "google"
                "huawei", "honor" -> "huawei"
                "realme", "oppo" -> "oppo"
                "xiaomi", "redmi" -> "xiaomi"
                "vivo" -> "vivo"
                "meizu" -> "meizu"
                "samsung" -> "samsung"
                else -> "other"
            }
            // Only the exact string "openSettinggType" selects a settings screen; any other result
            // takes the mbrowser:home path.
            when (DefaultBrowserHelper.getSettingType(brand)) {
                "openSettinggType" -> {
                    var intent: Intent
                    // The "google" and "other" groups fall to the empty else branch and open
                    // nothing.
                    when (brand) {
                        "samsung" -> {
                            val currentVersion = Build.VERSION.SDK_INT
                            // The action string is "/"; the explicit component set next is what
                            // selects the activity.
                            intent = Intent("/")
                            // Q and newer open the permission controller's default-app list, while
                            // older SDKs open the settings app's advanced-apps screen.
                            intent.component = if (currentVersion >= Build.VERSION_CODES.Q) {
                                ComponentName(
                                    "com.samsung.android.permissioncontroller",
                                    "com.android.packageinstaller.role.ui.DefaultAppListActivity"
                                )
                            } else {
                                ComponentName(
                                    "com.android.settings",
                                    "com.android.settings.Settings\$AdvancedAppsActivity"
                                )
                            }
                            // Request code 100 is shared by every explicit-component launch in
                            // this method.
                            activity.startActivityForResult(intent, 100)
                        }
                        "oppo", "xiaomi", "vivo" -> DefaultBrowserHelper.openDefaultAppSettings(activity)
                        "huawei" -> {
                            val currentVersion = Build.VERSION.SDK_INT
                            // Only Q, O_MR1 and N are handled; any other SDK level on these brands
                            // opens nothing.
                            when (currentVersion) {
                                Build.VERSION_CODES.Q -> {
                                    intent = Intent("/")
                                    intent.component = ComponentName(
                                        "com.android.permissioncontroller",
                                        "com.android.packageinstaller.role.ui.DefaultAppListActivity"
                                    )
                                    activity.startActivityForResult(intent, 100)
                                }
                                Build.VERSION_CODES.O_MR1, Build.VERSION_CODES.N -> DefaultBrowserHelper.openDefaultAppSettings(activity)
                            }
                        }
                        "meizu" -> {
                            intent = Intent("/")
                            // Only Q and P get a component; other levels leave it null before the
                            // launch.
                            intent.component = when (Build.VERSION.SDK_INT) {
                                Build.VERSION_CODES.Q -> ComponentName(
                                    "com.android.permissioncontroller",
                                    "com.android.packageinstaller.role.ui.DefaultAppListActivity"
                                )
                                Build.VERSION_CODES.P -> ComponentName(
                                    "com.android.settings",
                                    "com.android.settings.Settings\$AdvancedAppsActivity")
                                else -> null
                            }
                            activity.startActivityForResult(intent, 100)
                        }
                        else -> {
                        }
                    }
                }
                else -> {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("mbrowser:home"))
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.putExtra("test", "test")
                    activity.startActivity(intent)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The failure string is a format pattern filled in with the app name.
            DiaUtils.showMessage(String.format(activity.getString(R.string.设置默认浏览器失败), activity.getString(R.string.app_name)))
        }
    }
}
