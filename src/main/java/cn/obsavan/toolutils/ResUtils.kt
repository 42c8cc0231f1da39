/*
 * Shows an image in an ImageView from a string whose prefix picks the source: a mipmap or asset
 * png ("img:"), a local path or "file" URL, base64 "data:image" content, an http URL with optional
 * headers, an APK's icon ("apk:") or a coloured text tile ("t:"). Http images can be saved as PNG
 * under the Glide cache folder, and later calls reuse that file through the local-path branch.
 * Several branches finish asynchronously, so a true return only means the load was started. False
 * comes back only for a missing asset or APK file.
 */
package cn.obsavan.toolutils

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.Base64
import android.widget.ImageView
import cn.obsavan.apps.extend.evlayout.LayoutRunnable
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tugoubutu.liulanqi.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object ResUtils {
    fun setImageView(context: Context, imageView: ImageView, url: String, isCache: Boolean):Boolean{
        val imgUrl = url.trim()

        if(imgUrl.startsWith("img:")){
            // getIdentifier returns 0 when no mipmap of that name exists, which sends the lookup
            // to the bundled png assets.
            val id = context.resources.getIdentifier(imgUrl.substring(4), "mipmap", context.packageName)
            if (id != 0) {
                imageView.setImageResource(id)
                return true
            } else {
                val assets = context.assets
                var bool = false
                var name : String? = "png/" + imgUrl.substring(4) + ".png" //png/sou/baidu.com

                try {
                    var dir = ""
                    // For img:sou/baidu.com, the text before the last slash ("png/sou") becomes
                    // the asset directory to list, and the rest ("baidu.com.png") is matched
                    // against its entries.
                    val m = name!!.textBeforeLast("/")
                    if (m != null){
                        name = name.textAfterLast("/")
                        dir = m
                    }

                    val list = assets.list(dir)
                    for (s in list!!){
                        if (s == name!!.trim()) {
                            bool = true
                            break
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                if (bool) {
                    (Glide.with(context) as GlideRequests).load("file:///android_asset/png/"+imgUrl.substring(4)+".png").into(imageView)
                    return true
                }

                return false;
            }
        }
        else
        if(File(imgUrl).exists() && !imgUrl.startsWith("file")){
            (Glide.with(context) as GlideRequests).load("file://$imgUrl").into(imageView)
            return true
        }
        else{
            if(imgUrl.startsWith("file")){
                (Glide.with(context) as GlideRequests).load(imgUrl).into(imageView)
                return true
            }
            else if(imgUrl.startsWith("data:image")){
                try {
                    // Without a ";base64," marker the whole string is decoded. Bad data is only
                    // logged, and the method still returns true.
                    val path2 = imgUrl.textAfter(";base64,")

                    val bytes: ByteArray = Base64.decode(path2 ?: imgUrl, Base64.DEFAULT)

                    val b = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

                    // decodeByteArray returns null for bytes it cannot decode, which clears the
                    // view.
                    imageView.setImageBitmap(b)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else if(imgUrl.startsWith("http")){
                val extra = imgUrl.textAfterLast("@{")
                val map = HashMap<String,String>()
                var rs = if(extra == null){
                    GlideUrl(imgUrl) { map }
                }
                else{
                    try {
                        val maps: Map<String, String> = GsonUtils.getGson().fromJson("{$extra",
                            GsonUtils.getMapType(String::class.java,String::class.java))
                        for (it in maps){
                            map[it.key] = it.value
                        }
                        GlideUrl(imgUrl.textBeforeLast("@{")) { map }
                    }catch (e:Exception){
                        e.printStackTrace()
                        GlideUrl(imgUrl) { map }
                    }
                }

                if(isCache){
                    //缓存文件名取链接的MD5
                    var md5 = ""
                    if (imgUrl.isNotEmpty()) {
                        var digest: ByteArray? = null
                        // The hash covers the whole string, header suffix included, so one URL
                        // with different headers gets separate cache files.
                        val bytes = imgUrl.toByteArray()
                        if (bytes.isNotEmpty()) {
                            try {
                                val md = MessageDigest.getInstance("MD5")
                                md.update(bytes)
                                digest = md.digest()
                            } catch (e: NoSuchAlgorithmException) {
                                e.printStackTrace()
                            }
                        }
                        md5 = ConvertUtils.bytes2HexString(digest)
                    }
                    val imgTmpPath = StringBuilder()
                        .append(Utils.getApp().cacheDir.absolutePath)
                        .append("/image/")
                        .append(md5).append(".img.tmp").toString()
                    // When no tmp file exists, the bitmap is fetched, written out and posted to
                    // the view, and true is returned before the load ends. When the file exists,
                    // the recursive call shows it through the local-path branch.
                    return if(!File(imgTmpPath).exists()){
                        val af = (Glide.with(context) as GlideRequests).asBitmap().diskCacheStrategy(DiskCacheStrategy.a)

                        af.load(rs)

                        af.into(object:CustomTarget<Bitmap>(){
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                val baos = ByteArrayOutputStream()
                                // PNG is lossless, so the quality value of 100 has no effect.
                                resource.compress(Bitmap.CompressFormat.PNG, 100, baos)
                                val isBm =  ByteArrayInputStream(baos.toByteArray())
                                FileIOUtils.writeFileFromIS(imgTmpPath,isBm)
                                ThreadUtils.runOnUiThread(LayoutRunnable(imageView,resource,2))
                            }

                            override fun onLoadCleared(drawable: Drawable?) {
                                //TODO 图片加载被清除时调用
                            }

                        })
                        true
                    }
                    else{
                        setImageView(context,imageView,imgTmpPath,isCache)
                    }
                }
                else{
                    // Without caching, the image loads straight into the view, and R.mipmap.x is
                    // shown if the load fails.
                    val r = (Glide.with(context) as GlideRequests).asDrawable()
                    r.load(rs)
                    r.error(R.mipmap.x).into(imageView)
                    return true
                }

            }
            else if(imgUrl.startsWith("apk:")){
                val ps = imgUrl.substring(4)
                val pfi = ps
                // Only this missing-file case returns false. Any other failure in this branch just
                // leaves the view empty.
                if(!File(pfi).exists()) return false
                // The archive is parsed off the main thread, and only the final setImageDrawable
                // is posted back to the UI thread.
                GlobalScope.launch {
                    var apkIcon : Drawable? = null
                    val pm: PackageManager = context.packageManager
                    val info = pm.getPackageArchiveInfo(pfi, 1)
                    //  application对象
                    if (info != null) {
                        val appInfo = info.applicationInfo
                        // Pointing both source paths at the archive lets loadIcon read the icon
                        // from the APK file itself.
                        appInfo.sourceDir = pfi
                        appInfo.publicSourceDir = pfi
                        //  加载icon、item中是ImageView 就直接设置
                        try {
                            apkIcon = appInfo.loadIcon(pm)
                        } catch (e: OutOfMemoryError) {
                            // An OutOfMemoryError while loading is swallowed, so apkIcon stays
                            // null and the view is cleared.
                            e.toString()
                        }
                    }
                    ThreadUtils.runOnUiThread(Runnable {
                        imageView.setImageDrawable(apkIcon)
                    })
                }


                return true
            }
            else if(imgUrl.startsWith("t:")){
                try {
                    //t:文字#ff12ab40

                    var text = imgUrl.textBetween(":","#") ?: ""
                    val color = ColorUtils.string2Int("#"+ imgUrl.textAfter("#"))
                    val drawable = createTextBitmap(
                        color,
                        text,   //内容
                        10,
                        if (ColorUtils.isLightColor(color)) ColorUtils.getColor(R.color.name) else ColorUtils.getColor(
                            android.R.color.white
                        )
                    )
                    try {
                        imageView.setImageBitmap(drawable)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } catch (e: Exception) {
                    // Empty text, for example, makes the bitmap width 0, which createBitmap
                    // rejects. That error is caught here, and the method still returns true.
                    e.printStackTrace()
                }
                return true

            }
        }
        // Strings with no known prefix reach this line too, and true is returned without changing
        // the view.
        return true
    }

    /**
     * The bitmap is sized to fit the text exactly: width is the measured text width rounded up,
     * and height is |top| + |bottom| of the font metrics rounded up. Text is drawn from x = 0 with
     * its baseline at |ascent|, so the glyphs sit inside the top edge.
     */
    fun createTextBitmap(color: Int, text: String, textSize: Int, textColor: Int): Bitmap? {
        val textPaint = TextPaint()
        textPaint.textSize = textSize.toFloat()
        textPaint.color = textColor
        val width =
            Math.ceil(textPaint.measureText(text).toDouble()).toInt()
        val metrics: Paint.FontMetrics =
            textPaint.fontMetrics
        val height =
            Math.ceil(Math.abs(metrics.bottom).toDouble() + Math.abs(metrics.top))
                .toInt()
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(color)
        val canvas = Canvas(bitmap)
        canvas.drawText(text, 0f, Math.abs(metrics.ascent), textPaint)
        return bitmap
    }

    fun getViewId(context: Context, name: String):Int{
        // Returns 0 when the package has no view id with that name.
        return context.resources.getIdentifier(name, "id", context.packageName)
    }
}
