/*
 * Stand-in for EasyFloat's com.lzf.easyfloat.permission.PermissionUtils (EasyFloat is not served by
 * Maven Central): whether the app may draw overlay windows.
 */
package com.lzf.easyfloat.permission

import android.content.Context
import android.os.Build
import android.provider.Settings

object PermissionUtils {
    @JvmStatic
    fun hasPermission(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)
}
