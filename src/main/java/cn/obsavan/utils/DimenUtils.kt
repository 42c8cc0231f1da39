package cn.obsavan.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Looper
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import cn.obsavan.toolutils.StringUtilsKt
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.UriUtils
import com.blankj.utilcode.util.Utils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random

/**
 * The app's grab-bag of small helpers: dp/px sizes, view positions on screen, the soft keyboard,
 * the clipboard, sharing, md5 signs, random text-icon colours, time text and file-name cleaning.
 * Callers reach one body under several names; each synonym delegates to it.
 */
object DimenUtils {

    // ---- sizes ----

    /** dp to px with the system density, rounded; values of 0 or less (such as -1/-2 layout sizes) pass through. */
    @JvmStatic
    fun dp2px(dp: Int): Int = cn.obsavan.toolutils.ViewUtils.dpToPx(dp)
    @JvmStatic fun dp(dp: Int): Int = dp2px(dp)
    @JvmStatic fun dpToPx(dp: Int): Int = dp2px(dp)
    @JvmStatic fun dp2px(dp: Float): Float = dp2pxF(dp)
    @JvmStatic fun dpToPx(dp: Float): Float = dp2pxF(dp)

    @JvmStatic
    fun dp2pxF(dp: Float): Float = if (dp <= 0f) dp else dp * density()
    @JvmStatic fun dpToPxF(dp: Float): Float = dp2pxF(dp)

    @JvmStatic
    fun px2dp(px: Int): Int = (px / density() + 0.5f).toInt()

    @JvmStatic
    fun px2sp(px: Int): Int = (px / Resources.getSystem().displayMetrics.scaledDensity + 0.5f).toInt()
    @JvmStatic fun pxToSp(px: Int): Int = px2sp(px)

    /** "12px" is taken as pixels; "12", "12dp" or "12.5" as dp. Text that is no number gives 0. */
    @JvmStatic
    fun strToPx(str: String): Int {
        val s = str.trim().lowercase(Locale.ROOT)
        if (s.endsWith("px")) return StringUtilsKt.toInt(s.removeSuffix("px").trim())
        return dp2pxF(StringUtilsKt.toDouble(s.removeSuffix("dp").trim()).toFloat()).toInt()
    }

    @JvmStatic
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    private fun density(): Float = Resources.getSystem().displayMetrics.density

    // ---- positions: the view's left/top edge on screen, in px (0 for no view) ----

    @JvmStatic
    fun getX(view: View?): Float = ViewUtils.getOnScreenX(view)
    @JvmStatic
    fun getY(view: View?): Float = ViewUtils.getOnScreenY(view)
    @JvmStatic fun getViewX(view: View?): Float = getX(view)
    @JvmStatic fun getViewY(view: View?): Float = getY(view)
    @JvmStatic fun viewX(view: View?): Float = getX(view)
    @JvmStatic fun viewY(view: View?): Float = getY(view)
    @JvmStatic fun getScreenX(view: View?): Float = getX(view)
    @JvmStatic fun getScreenY(view: View?): Float = getY(view)
    @JvmStatic fun getLocationX(view: View?): Float = getX(view)
    @JvmStatic fun getLocationY(view: View?): Float = getY(view)

    // ---- threads ----

    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    @JvmStatic
    fun isNotMainThread(): Boolean = !isMainThread()

    /** True off the main thread: the caller re-posts its UI work until this turns false. */
    @JvmStatic
    fun needsRepost(): Boolean = !isMainThread()

    // ---- soft keyboard ----

    /** Closes the soft keyboard for view when isClose, otherwise focuses view and opens it. */
    @JvmStatic
    fun hideKeyboard(ctx: Context?, view: View?, isClose: Boolean) {
        if (view == null) return
        val imm = (ctx ?: view.context).getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        if (isClose) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        } else {
            view.requestFocus()
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }
    @JvmStatic fun hideInput(ctx: Context?, view: View?, isClose: Boolean) = hideKeyboard(ctx, view, isClose)
    @JvmStatic fun hideInput(view: View?, isClose: Boolean) = hideKeyboard(view?.context, view, isClose)
    @JvmStatic fun hideSoftInput(ctx: Context?, view: View?, isClose: Boolean) = hideKeyboard(ctx, view, isClose)
    @JvmStatic fun toggleKeyboard(view: View?, isClose: Boolean) = hideKeyboard(view?.context, view, isClose)
    @JvmStatic fun switchKeyboard(view: View?, isClose: Boolean) = hideKeyboard(view?.context, view, isClose)
    @JvmStatic fun hideKeyboardFor(view: View?, isClose: Boolean) = hideKeyboard(view?.context, view, isClose)

    /** Marks view selected (or not). */
    @JvmStatic
    fun markSelected(ctx: Context?, view: View?, selected: Boolean) {
        view?.isSelected = selected
    }

    /** A long-press haptic tick on view; ignoreSetting also plays it when the view has feedback off. */
    @JvmStatic
    fun performFeedback(ctx: Context?, view: View?, ignoreSetting: Boolean) {
        view?.performHapticFeedback(
            HapticFeedbackConstants.LONG_PRESS,
            if (ignoreSetting) HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING else 0
        )
    }

