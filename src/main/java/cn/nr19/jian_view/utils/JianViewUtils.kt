/*
 * Turns script attribute values into Android view settings: dp sizes, four-sided size maps,
 * gravity flags, numbers and components chosen by name. loadImage picks an image source from the
 * URL's prefix: resource name, asset, local file, base64 data, APK icon, coloured text badge, or
 * network address with optional headers. When asked, it keeps network images as PNG files under
 * imageCacheDir. The colours, directories and status bar height are read once, when the object is
 * first used.
 */
package cn.nr19.jian_view.utils

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextPaint
import android.text.TextUtils
import android.util.Base64
import android.view.Gravity
import android.widget.ImageView

import com.blankj.utilcode.util.ColorUtils

import cn.obsavan.utils.AssetUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.StringUtils
import cn.nr19.jian.Jian
import cn.nr19.jian.`object`.function.JianSystemFunctionObject
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.view.JianButtonView
import cn.nr19.jian_view.view.JianCardView
import cn.nr19.jian_view.view.JianCheckbox
import cn.nr19.jian_view.view.JianEdit2View
import cn.nr19.jian_view.view.JianEditView
import cn.nr19.jian_view.view.JianFrameLayout
import cn.nr19.jian_view.view.JianImageView
import cn.nr19.jian_view.view.JianLinearLayout
import cn.nr19.jian_view.view.JianListView
import cn.nr19.jian_view.view.JianRadioButton
import cn.nr19.jian_view.view.JianRadioGroup
import cn.nr19.jian_view.view.JianRelativeLayout
import cn.nr19.jian_view.view.JianScrollView
import cn.nr19.jian_view.view.JianSwitchView
import cn.nr19.jian_view.view.JianTextView

import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tugoubutu.liulanqi.R

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

import kotlinx.coroutines.launch
import kotlinx.coroutines.GlobalScope


object JianViewUtils {
    val colorTStr = ColorUtils.getColor(R.color.tStr)
    val colorKey = ColorUtils.getColor(R.color.key)
    val colorMsg = ColorUtils.getColor(R.color.msg)
    val colorSuojin = ColorUtils.getColor(R.color.suojin)

    /**
     * Cache files written by loadImage are named after the MD5 of the URL. imagesDir is the last
     * place searched for "img:" names. Both paths end in "/", so a file name is appended directly.
     */
    val imageCacheDir = "${Utils.getApp().cacheDir.absolutePath}/image/"
    val imagesDir = "${Utils.getApp().filesDir}/images/"


    val barHeight:Int = BarUtils.getStatusBarHeight()

    init {
        BarUtils.getNavBarHeight()
    }

    /**
     * Draws text in a 10 px font onto a bitmap just large enough to hold it, filled with the
     * colour passed as px. loadImage uses it for "t:" badges. Empty text gives a width of 0, which
     * Bitmap.createBitmap rejects, so that case throws.
     */
    fun textToBitmap(
        px:Int,
        textColor:Int,
        text: String
    ): Bitmap? {
        val textPaint = TextPaint()

        // 设置文字的大小
        textPaint.textSize = 10f

        textPaint.color = textColor// 计算出缓存图片的宽高
        val textWidth = Math.ceil(textPaint.measureText(text).toDouble()).toInt()
        val fontMetrics = textPaint.fontMetrics
        // The height spans the font's top to its bottom, rounded up. For example, top -9.3 and
        // bottom 2.4 give ceil(11.7) = 12.
        val textHeight = Math.ceil(Math.abs(fontMetrics.bottom).toDouble() + Math.abs(fontMetrics.top)).toInt()

        val bitmap = Bitmap.createBitmap(
            textWidth, textHeight,
            Bitmap.Config.ARGB_8888
        )

        bitmap.eraseColor(px)

        val canvas = Canvas(bitmap)
        // Putting the baseline at |ascent| keeps the tallest glyphs inside the bitmap instead of
        // above it.
        canvas.drawText(
            text, 0f,
            kotlin.math.abs(fontMetrics.ascent), textPaint
        )

        return bitmap
    }

