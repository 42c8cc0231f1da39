package cn.obsavan.utils

import android.content.Context
import cn.obsavan.toolutils.StringUtilsKt
import java.io.File

/** A few DimenUtils/StringUtilsKt helpers under the names some files use. */
object Utils {
    /** The colour part of a text icon ("#" and a random colour). */
    @JvmStatic fun iconSuffix(): String = DimenUtils.textIconSuffix()
    @JvmStatic fun shareFile(ctx: Context?, file: File, title: String?) = DimenUtils.shareFile(ctx, file, title)
    @JvmStatic fun copyText(text: String?) = DimenUtils.copyText(null, text)
    @JvmStatic fun toInt(obj: Any?): Int = StringUtilsKt.toInt(obj)
    /** str escaped for a double-quoted string: quotes, backslashes and control characters. */
    @JvmStatic fun escape(str: String): String = StringUtilsKt.escapeJson(str)
}
