@file:JvmName("UtilsExt")

package cn.obsavan.utils

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

// Top-level and extension forms of DimenUtils/ViewUtils helpers that files import from cn.obsavan.utils.

/** This many dp in px. */
val Int.dp: Int
    @JvmName("dpOf") get() = DimenUtils.dp2px(this)

fun Int.dpToPx(): Int = DimenUtils.dp2px(this)

fun copyToClipboard(text: String?) = DimenUtils.copyText(null, text)
fun copyToClipboard(ctx: Context?, text: String?) = DimenUtils.copyText(ctx, text)
@JvmName("copyToClipboardExt")
fun Context.copyToClipboard(text: String?) = DimenUtils.copyText(this, text)

/** md5 sign of this text. */
fun String.toSign(): String = DimenUtils.getMd5(this)
fun hashKey(str: String): String = DimenUtils.getMd5(str)

/** The colour part of a text icon ("#" and a random colour). */
fun textIconStyle(): String = DimenUtils.textIconSuffix()

fun ImageView.setTint(color: Int) = ViewUtils.tint(this, color)

fun getY(view: View?): Float = ViewUtils.getOnScreenY(view)

fun View.findTextView(id: Int): TextView = ViewUtils.findTextView(this, id)

fun String.md5(): String = DimenUtils.getMd5(this)
