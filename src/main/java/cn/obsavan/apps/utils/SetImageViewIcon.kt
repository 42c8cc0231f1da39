/*
 * Loads the icon of an APK file on disk and shows it in an ImageView, with the final assignment
 * posted to the UI thread through ThreadUtils.
 */
package cn.obsavan.apps.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.blankj.utilcode.util.ThreadUtils

/**
 * 设置ImageView图标
 *
 * 从APK文件加载图标并设置到ImageView
 */
fun setImageViewIcon(context: Context, imgUrl: String, imageView: ImageView) {
    // A 4-character prefix is dropped; for example "xxxx/sdcard/a.apk" becomes "/sdcard/a.apk". A
    // string shorter than 4 characters throws.
    val apkPath = imgUrl.substring(4)
    val pm = context.packageManager
    val bm = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES)
    var drawable: Drawable? = null

    if (bm != null) {
        var info: ApplicationInfo = bm.applicationInfo
        // Both source paths point at the archive so that loadIcon can read the icon from the
        // uninstalled file.
        info.sourceDir = apkPath
        info.publicSourceDir = apkPath
        try {
            drawable = info.loadIcon(pm)
        } catch (e: OutOfMemoryError) {
            e.toString()
        }
    }

    // If parsing fails or memory runs out, drawable stays null and the ImageView is cleared.
    ThreadUtils.runOnUiThread {
        setDrawable(imageView, drawable)
    }
}

/**
 * 在主线程中设置Drawable到View
 */
private fun setDrawable(view: ImageView, drawable: Drawable?) {
    view.setImageDrawable(drawable)
}