    /** Shows view and fades it in, from transparent unless keepAlpha. */
    @JvmStatic
    fun fadeIn(ctx: Context?, view: View?, keepAlpha: Boolean) {
        if (view == null) return
        if (!keepAlpha) view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(200).start()
    }

    // ---- clipboard ----

    @JvmStatic
    fun copyText(ctx: Context?, text: String?) {
        val c = ctx ?: Utils.getApp()
        val cm = c.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
    }
    @JvmStatic fun copyText(text: String?) = copyText(null, text)
    @JvmStatic fun copy(ctx: Context?, text: String?) = copyText(ctx, text)
    @JvmStatic fun copyToClipboard(ctx: Context?, text: String?) = copyText(ctx, text)
    @JvmStatic fun SetClipboardText(text: String?) = copyText(null, text)

    /** The clipboard's first item as text, "" when it holds none. */
    @JvmStatic
    fun getClipboardText(): String {
        val cm = Utils.getApp().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = cm.primaryClip ?: return ""
        if (clip.itemCount == 0) return ""
        return clip.getItemAt(0).coerceToText(Utils.getApp())?.toString() ?: ""
    }
    @JvmStatic fun 取复制内容(): String = getClipboardText()

    // ---- sharing ----

    /** Opens the system share sheet for text, with title as the chooser's title. */
    @JvmStatic
    fun share(ctx: Context?, title: String?, text: String?) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text ?: "")
        startChooser(ctx, intent, title)
    }
    @JvmStatic fun shareText(ctx: Context?, title: String?, text: String?) = share(ctx, title, text)

    /** Shares file through the system share sheet, typed by its extension. */
    @JvmStatic
    fun shareFile(ctx: Context?, file: File, title: String?) {
        val c = ctx ?: Utils.getApp()
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase(Locale.ROOT)) ?: "*/*"
        val intent = Intent(Intent.ACTION_SEND).setType(mime)
            .putExtra(Intent.EXTRA_STREAM, getUri(c, file))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startChooser(c, intent, title)
    }

    /** A content Uri for file that other apps may read. */
    @JvmStatic
    fun getUri(ctx: Context?, file: File): Uri = UriUtils.file2Uri(file)

    private fun startChooser(ctx: Context?, intent: Intent, title: String?) {
        val c = ctx ?: Utils.getApp()
        val chooser = Intent.createChooser(intent, if (title.isNullOrEmpty()) null else title)
        if (c !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        c.startActivity(chooser)
    }

    // ---- signs ----

    /** Lower-case hex md5 of str; the app uses it for signs, ids and file names. */
    @JvmStatic
    fun getMd5(str: String): String = EncryptUtils.encryptMD5ToString(str).lowercase(Locale.ROOT)
    @JvmStatic fun getMD5(str: String): String = getMd5(str)
    @JvmStatic fun hash(str: String): String = getMd5(str)
    @JvmStatic fun toHash(str: String): String = getMd5(str)

    // ---- random values ----

    /** A random Int from min to max, both included. */
    @JvmStatic
    fun randomInt(min: Int, max: Int): Int = if (max <= min) min else Random.nextInt(min, max + 1)

    private val iconColors = arrayOf(
        "f44336", "e91e63", "9c27b0", "673ab7", "3f51b5", "2196f3", "03a9f4", "00bcd4",
        "009688", "4caf50", "8bc34a", "ff9800", "ff5722", "795548", "607d8b"
    )

    /**
     * The colour part of a text icon: "#" and a random colour from the palette, so that "t:" + name
     * initial + this gives an icon like "t:N#2196f3" (Widget.loadImage draws it).
     */
    @JvmStatic
    fun textIconSuffix(): String = "#" + iconColors[Random.nextInt(iconColors.size)]
    @JvmStatic fun getTextIconSuffix(): String = textIconSuffix()
    @JvmStatic fun randomColor(): String = textIconSuffix()
    @JvmStatic fun suffix(): String = textIconSuffix()
    @JvmStatic fun getColorCode(): String = textIconSuffix()

    // ---- colours and resources ----

    /** A colour name from the app's table or a colour string; -1 when it does not parse. */
    @JvmStatic
    fun parseColor(str: String): Int = StringUtilsKt.parseColor(str)
    @JvmStatic fun toColor(str: String): Int = parseColor(str)

    @JvmStatic
    fun getResId(ctx: Context, name: String, type: String): Int = ctx.resources.getIdentifier(name, type, ctx.packageName)
    @JvmStatic fun getIdentifier(ctx: Context, name: String, type: String): Int = getResId(ctx, name, type)

    // ---- text ----

    /** path with the characters a file name may not hold (\ : * ? " < > | #) turned into "_". */
    @JvmStatic
    fun fixPath(path: String): String = path.replace(Regex("[\\\\:*?\"<>|#]"), "_")
    @JvmStatic fun normalizePath(path: String): String = fixPath(path)

    /** time (ms, or seconds when inSeconds) as text in pattern, e.g. "MM月dd日". */
    @JvmStatic
    fun formatTime(time: Long, pattern: String, inSeconds: Boolean): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(if (inSeconds) time * 1000 else time))
    @JvmStatic fun formatTime(time: Long, pattern: String): String = formatTime(time, pattern, false)
    @JvmStatic fun 时间戳到文本(time: Long, pattern: String, inSeconds: Boolean): String = formatTime(time, pattern, inSeconds)
}
