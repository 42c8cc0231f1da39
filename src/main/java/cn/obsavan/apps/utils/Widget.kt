/*
 * Collects the UI helpers of a browser app in one singleton. It sizes and places popup dialogs,
 * loads icons from several kinds of source strings, and opens pickers and editors. Most show
 * functions work in one of two ways: they compute a width and height and pass a view to
 * showUDialog or showBottomDialog, or they pass a handler object to App.runOnActivity or
 * runOnMainActivity so the dialog is built against a live activity. Sizing reads the screen size
 * from AppData, so those values must be set before any dialog is laid out. loadImage dispatches on
 * the prefix of its source string and may call itself once with a cached file path.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.text.TextPaint
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.page.idia.FanyiDialog
import cn.obsavan.page.ivue.BottomDialogFragment
import cn.obsavan.page.ivue.listview.treelist.TreeFileList
import cn.obsavan.toolutils.substringAfter
import cn.obsavan.toolutils.substringAfterLast
import cn.obsavan.toolutils.substringBefore
import cn.obsavan.toolutils.substringBeforeLast
import cn.obsavan.toolutils.substringBetween
import cn.obsavan.utils.AssetUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UDialog
import cn.obsavan.utils.pw.Pw
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.blankj.utilcode.util.ColorUtils
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import com.blankj.utilcode.util.GsonUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.tugoubutu.liulanqi.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.litepal.LitePal
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import java.io.File
import kotlin.jvm.internal.Ref
import kotlin.math.abs

object Widget {
    /**
     * Portrait screens get a bottom sheet with a close button, and x and y are ignored there.
     * Other screens get a popup anchored near (x, y). i and bi are passed on as width and height.
     * The callback takes Any because it receives either the BottomDialogFragment or the
     * UDialog.TouchDismissDialog.
     */
    fun showDialog(view: View, x: Float, y: Float, i: Int, bi: Int, callback: (Any) -> Unit) {
        // 如果屏幕宽度小于高度，则使用底部弹窗
        if (AppData.screenWidth < AppData.screenHeight) {
            showBottomDialog(view,true,i,bi,callback)
        } else {
            showUDialog(view, x, y, i, bi, callback)
        }
    }

    //显示弹框方法
    fun showUDialog(view: View, x:Float, y:Float,
                    width:Int,
                    height:Int,
                    callback: (UDialog.TouchDismissDialog) -> Unit) {
        // Width codes: -2 and 0 mean 260dp, and -1 means full screen width. Values below -2 first
        // go through resolveSize with num 0, so -7 becomes 320dp. Any positive value is taken as
        // pixels. The result is then capped at the screen width.
        var w = width
        // 解析宽度：小于 -2 的值按预设尺寸换算
        if (w < -2)
            w = Widget.resolveSize(0, w)
        w = when (w) {
            -2 -> DimenUtils.dp2px(260)
            -1 -> AppData.screenWidth
            0 -> DimenUtils.dp2px(260)
            else -> w
        }
        if (w > AppData.screenWidth) w = AppData.screenWidth

        // A height of 0 means automatic. For example, on a 2000px-high screen a y of 150 is below
        // 2000/9 (about 222), so h becomes 1600. A larger y gives 390dp. The 800dp cap applies
        // first; only if h is still taller than the screen is it cut to 90% of the screen height.
        var h = height
        val heightX = AppData.screenHeight
        // 未指定高度时，靠近顶部弹出则占屏幕高度的 80%
        if (h == 0) h = if (y < heightX / 9) (heightX * 0.8).toInt() else DimenUtils.dp2px(390)
        if (h > DimenUtils.dp2px(800)) h = DimenUtils.dp2px(800)
        if (h > heightX) h = (heightX * 0.9).toInt()

        // 调整弹窗位置，防止超出屏幕边界
        var newX = x - (w / 3)
        if (newX < 0) if (x > 0) newX = x else newX = 0f
        // Only popups wider than 10px and at most 80% of the screen wide are kept 6dp from either
        // edge. On a 1080px screen, w=780 qualifies, and newX=340 overflows (340+780 ≥ 1080), so
        // the popup moves to 1080 − 6dp − 780. Wider popups keep the position computed above.
        if (w > 10 && w <= (AppData.screenWidth * 0.8)) {
            val min = DimenUtils.dp2px(6)
            if (newX < min) {
                newX = min.toFloat()
            } else if (w + newX >= AppData.screenWidth) { // 如果弹窗超出右边界，则向左调整
                newX = (AppData.screenWidth - min - w).toFloat()
            }
        }
        // 创建并显示弹窗
        val dialog = UDialog(App.getCurrentActivity()!!)
        val dia = dialog.showAtPosition(view, w, h, newX, y)
        // The callback runs right after showAtPosition, with the dialog it returned, so the caller
        // can wire dismiss handling or fill the view at once.
        callback.invoke(dia)
    }


    /**
     * 显示底部弹窗
     * @param close 是否显示关闭按钮
     * @param width 弹窗宽度，0表示使用默认宽度
     * @param height 弹窗高度，小于1表示使用默认高度
     * @param view 要显示的视图
     * @param done 完成回调
     */
    fun showBottomDialog(view: View, close: Boolean = false, width: Int = 0, height: Int, done: (BottomDialogFragment) -> Unit) {
        // 处理宽度参数
        var w: Int = if (width <= 0) {
            AppData.screenWidth
        } else {
            width
        }
        if (w > AppData.screenWidth) w = AppData.screenWidth

        // 处理高度参数
        var h: Int = if (height < 1) {
            DimenUtils.dp2px(390)
        } else height
        // 确保高度不超过 800dp
        if (h > DimenUtils.dp2px(800)) {
            h = DimenUtils.dp2px(800)
        }
        val totalHeight = AppData.screenHeight

        // 创建并配置Fragment
        val fragment = BottomDialogFragment()
        // The close-button flag reaches the fragment only through its arguments bundle, under the
        // key displayCloseButton.
        val args = Bundle()
        args.putBoolean("displayCloseButton", close)
        fragment.arguments = args
        // The view is attached only inside this action, so nothing is shown until the fragment
        // invokes its resume hook. done is called just before setContent.
        fragment.onResumeAction = {
            // 当Fragment恢复时，调用完成回调
            done.invoke(fragment)

            fragment.setContent(view)
        }

        // 显示Fragment
        App.runOnActivity(BottomDialogShowHandler(fragment))
    }
    /**
     * 获取实际尺寸
     * @param num 参考尺寸，为0时使用固定的dp值
     * @param size 尺寸，-5到-8表示预设尺寸，其他值原样返回
     * @return 实际尺寸
     */
    fun resolveSize(
        num: Int,
         size: Int
    ): Int {
        // 根据size的预设值返回对应的尺寸
        return if (num == 0) {
            when (size) {
                -5 -> DimenUtils.dp2px(220)
                -6 -> DimenUtils.dp2px(260)
                -7 -> DimenUtils.dp2px(320)
                -8 -> DimenUtils.dp2px(390)
                else -> size
            }
        } else {
            // With a reference size, the codes become fractions of it: for num=1000, -5 gives 350,
            // -6 650, -7 800 and -8 950. Any other size, including plain pixel values, is returned
            // unchanged in both branches.
            when (size) {
                -5 -> (num * 0.35).toInt()
                -6 -> (num * 0.65).toInt()
                -7 -> (num * 0.8).toInt()
                -8 -> (num * 0.95).toInt()
                else -> size
            }
        }
    }

    /**
     * The picker runs on the main activity through SelImageViewHandler, and callback receives the
     * chosen source as a String.
     */
    fun showImageSelector(callback: (String) -> Unit) {
        App.runOnMainActivity(SelImageViewHandler(callback))
    }

    /**
     * 加载图像
     * 该函数负责根据不同的源信息URI加载图像并显示在ImageView上
     * 支持从资源、文件、Base64编码、URL等多种途径加载图像
     *
     * @param context 上下文对象，用于获取资源和包名等信息
     * @param imageView 用于显示图像的ImageView
     * @param url 图像的源信息URI，可以是资源ID、文件路径、Base64编码图像或HTTP/HTTPS URL等
     * @param getImg 是否先将网络图像缓存到本地文件
     * @return 找不到对应的资源或文件时为false，否则为true
     */
    fun loadImage(context: Context, imageView: ImageView, url: String, getImg: Boolean = false): Boolean {
        // Surrounding whitespace is removed first so the prefix checks below match.
        val src = url.trim()
        // 根据src的前缀决定加载图像的方式
        if(src.startsWith("img:")) {
            // 从应用内置资源中加载图像
            val imgFile: String = src.substring(4)
            // A mipmap whose name equals the text after img: takes priority. getIdentifier returns
            // 0 when there is none, and then assets/png/<name>.png is tried. false is returned
            // only when neither exists.
            var id = context.resources.getIdentifier(imgFile,"mipmap",context.packageName)
            if (id!= 0) {
                imageView.setImageResource(id)
                return true
            }
            // 尝试从assets目录加载图像
            if (AssetUtils.assetExists(context,"png/" + src.substring(4)+".png")) {
                Glide.with(context)
                    .load("file:///android_asset/png/" + src.substring(4)+".png")
                    .into(imageView)
                return true
            }
            return false
        }else if(src.startsWith("file")){
            // 从文件URI加载图像
            Glide.with(context).load(src).into(imageView)
        }else {
            // 尝试将src作为文件路径加载图像
            var exists = false
            // Any string naming an existing file is loaded as a file URI before the remaining
            // prefix checks. The cache branch below relies on this when it calls loadImage again
            // with a local path.
            try {
                exists = File(src).exists()
            } catch (e: Exception) {
            }
            if (exists) {
                Glide.with(context).load("file://" + src).into(imageView)
                return true
            }
            var bmp: Bitmap?= null
            if(src.startsWith("data:image")) {
                // 从Base64编码的字符串加载图像
                try {
                    // Only the part after ;base64, is decoded; if the extension returns null, the
                    // whole string is decoded instead. A decoding exception is logged and still
                    // returns true, leaving the view unchanged.
                    val start = src.substringAfter( ";base64,")
                    // 解码Base64字符串并加载图像
                    val bytes = Base64.decode(start ?: src,Base64.DEFAULT)
                    bmp = BitmapFactory.decodeByteArray(
                        bytes,
                        0,
                        bytes.size
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    return true
                }
            }else if (src.startsWith("http")) {
                // 从HTTP/HTTPS URL加载图像
                val urlinfo = src.substringAfterLast("@{")
                // Request headers may follow the URL as a JSON object after the last @{, as in
                // <url>@{"Referer":"x"}. The opening brace is put back before parsing, and the
                // text before @{ becomes the request URL.
                val h: HashMap<String, String> = HashMap()
                // When the extension returns null, the full string is requested with an empty
                // header map.
                val urlItem = if(urlinfo == null){
                    GlideUrl(src, Headers { h })
                }else{
                    try{
                        val map: Map<String, String> = GsonUtils.fromJson("{${urlinfo}", GsonUtils.getMapType(
                            String::class.java, String::class.java
                        ))
                        for (entry in map.entries) {
                            h[entry.key] = entry.value
                        }
                        GlideUrl(src.substringBeforeLast("@{"), Headers { h })
                    }catch (e:Exception){
                        // Malformed header JSON is logged, and then the whole string, marker
                        // included, is requested with no headers.
                        e.printStackTrace()
                        GlideUrl(src, Headers { h })
                    }

                }

                // With getImg, the bitmap is cached under AppData.imagePath with a name hashed
                // from the full source string, so different headers give different files. On a
                // hit, the recursive call lands in the file-exists branch above.
                if(getImg) {
                    // 检查本地是否已有图像文件
                    var image =
                        AppData.imagePath + DimenUtils.toHash(src) + ".img.tmp"
                    var cached = false
                    try {
                        cached = File(image).exists()
                    } catch (e: Exception) {
                    }
                    if (cached) {
                        return loadImage(context,imageView,image,getImg)
                    }

                    // 从网络下载图像并缓存
                    Glide.with(context)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .load(urlItem as Any)
                        .into(BitmapViewTarget(image,imageView))
                }else{
                    // 直接将图像显示到ImageView
                    Glide.with(context)
                        .load(urlItem as Any)
                        .placeholder(R.mipmap.browser)
                        .into(imageView)
                }
                // Both http paths return true at once, and Glide delivers the image later.
                return true
            }else if(src.startsWith("apk:")){
                val time = System.currentTimeMillis()
                val apk = src.substring(4)
                // The archive is parsed on a GlobalScope coroutine. sourceDir and publicSourceDir
                // must point at the archive so that loadIcon can read resources from a package
                // that is not installed.
                if (File(apk).exists()) {
                    // 在后台读取安装包图标
                    GlobalScope.launch {
                        val apkPath = src.substring(4)
                        val pm = context.packageManager
                        // If the archive cannot be parsed, the coroutine ends and the view keeps
                        // its previous image.
                        val info = pm.getPackageArchiveInfo(apkPath, 0)?.applicationInfo ?: return@launch
                        info.sourceDir = apkPath
                        info.publicSourceDir = apkPath
                        val icon = info.loadIcon(pm)
                        // The drawable is applied on the main thread, since views may only be
                        // changed there.
                        withContext(Dispatchers.Main) {
                            imageView.setImageDrawable(icon)
                        }
                    }

                    return true
                }
                return false
            }else if(src.startsWith("t:")){
                // 从文本生成文本图案
                try{
                    // The format is t:text#color. The text lies between the first : and the #, and
                    // the color is # plus everything after it, so t:Ab#FF3366 gives Ab on #FF3366.
                    // Light backgrounds get R.color.name text, dark ones R.color.bai.
                    val text = src.substringBetween(":", "#")?: ""
                    val color = "#"+ src.substringAfter("#")
                    val colorInt = ColorUtils.string2Int(color)
                    if(ColorUtils.isLightColor(colorInt))
                        bmp = createTextBitmap(colorInt,text,10,App.getColor(R.color.name))
                    else
                        bmp = createTextBitmap(colorInt,text,10,App.getColor(R.color.bai))
                }catch (e:Exception){
                    e.printStackTrace()
                    // A bad color string, or an empty text that gives a zero-width bitmap, is
                    // logged and returns true without touching the view.
                    return true
                }
            }else{
                // Sources with no recognised prefix are ignored but still reported as true.
                return true
            }

            // 显示生成的位图
            try {
                // Only the base64 and t: branches reach this point. bmp may be null when
                // BitmapFactory cannot decode the bytes.
                imageView.setImageBitmap(bmp)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return true
    }
    fun showNamedUrlDialog(name:String,url:String){
        // Casts url (titled name) to a DLNA device.
        App.runOnActivity(DlnaLauncher(name, url))
    }
    /**
     * Forwards to showFileDialog with selDir left false, so only files can be picked.
     */
    fun showFileChooser(path: String? = null, callback: (String) -> Unit, x: Float = 0f, y: Float = 0f, ext: String) {
        showFileDialog(path,
            callback = callback,
            x = x,
            y = y,
            ext = ext)
    }

    fun showTextDialog(s:String){
        App.runOnActivity {
            val view = View.inflate(it, R.layout.app_dia_text,null)
            val titleView = view.findViewById<TextView>(R.id.mTitle)
            val textView = view.findViewById<TextView>(R.id.mText)
            textView.text = s
            // The first line becomes the title, while the body shows the whole text, first line
            // included. The dialog is centred.
            titleView.text = s.substringBefore("\n")
            UDialog(it).showWithGravity(view, Gravity.CENTER)
        }
    }


    /**
     * The bitmap is sized exactly to the text. Its width is the measured advance rounded up, its
     * height is |top| + |bottom| of the font metrics, and the baseline sits |ascent| below the top
     * edge. The background is filled with color before drawing.
     */
    fun createTextBitmap(color:Int,text:String,textSize:Int=10,textColor:Int): Bitmap? {
        val paint = TextPaint()
        paint.textSize = textSize.toFloat()
        paint.color = textColor
        val textWidth = Math.ceil(paint.measureText(text).toDouble()).toInt()
        val metrics = paint.fontMetrics
        val textHeight = Math.ceil(abs(metrics.bottom.toDouble()) + abs(metrics.top.toDouble())).toInt()

        // An empty text gives a width of 0, which Bitmap.createBitmap rejects with an exception.
        val markBitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888)
        // 以color作为背景色
        markBitmap.eraseColor(color)
        val canvas = Canvas(markBitmap)
        canvas.drawText(text, 0f, abs(metrics.ascent), paint)
        return markBitmap
    }

    /**
     * Only forwards every argument to the ShowDialogA handler, which runs on the current activity.
     */
    fun showCustomDialog(source:String,
                         view:View,
                         x:Float,y:Float,
                         width:Int,height:Int,
                         call:(View, Dialog, ImageView, TextView, TextView) -> Unit){
        App.runOnActivity(ShowDialogA(source, view, x, y, width, height, call))
    }

    fun showListSelector(call: (ListItem) -> Unit, x:Float, y:Float){
        // Picks one of the app functions (buildMenuItems).
        App.runOnActivity(AppFunctionPicker(x, y, call))
    }

    fun showListSelector(x: Float, y: Float, call: (ListItem) -> Unit) = showListSelector(call, x, y)

    /**
     * The picked icon is passed on in the img: form that loadImage understands.
     */
    fun showPathSelector(call: (String) -> Unit,x:Float,y:Float){
        // Picks an app icon; call gets its "img:" path.
        App.runOnActivity(AppIconPicker(x, y, call))
    }

    /**
     * Unlike the other pickers, this one goes through Pw.request rather than App.runOnActivity.
     * The extra list strings are forwarded as a vararg.
     */
    fun showFileSelectDialog(x: Float, y: Float, defDir: String, callback: (String) -> Unit, vararg list: String) {
        Pw.request(ShowFileSel(x, y, callback, defDir, *list))
    }

    /**
     * 显示颜色工具
     * @param color 颜色值
     * @param isTransparent 是否为透明颜色
     * @param callback 回调函数
     */
    fun showColorTools(color: Int, isTransparent: Boolean, callback: (Int) -> Unit) {
        App.runOnActivity(ShowColorTools(color, isTransparent, callback))
    }

    fun showFileDialog(path: String? = null,
                       selDir:Boolean = false,
                       callback: (String) -> Unit,
                       x: Float = 0f,
                       y: Float = 0f,
                       ext: String = "*") {
        // The view is inflated against the current activity, which must exist. The list is
        // configured after the dialog has been shown, and the folder is loaded last, once the
        // selection flags and extension are set.
        val view = View.inflate(App.getCurrentActivity()!!, R.layout.widget_dia_files,null)
        val listView = view.findViewById<TreeFileList>(R.id.listView)
        // 如果x不为0,则显示一个对话框
        if(x!= 0f){
            showUDialog(view,x,y,0,0, FileChooserBinder(view, callback, listView))
        }
        // 否则显示一个新的视图
        else{
            DiaUtils.showView(view) { d, _ -> FileChooserBinder(view, callback, listView).invoke(d) }
        }
        listView.selectDir = selDir // 设置是否可以选择文件夹
        listView.selectFile = true // 设置是否可以选择文件
        listView.fileExt = ext // 设置文件的扩展名
        // Without a path, browsing starts at AppData.externalStoragePath.
        val p = path ?:AppData.externalStoragePath
        // 加载指定路径的文件夹
        listView.loadFolder(p)
    }

    /**
     * 显示文本图案编辑器
     * @param value 文本图案，格式为 t:文本#颜色
     * @param callback 回调编辑后的文本图案
     */
    fun showTextImageEditor(value: String, callback: (String) -> Unit) {
        // Parses the same t:text#color form that loadImage draws. For example, t:Ab#FF3366 gives
        // the name Ab and the color #FF3366.
        var text = value
        if (value.startsWith("t:")) text = value.substring(2)
        val name = text.substringBefore("#") ?: ""
        val colorText = text.substringAfter("#") ?: ""
        val color = if (colorText.isNotEmpty()) "#$colorText" else colorText
        // An empty or unparseable color falls back to 0, which counts as no color, and the preview
        // keeps its layout defaults.
        var colorValue = try {
            ColorUtils.string2Int(color)
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
        val view = View.inflate(App.getContext(), R.layout.widget_textimg_editer, null)
        val listView = view.findViewById<EdListView>(R.id.listView)
        val textImage = view.findViewById<TextView>(R.id.ttImg)
        val textImageBack = view.findViewById<CardView>(R.id.textimgBack)
        if (name.isNotEmpty()) textImage.text = name
        if (colorValue != 0) {
            textImageBack.setCardBackgroundColor(colorValue)
            textImage.setTextColor(App.getColor(if (ColorUtils.isLightColor(colorValue)) R.color.hei else R.color.bai))
        }
        // Item 0 holds the text and item 1 the color. The click handler and the final callback
        // address them by these positions, so this order must stay.
        listView.addItem(EdListItem(12, App.getString(R.string.文本), name))
        listView.addItem(EdListItem(0, App.getString(R.string.颜色), color))
        // 点击颜色项时选择颜色并刷新预览
        listView.nAdapter?.setOnItemClickListener { _, _, position ->
            if (position == 1) {
                showColorTools(colorValue, false) { c ->
                    colorValue = c
                    // Picked colors are written back as #AARRGGBB, including alpha; opaque red
                    // becomes #FFFF0000. colorValue is updated too, so the next picker opens on
                    // the last choice.
                    listView.getItem(1).value = String.format("#%08X", c)
                    textImageBack.setCardBackgroundColor(c)
                    textImage.setTextColor(App.getColor(if (ColorUtils.isLightColor(c)) R.color.hei else R.color.bai))
                }
            }
        }
        // 文本修改后刷新预览
        listView.nAdapter?.onTextChange = { _, _ ->
            textImage.text = listView.getItem(0).value
        }
        // On confirm the result is rebuilt from the two items. The color item already carries its
        // #, so Ab and #FFFF0000 give t:Ab#FFFF0000. An empty color gives just t:Ab.
        DiaUtils.showView(view) { _, _ ->
            callback("t:" + listView.getItem(0).value + listView.getItem(1).value)
        }
    }

    /**
     * 显示翻译弹窗
     * @param text 要翻译的文本
     */
    fun showTranslateDialog(text: String) {
        // The initial text is set before the dialog is shown with the current activity's
        // supportFragmentManager.
        val dialog = FanyiDialog()
        dialog.initialText = text
        App.runOnActivity {
            dialog.show(it.supportFragmentManager, null)
        }
    }

    /**
     * 编辑首页项目
     * @param title 标题
     * @param item 要编辑的项目
     * @param completeCallback 完成回调
     */
    fun editHomeItem(title: String,item: HomeItemSql,completeCallback: (HomeItemSql) -> Unit) {
        App.runOnActivity(EditHomeItemDialog(title, item, completeCallback))
    }

    /**
     * The icon name becomes an img: source for loadImage. code is stored under the key 点击, click
     * under 长按 and select under 选中.
     */
    fun buildListItem(title: Int,icon: String,code: String,click:String = "",select:String? = ""): ListItem {
        val l = ListItem()
        l.img = "img:$icon"
        l.name = App.getContext().getString(title)
        l.setData("点击",code)
        l.setData("长按",click)
        l.setData("选中",select)
        return l
    }

    /**
     * 显示选择列表对话框
     *
     * @param x X 坐标
     * @param y Y 坐标
     * @param width 宽度
     * @param height 高度
     * @param list 选项列表
     * @param def 默认选中项
     * @param callback 回调选中的位置
     */
    fun showSelectListAt(x: Float,
                         y: Float,
                         width:Int,
                         height:Int,
                         list: List<ListItem>,
                         def: String,
                         callback: (Int) -> Unit){
        App.runOnActivity(SelectListAction(def, list, height, x, y, width, callback))
    }

    /**
     * 显示选择列表对话框
     *
     * @param x X坐标
     * @param y Y坐标
     * @param list 选项列表
     * @param def 默认选中项
     * @param callback 回调选中的位置
     */
    fun showSelectList(x: Float,y: Float,list:List<ListItem>,def:String,callback: (Int) -> Unit){
        showSelectListAt(x,y,0,0,list,def,callback)
    }

    /**
     * Builds a fresh list on every call, so callers may change it freely. Each entry gives a label
     * resource, an icon, the script run on tap, and optionally a second script and a state script.
     * Some icons are shared; houtui, for example, serves both back entries.
     */
    fun buildMenuItems(): List<ListItem>{
        val list = mutableListOf<ListItem>()

        list.add(buildListItem(R.string.窗口管理,"chuangkou","M.窗口管理()"))
        list.add(buildListItem(R.string.后退,"houtui","M.后退()","M.强制后退()"))
        list.add(buildListItem(R.string.前进,"qianjin","M.前进()"))
        list.add(buildListItem(R.string.强制后退,"houtui","M.强制后退()"))
        list.add(buildListItem(R.string.首页,"zhuye","M.首页()"))
        list.add(buildListItem(R.string.菜单,"caidan","M.菜单()"))
        list.add(buildListItem(R.string.刷新,"shuaxin","M.刷新()"))
        list.add(buildListItem(R.string.退出,"tuichu","M.退出()"))
        list.add(buildListItem(R.string.网页脚本,"jiaoben","打开(\"dia:script\")"))
        list.add(buildListItem(R.string.分享,"fenxiang","M.分享()"))
        list.add(buildListItem(R.string.书签,"shuqian","打开(\":bookmark\")"))
        list.add(buildListItem(R.string.历史,"lishi","打开(\":history\")"))
        list.add(buildListItem(R.string.悬浮视频,"xuanfushiping","M.悬浮视频()","","M.是否启用悬浮视频()"))
        list.add(buildListItem(R.string.过滤广告,"lanjieguanggao","M.过滤广告()","打开(\":set-ad\")","M.是否启用过滤广告()"))
        list.add(buildListItem(R.string.无痕模式,"yinsimoshi","M.隐私模式()","","M.是否启用无痕模式()"))
        list.add(buildListItem(R.string.电脑模式,"diannaomoshi","M.电脑模式()","","M.是否启用电脑版()"))
        list.add(buildListItem(R.string.添加书签,"tianjiashuqian","M.添加书签()","","M.书签记录是否存在()"))
        list.add(buildListItem(R.string.下载,"xiazai","打开(\":download\")"))
        list.add(buildListItem(R.string.审查元素,"shenchayuanshu","M.审查元素()"))
        list.add(buildListItem(R.string.扩展,"kuozhan","M.扩展()"))
        list.add(buildListItem(R.string.设置,"shezhi","打开(\":setup\")"))
        list.add(buildListItem(R.string.网站设置,"wangzhanshezhi","M.网站设置()"))
        list.add(buildListItem(R.string.无图模式,"wutu","M.无图模式()","","M.是否启用无图模式()"))
        list.add(buildListItem(R.string.夜间模式,"yejianmoshi","M.夜间模式()","打开(\":set-ui\")","M.是否启用夜间模式()"))
        list.add(buildListItem(R.string.阅读模式,"yuedumoshi","M.阅读模式()","","M.是否启用阅读模式()"))
        list.add(buildListItem(R.string.全屏模式,"quanping","M.全屏模式()","","M.是否启用全屏模式()"))
        list.add(buildListItem(R.string.加载日记,"jiazairiji","M.资源记录()"))
        list.add(buildListItem(R.string.页内查找,"yeneichazhao","M.页内查找()"))
        list.add(buildListItem(R.string.简手册,"e2","打开(\":e3help\")"))
        list.add(buildListItem(R.string.简调试,"e3debug","打开(\":e3\")"))
        list.add(buildListItem(R.string.E2调试,"e2","打开(\":e2\")"))
        list.add(buildListItem(R.string.UA设置,"uashezhi","M.UA设置()"))
        list.add(buildListItem(R.string.源码,"yuanma","M.源码()"))
        list.add(buildListItem(R.string.翻译,"fanyi","M.翻译()"))
        list.add(buildListItem(R.string.投屏,"touping","M.投屏()"))
        list.add(buildListItem(R.string.搜索,"sousuo","M.搜索()"))
        list.add(buildListItem(R.string.关闭,"x","M.关闭()"))
        list.add(buildListItem(R.string.保存网页,"baocunyemian","M.保存网页()"))
        list.add(buildListItem(R.string.离线页面,"lixianyemian","打开(\":local-page\")"))
        list.add(buildListItem(R.string.创建窗口,"chuangkou", "M.创建窗口()"))

        return list
    }



    /**
     * The first entry is the web view core's own UA, followed by every stored UaSql row with its
     * database id as the item id. The first entry whose msg equals def is marked selected. If none
     * matches, the default entry stays selected.
     */
    fun showUaSetupDialog(x:Float,y:Float,def:String=AppData.webViewUa,callback: (String) -> Unit){
        val list = ArrayList<ListItem>()
        list.add(ListItem(App.getString(R.string.默认),AppData.webViewCoreUa))
        val suaSql = LitePal.findAll(UaSql::class.java)
        for (u in suaSql) {
            val item = ListItem(u.name,u.value)
            item.id = u.id.toInt()
            list.add(item)
        }

        if(list.size>0) {
            list[0].isSelected = true
            for (u in list){
                if(u.msg == def){
                    list[0].isSelected = false
                    u.isSelected = true
                    break
                }
            }

        }

        App.runOnActivity(UaSetupAction(list, x, y, callback))
    }

    /** Edits value as code of type (JS, E3...) in a full code editor; callback gets the edited text. */
    fun editCode(type: String, value: String, callback: (String) -> Unit) {
        App.runOnActivity(CodeEditTouchDismissDialogr(type, value, callback))
    }

    /** The download dialog for url: name (renamable), start, copy address, cancel; headerJson holds request headers. */
    fun showDownloadDialog(context: Context, saveName: String, downUrl: String, headerJson: String) {
        // ObjectRef is a mutable holder, so the dialog receives a reference it can update instead
        // of a fixed string.
        val name = Ref.ObjectRef<String>()
        name.element = saveName
        App.runOnActivity(WebUtils.DownloadDefDialog(context, name, downUrl, headerJson))
    }

    /** The system file picker for mime type; callback gets the result intent (its data is the picked uri). */
    fun pickFile(mime: String, callback: (Intent) -> Unit) {
        App.runOnMainActivity {
            // Only RESULT_OK with non-null data reaches callback; cancellations are dropped. The
            // callback is assigned on the main activity before the picker starts, and it replaces
            // any earlier one, so only the latest request gets a result.
            it.activityResultCallback = { _, resultCode, data -> if (resultCode == Activity.RESULT_OK && data != null) callback(data) }
            it.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType(mime).addCategory(Intent.CATEGORY_OPENABLE), 2)
        }
    }

}