    /**
     * 分割
     */
    fun splitToIntMap(any: Any):HashMap<Int,Int>{
        val tab = HashMap<Int, Int>()
        // Full-width commas are turned into ASCII ones first, so "8，4" and "8,4" split the same
        // way.
        val vs = any.toString().replace("，", ",").split(",")
        // One value fills all four keys. Two values repeat as keys 0/2 and 1/3, so "8,4" gives 0
        // and 2 from parseSize("8") and 1 and 3 from parseSize("4"). Four values map in order.
        // Three values, or more than four, leave the map empty.
        when (vs.size) {
            1 -> {
                val a = parseSize(any.toString())
                for(i in 0 until 4) tab[i] = a
            }
            2 -> {
                tab[0] = parseSize(vs[0])
                tab[1] = parseSize(vs[1])
                tab[2] = tab[0]!!
                tab[3] = tab[1]!!
            }
            4 -> {
                tab[0] = parseSize(vs[0])
                tab[1] = parseSize(vs[1])
                tab[2] = parseSize(vs[2])
                tab[3] = parseSize(vs[3])
            }
        }
        return tab
    }
    /**
     * 创建组件实例
     */
    fun createView(context: Context, path: String): JianView? {
        // Both Chinese names and Android class names are accepted. An unknown name returns null.
        return when(path){
            "TextView","标签","文本框" -> JianTextView(context)
            "RelativeLayout" -> JianRelativeLayout(context)
            "开关" -> JianSwitchView(context)
            "MaterialButton","按钮","Button" -> JianButtonView(context)
            "列表框" -> JianListView(context)
            "ImageView","图片框" -> JianImageView(context)
            "CheckBox" , "多选框", "MaterialCheckBox" -> JianCheckbox(context)
            "编辑框" , "EditText" -> JianEditView(context)
            "CardView" , "卡片面板" -> JianCardView(context)
            "RadioGroup" -> JianRadioGroup(context)
            "RadioButton" -> JianRadioButton(context)
            "滚动面板" -> JianScrollView(context)
            "线性面板" , "LinearLayout" -> JianLinearLayout(context)
            "编辑框2" -> JianEdit2View(context)
            "FrameLayout" -> JianFrameLayout(context)
            else -> null
        }
    }

