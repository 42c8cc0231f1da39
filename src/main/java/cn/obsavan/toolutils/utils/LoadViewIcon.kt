/*
 * Reads the icon of an uncompiled APK archive from a prefixed file path and posts it to the given
 * ImageView on the UI thread, or clears the view when the archive cannot be parsed.
 */
package cn.obsavan.toolutils.utils

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.blankj.utilcode.util.ThreadUtils

internal fun loadViewIcon(context: Context, imgUrl: String, imageView: ImageView) {
    // Everything after the first four characters is treated as the archive path.
    val url = imgUrl.substring(4)
    val pm = context.packageManager
    val packageInfo = pm.getPackageArchiveInfo(url, PackageManager.GET_ACTIVITIES)
    var icon: Drawable? = null

    if (packageInfo != null) {
        val appInfo = packageInfo.applicationInfo!!
        // loadIcon reads resources from sourceDir, which is empty for an archive that is not
        // installed.
        appInfo.sourceDir = url
        appInfo.publicSourceDir = url
        // A large icon can run out of memory; the null result then clears the view.
        icon = try {
            appInfo.loadIcon(pm)
        } catch (e: OutOfMemoryError) {
            e.toString()
            null
        }
    }

    ThreadUtils.runOnUiThread { imageView.setImageDrawable(icon) }
}
