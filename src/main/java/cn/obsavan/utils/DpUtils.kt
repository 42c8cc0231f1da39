package cn.obsavan.utils

import android.content.Context
import android.view.View
import android.widget.Toast
import java.io.File

/**
 * The names some files use for DimenUtils' helpers (dp sizes, keyboard, clipboard, md5 signs,
 * threads); each delegates to the DimenUtils body.
 */
object DpUtils {

    @JvmStatic fun dp2px(dp: Int): Int = DimenUtils.dp2px(dp)
    @JvmStatic fun dp2px(dp: Float): Float = DimenUtils.dp2pxF(dp)
    @JvmStatic fun dp(dp: Int): Int = DimenUtils.dp2px(dp)
    @JvmStatic fun toPx(dp: Int): Int = DimenUtils.dp2px(dp)
    @JvmStatic fun dpToPx(dp: Int): Int = DimenUtils.dp2px(dp)
    @JvmStatic fun dpToPx(dp: Float): Float = DimenUtils.dp2pxF(dp)
    @JvmStatic fun dp2pxInt(dp: Int): Int = DimenUtils.dp2px(dp)
    @JvmStatic fun dpF(dp: Float): Float = DimenUtils.dp2pxF(dp)
    @JvmStatic fun dp2pxFloat(dp: Float): Float = DimenUtils.dp2pxF(dp)

    // main-thread checks: the callers re-post their work to the main thread when these are false
    @JvmStatic fun isMainThread(): Boolean = DimenUtils.isMainThread()
    @JvmStatic fun isUiThread(): Boolean = DimenUtils.isMainThread()
    @JvmStatic fun isNotMainThread(): Boolean = !DimenUtils.isMainThread()
    @JvmStatic fun isBackground(): Boolean = !DimenUtils.isMainThread()

    // soft keyboard: isClose closes it, otherwise view gets focus and the keyboard
    @JvmStatic fun hideInput(view: View?, isClose: Boolean) = DimenUtils.hideInput(view, isClose)
    @JvmStatic fun hideInput(ctx: Context?, view: View?, isClose: Boolean) = DimenUtils.hideKeyboard(ctx, view, isClose)
    @JvmStatic fun hideKeyboard(ctx: Context?, view: View?, isClose: Boolean) = DimenUtils.hideKeyboard(ctx, view, isClose)
    @JvmStatic fun hideSoftInput(ctx: Context?, view: View?, isClose: Boolean) = DimenUtils.hideKeyboard(ctx, view, isClose)
    /** Opens the keyboard for view when visible, closes it otherwise. */
    @JvmStatic fun setKeyboardVisible(ctx: Context?, view: View?, visible: Boolean) = DimenUtils.hideKeyboard(ctx, view, !visible)

    // clipboard
    @JvmStatic fun copy(ctx: Context?, text: String?) = DimenUtils.copyText(ctx, text)
    @JvmStatic fun copyText(ctx: Context?, text: String?) = DimenUtils.copyText(ctx, text)
    @JvmStatic fun copyText(text: String?) = DimenUtils.copyText(null, text)
    @JvmStatic fun setClipboard(text: String?) = DimenUtils.copyText(null, text)
    @JvmStatic fun getClipboard(): String = DimenUtils.getClipboardText()

    // sharing
    @JvmStatic fun share(ctx: Context?, text: String?) = DimenUtils.share(ctx, null, text)
    @JvmStatic fun shareFile(ctx: Context?, file: File, title: String?) = DimenUtils.shareFile(ctx, file, title)

    // md5 signs
    @JvmStatic fun md5(str: String): String = DimenUtils.getMd5(str)
    @JvmStatic fun getMD5(str: String): String = DimenUtils.getMd5(str)
    @JvmStatic fun hash(str: String): String = DimenUtils.getMd5(str)

    /** The colour suffix of a text icon ("#" and a random colour). */
    @JvmStatic fun textIconSuffix(): String = DimenUtils.textIconSuffix()

    @JvmStatic fun formatTime(time: Long, pattern: String): String = DimenUtils.formatTime(time, pattern, false)

    /** A short toast of the string resource. */
    @JvmStatic
    fun tip(ctx: Context, resId: Int) {
        Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show()
    }
}