    /**
     * 解析尺寸，正数转换为像素，负数原样返回，失败返回 0
     */
    fun parseSize(s:String?): Int {
        // Only plain integers are converted. For example, "10" gives DimenUtils.dpToPx(10), "-2"
        // stays -2, and "10dp" fails toInt and reaches the catch, giving 0.
        return try {
            if( TextUtils.isEmpty(s) ) return 0
            val pss = s?.toInt()

            if( pss == 0 ) {
                if ( !s!!.startsWith("px") ) return pss;
            }

            if( pss!! < 0 ) return pss

            return DimenUtils.dpToPx(pss )
        }catch (e:Exception){
            0
        }
    }
    /**
     * 加载图片
     */
    fun loadImage(context: Context, iv:ImageView, url:String, cache:Boolean):Boolean{
        // The URL is trimmed once, so every prefix test below and the cache key see the trimmed
        // form.
        var url = url
        url = url.trim()

        // An "img:<name>" value is looked up in this order: a mipmap resource (skipped when the
        // name has a dot), the asset png/<name>.png, then the file <name> in imagesDir. The method
        // returns false if none of these exists.
        if( url.startsWith("img:") ){
            var res = url.substring(4 )
            var id:Int

            if( !res.contains( ("." )) ){
                id = context.resources.getIdentifier(res, "mipmap", context.packageName)

                if( id != 0 ){
                    iv.setImageResource(id)

                    return true
                }
            }

            // asset
            val assetPath = "png/${res}.png"
            if( AssetUtils.exists(context, assetPath) ){
                Glide.with(context)
                    .load("file:///android_asset/$assetPath")
                    .into(iv)


                return true
            }

            // index

            val path = "${imagesDir}${res}"
            if( File(path).exists() ){
                Glide.with(context)
                    .load(path)
                    .into(iv)
                return true
            }
            return false
        }

        var re: RequestBuilder<Drawable>


        // file is true when the URL does not start with "file". So the branch below sends "file…"
        // URIs straight to Glide, and every other URL goes on.
        val file = !url.startsWith("file")
        if ( !file ){
            re  = Glide.with(context).load(url)
            re.into(iv)
            return true
        }

        // Any other string is first tried as a plain path. This also covers the cache files from
        // the recursive call below, whose absolute paths start with "/".
        val f = File(url)
        if( f.exists() ){
            // ImageView skips setImageURI when the URI equals its current one, so clearing it
            // first forces a rewritten file to reload.
            iv.setImageURI(null)
            val uri = Uri.fromFile(f)
            iv.setImageURI(uri)
            return true
        }



        // Non-network strings are handled by prefix: "data:image", "apk:" and "t:". Any other
        // string returns true without setting an image.
        if( !url.startsWith("http") ){

            if( url.startsWith("data:image") ){

                try {
                    // Only the text after ";base64," is decoded; without that marker the whole
                    // string is tried. A decode failure is printed, but the method still returns
                    // true.
                    var b:String? = StringUtils.textAfter(url, ";base64,")
                    if( b == null ) b = url
                    val binaryData: ByteArray = Base64.decode(b, Base64.DEFAULT)

                    iv.setImageBitmap(BitmapFactory.decodeByteArray(binaryData, 0, binaryData.size))

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return true
            }


            if( url.startsWith("apk:") ){
                System.currentTimeMillis()
                var path = url.substring( 4 )
                if( File(path).exists() ){
                    // The archive's icon is read off the main thread and then set on the UI
                    // thread. The icon stays null, which clears the image, when the archive can't
                    // be parsed or loading runs out of memory.
                    GlobalScope.launch {
                        var path = url.substring( 4 )
                        val pm: PackageManager = context.packageManager
                        val info = pm.getPackageArchiveInfo( path , PackageManager.GET_ACTIVITIES)
                        var icon: Drawable? = null
                        if (info != null) {
                            val appInfo = info.applicationInfo
                            appInfo.sourceDir = path
                            appInfo.publicSourceDir = path
                            try {
                                icon = appInfo.loadIcon(pm)
                            } catch (e: OutOfMemoryError) {
                                e.toString()
                            }
                        }

                        ThreadUtils.runOnUiThread {
                            iv.setImageDrawable(icon)
                        }
                    }

                    return true

                }
                return false
            }

            if( !url.startsWith("t:") ) return true
            try {
                // For "t:AB#FF0000", the label is taken between ":" and "#", and "#" plus the rest
                // is the fill colour. A light fill gets R.color.name text; a dark fill gets
                // R.color.bai.
                val name = StringUtils.textBetween( url, ":", "#")?: ""
                val px = ColorUtils.string2Int("#"+StringUtils.textAfter(url,"#"))

                var bitmap = textToBitmap(px,
                    if( ColorUtils.isLightColor(px)) ColorUtils.getColor(R.color.name) else
                    ColorUtils.getColor(R.color.bai)
                    ,
                    name )
                iv.setImageBitmap(bitmap)
            }catch (e:Exception){
                e.printStackTrace()
            }
            return true
        }


        // 先进行@{}的分段，分出 url 和 请求头
        val s = StringUtils.cutAfter(url, "@{")
        val heads = HashMap<Any?, Any?>()

        // Without "@{", the request carries an empty header map. If the JSON fails to parse, the
        // whole string, suffix included, is requested with whatever headers were copied.
        val h :GlideUrl = if( s == null ){
            GlideUrl(url, Headers { heads as Map<String, String> })
        }else {

            try {
                val sign = "{$s"


                val mss = GsonUtils.fromJson(sign, HashMap::class.java) as MutableMap<*,*>?
                for( ms in mss!!.entries ){
                    heads[ms.key] = ms.value
                }

                val url1 = StringUtils.textBefore(url,"@{")

                GlideUrl(url1, Headers { heads as Map<String, String> })
            }catch (e:Exception){
                e.printStackTrace()
                GlideUrl(url, Headers { heads as Map<String, String> })
            }
        }

        if( cache ){
            // The system function object is created on first use and stored back, so later calls
            // reuse it for md5.
            val sys = Jian.systemFunction?: JianSystemFunctionObject()
            Jian.systemFunction = sys

            // The key covers the full URL, header suffix included, so the same address with
            // different headers is cached twice. When the file exists, the recursive call passes
            // its path to the plain-file branch above.
            val md5 = sys.md5(url)

            val fpath = "$imageCacheDir${md5}.img.tmp"
            val sfile = File(fpath)
            if( ! sfile.exists() ) {
                val glideRequest = Glide.with(context)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .load(h)
                glideRequest.into( object: CustomTarget<Bitmap>(){
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        val baos = ByteArrayOutputStream()
                        // The image is re-encoded as PNG at quality 100 and written before it is
                        // shown, so later calls find the file and skip the network.
                        resource.compress(Bitmap.CompressFormat.PNG, 100, baos)

                        FileIOUtils.writeFileFromIS(fpath, ByteArrayInputStream(baos.toByteArray()))

                        ThreadUtils.runOnUiThread {
                            iv.setImageBitmap(resource)
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                } )

            }else{
                return loadImage(context, iv, fpath, cache)
            }

            return true
        }

        // Uncached requests show R.mipmap.browser when loading fails. Returning true here only
        // means the request was started.
        re  = Glide.with(context).load(h).error(R.mipmap.browser)

        re.into(iv)

        return true
    }

    /**
     * 转换像素
     */
    fun toPixel(any: Any):Int{
        val v = any.toString()
        // An empty value gives 0; anything else goes to DimenUtils.strToPx as text.
        if( v.isEmpty() ) return 0
        return  DimenUtils.strToPx(any.toString())
    }

    /**
     * 转小数
     */
    fun toFloat(any: Any):Float{
        // Empty text gives 0f. Any other non-numeric text makes toFloat throw
        // NumberFormatException.
        if( any.toString().isEmpty() ) return 0f
        return any.toString().toFloat()
    }

    fun toGravity(any: Any):Int{
        // Each position name combines a horizontal and a vertical flag; for example, "右下" gives
        // END | BOTTOM. Unknown names fall back to LEFT | TOP.
        return when(any.toString()){
            "左上" -> Gravity.START or Gravity.TOP
            "右上" -> Gravity.END or Gravity.TOP
            "左下" -> Gravity.START or Gravity.BOTTOM
            "右下" -> Gravity.END or Gravity.BOTTOM
            "中左" , "垂直居中靠左" -> Gravity.START or Gravity.CENTER_VERTICAL
            "中右" , "垂直居中靠右" -> Gravity.END or Gravity.CENTER_VERTICAL
            "中上"  , "水平居中靠上" -> Gravity.CENTER_HORIZONTAL or Gravity.TOP
            "中下"  , "水平居中靠下"-> Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            "垂直居中"->Gravity.CENTER_VERTICAL
            "水平居中"->Gravity.CENTER_HORIZONTAL
            "中" , "居中" -> Gravity.CENTER
            else -> Gravity.LEFT or Gravity.TOP
        }
    }
    /**
     * 转整数
     */
    fun toInt(any: Any): Int = any.toString().toInt()
    /**
     * 转文本
     */
    fun toText(any:Any): String = any.toString()
}
