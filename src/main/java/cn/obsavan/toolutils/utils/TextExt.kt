@file:JvmName("TextExt")

package cn.obsavan.toolutils.utils

import android.view.View
import cn.obsavan.toolutils.StringUtilsKt
import cn.obsavan.utils.ViewUtils

// Short forms used by the mk layouts: text left/right of a marker (null when it is missing), a
// path's file name, and a view's position on screen.

fun String?.textLeft(t: String?): String? = StringUtilsKt.substringBefore(this, t)
fun String.textRight(t: String): String? = StringUtilsKt.substringAfter(this, t)
fun String.getFileName(): String? = StringUtilsKt.extractFileName(this)

fun View.screenX(): Float = ViewUtils.getOnScreenX(this)
fun View.screenY(): Float = ViewUtils.getOnScreenY(this)
