/*
 * Hosts the browser's single Fp fragment and sends outside input into it: launch and shared
 * intents, files opened from other apps, scan results, back presses and vertical flings. Setup
 * starts in onCreate, which applies the night mode, shows a first-run dialog and, once App reports
 * the views are ready, builds an Fp through changeFp. changeFp and reloadFp both go through
 * createThemeFp and hand window data across so open pages survive a theme or fragment swap.
 * currentFp is the shared state most handlers read, so it may still be null until that first
 * changeFp runs. finish stops playback and downloads and rewrites their stored states before the
 * activity closes.
 */
package cn.obsavan.ativitity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.ActionMode
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.DialogSelectClickListener
import cn.obsavan.apps.extend.evlayout.SwitchClickListener
import cn.obsavan.apps.item.WpDataItem
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.sql.DownloadSql
import cn.obsavan.apps.utils.BackupsFactory
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.FloatPlayerUtils
import cn.obsavan.apps.utils.PageUtils
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.theme.app.Fp
import cn.obsavan.theme.fpcontent.Tfp
import cn.obsavan.theme.mfp.Mfp
import cn.obsavan.toolutils.textLeft
import cn.obsavan.toolutils.toIntValue
import cn.obsavan.utils.AssetUtils
import cn.obsavan.utils.CodeUtils
import cn.obsavan.utils.UrlUtils
import cn.obsavan.utils.download.DownloadUtils
import cn.obsavan.utils.pw.Pw

import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.UriUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ColorUtils
import com.gyf.immersionbar.ImmersionBar
import androidx.appcompat.app.AppCompatDelegate
import android.view.ViewGroup
import com.tugoubutu.liulanqi.R

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileReader
import java.util.Locale
import java.util.Scanner
import java.util.regex.Pattern

import kotlin.math.abs

import org.litepal.LitePal

class MainActivity : ActivityContext() {

    /**
     * The Fp now attached under fpTag; it is null until the first changeFp, so every reader uses
     * safe calls.
     */
    var currentFp: Fp? = null

    /**
     * Fed every touch by dispatchTouchEvent; it is assigned in onCreate after the early night-mode
     * return, so a touch reaching an activity that took that return would find it unset.
     */
    lateinit var onGestureDetecto: GestureDetector

    val fpTag = "TAG_FP"

    /**
     * After a process restart the fragment manager restores the old Fp in super.onCreate, so it is
     * removed here first; otherwise changeFp would add a second one under the same tag.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppConfigUtils
        //移除页面
        supportFragmentManager.findFragmentByTag(fpTag)?.let {
            if (it is Fp) {
                supportFragmentManager.beginTransaction().run {
                    remove(it)
                    commit()
                }
            }
        }
        setContentView(R.layout.activity_main)
        val frame = findViewById<View>(R.id.frame) as FrameLayout
        // 应用夜间模式
        if (applyDayNightMode())
            return

        App.activityMg().mainActivity = this

        // 定义手势检测器
        onGestureDetecto = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            // Records on every touch-down whether the current page is "m:home", so a fling that
            // starts on the home page never toggles the bars.
            override fun onDown(e: MotionEvent): Boolean {
                val page = currentFp?.getCurrentPage()
                isHomePage = page?.PAGE_URL == "m:home"
                return super.onDown(e)
            }
            var isHomePage = false
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                return false
            }

            // Uses raw screen coordinates and ignores horizontal motion. Example: start rawY 800,
            // end rawY 700 gives dy 100, which is above 50 and positive, so an upward fling calls
            // onSlideUp; 730 to 760 gives dy -30 and does nothing. Returning false leaves the
            // gesture to the normal views.
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                e1 ?: return false
                if (AppConfigUtils.flingToggleBar) {
                    if (!isHomePage) {
                        val dy = e1.rawY - e2.rawY
                        if (abs(dy) > 50) {
                            if (dy > 0.0f) {
                                currentFp?.getContentFragment()?.onSlideUp(0)
                            } else {
                                currentFp?.getContentFragment()?.onSlideDown(0)
                            }
                        }
                    }
                }
                return false
            }
        })

        // The dialog shows on every launch while the "firstOpen" preference is true or missing; it
        // cannot be cancelled, so only the two buttons close it.
        val fs = SetupPreferences.getBoolean("firstOpen",true)
        if(fs){
            val builder = AlertDialog.Builder(this, R.style.Translucent_NoTitle)
            val view = View.inflate(this, R.layout.dialog_welcome, null)

            builder.setView(view).setCancelable(false)

            val ad = builder.create()
            ad.show()
            ad.window?.setBackgroundDrawableResource(R.color.touming)

            var htmlStr = ""
            htmlStr += "  在您使用"+App.getString2(R.string.app_name)+"前，请你务必了解本软件的 <a href=\"fuwu\">《服务协议》</a> 以及 <a href=\"yinsi\">《隐私条款》</a> 。<br/><br/>"
            htmlStr += "  点击同意并继续开始使用软件（同时表示您已阅读并同意以上条款）。"


            val tt = view.findViewById<TextView>(R.id.ttTips)

            val spanned = Html.fromHtml(htmlStr)
            val spannableStringBuilder = SpannableStringBuilder(spanned)

            val spans = spannableStringBuilder.getSpans(
                0, spanned.length,
                URLSpan::class.java
            )

            // Each URLSpan parsed from the HTML gets a PolicyLinkSpan over the same range with the
            // same flags, wrapping the original span; the URLSpan itself is not removed.
            for (urlSpan in spans) {
                val start = spannableStringBuilder.getSpanStart(urlSpan)
                val end = spannableStringBuilder.getSpanEnd(urlSpan)
                val flags = spannableStringBuilder.getSpanFlags(urlSpan)
                val clickSpan = PolicyLinkSpan(urlSpan,this)
                spannableStringBuilder.setSpan(clickSpan, start, end, flags)
            }

            tt.text = spannableStringBuilder

            // LinkMovementMethod is what makes the spans in the TextView respond to taps.
            view.findViewById<TextView>(R.id.ttTips).movementMethod = LinkMovementMethod.getInstance()
            //取消
            view.findViewById<View>(R.id.btnNo).setOnClickListener(DialogSelectClickListener(ad, this, 2))

            //确定
            view.findViewById<View>(R.id.btnYes).setOnClickListener(SwitchClickListener(ad, 3))
        }

        App.activityMg().theme = null
        // The WpDataItem saved by onSaveInstanceState; it is read here, before the callback,
        // because savedInstanceState is only captured by the lambda below.
        val obj = savedInstanceState?.getSerializable("page")
        // Window setup and the first Fp wait until App signals that views are ready, and then run
        // on the UI thread because the callback thread is not guaranteed.
        App.onViewInitFinished {
            runOnUiThread {
                AppData.initWindow(this)
                if (obj is WpDataItem) {
                    changeFp(createThemeFp(), obj)
                    savedInstanceState?.remove("page")
                } else {
                    resetFp()
                }
            }
        }
    }

    /**
     * A notification carrying 101 leads to the "m:download" page: if it is already showing,
     * onResume is called directly, otherwise it is loaded. Any other intent goes through
     * handleIntent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        //APP通知内容
        val notification = intent?.getIntExtra("notification", 0) ?: 0
        if(notification == 101) {
            val fp = this.currentFp?.getCurrentPage()
            if ((fp?.PAGE_URL ?: "") == "m:download") {
                this.onResume()
            } else {
                Mg.load("m:download")
            }
        } else {
            handleIntent(intent)
        }
    }

    /**
     * Before closing, the active download is stopped and its row set to state 5, and every other
     * row in state 1 or 6 is set to 5 as well, so no stored download stays in those states after
     * the activity ends.
     */
    override fun finish() {
        if (FloatPlayerUtils.isShowing()) {
            FloatPlayerUtils.exit()
        }
        //下载
        DownloadUtils.current?.m3u8Task?.stop()
        DownloadUtils.current?.task?.cancel()
        DownloadUtils.current?.let {
            val sql = LitePal.find(DownloadSql::class.java, it.taskId)
            sql.state = 5
            sql.save()
        }
        for (sql in LitePal.where("STATE=1 OR STATE = 6").find(DownloadSql::class.java)) {
            sql.state = 5
            sql.save()
        }
        DownloadUtils.current = null

        NetworkUtils.unregisterNetworkStatusChangedListener(DownloadUtils.networkListener)

        super.finish()
    }

    override fun onActionModeFinished(mode: ActionMode?) {
        super.onActionModeFinished(mode)
        mActionModeCallback = null
    }

    /**
     * One-shot hook: it runs for the next action mode that starts and is cleared in
     * onActivityModeFinished, so a caller must set it again for each mode.
     */
    var mActionModeCallback: ((mode: ActionMode)->Unit)?=null
    override fun onActionModeStarted(mode: ActionMode) {
        mActionModeCallback?.invoke(mode)
        super.onActionModeStarted(mode)
        mode.onWindowFocusChanged(true)
    }

    /**
     * Saves the Fp's window data under "page"; onCreate reads it back to rebuild the same windows.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable("page",currentFp?.getWinData())
        super.onSaveInstanceState(outState)
    }

    /**
     * Attaches fp under fpTag and installs its onLoaded hook. Given data, the hook restores those
     * windows. Without data, it handles the launch intent and, if that opened nothing and the
     * matching preference is on, restores the session stored in "curLoadData". If no window exists
     * after either path, the home page is opened, so a loaded Fp always has at least one window.
     */
    fun changeFp(fp: Fp,data: WpDataItem?) {
        this.currentFp = fp
        App.activityMg().theme = fp
        fp.onLoaded = {
            if(data!=null){
                fp.ininWinData(data)
            }else {
                handleIntent(intent)
                if(fp.getWindowCount() == NO_VALUE) {
                    if(SetupPreferences.getBoolean("ziDongDaKaiShangCiWeiZhegnChangGuanBiYeMian",false)){
                        // Recording is turned off while the saved session is replayed and turned
                        // back on afterwards, so the replay is not itself saved as a new record.
                        fp.getContentFragment()?.suppressRecord = true
                        var wp: WpDataItem?=null
                        try {
                            val data = SetupPreferences.getString("curLoadData","")
                            val json = GsonUtils.getGson()
                            wp = json.fromJson(data, WpDataItem::class.java)
                            // A stored item with an empty data list, or whose first entry is
                            // empty, is treated as no saved session; a JSON parse failure is only
                            // logged.
                            if(wp?.data?.size == 0) {
                                wp = null
                            }
                        }catch (e: Exception) {
                            e.printStackTrace()
                        }
                        if(wp!=null && wp.data.size > 0 && wp.data[0].isEmpty().not()) {
                            fp.ininWinData(wp)
                        }
                        fp.getContentFragment()?.suppressRecord = false
                    }
                }
            }

            if(fp.getWindowCount() == NO_VALUE) {
                PageUtils.getHomePage { mfp ->
                    fp.openPage(mfp, true, false)
                }
            }
        }

        supportFragmentManager.beginTransaction().run {
           add(R.id.frame, fp, fpTag)
           show(fp)
           commit()
        }
    }

    /**
     * Swaps in a new Fp built from the current theme, carrying over the old one's window data. The
     * old container's child views are cleared before the fragment is removed. With no Fp yet it
     * falls back to resetFp; plugins are restarted in both cases.
     */
    fun reloadFp() {
        val oldFp = currentFp
        if(oldFp != null) {
            val wp = oldFp.getWinData()
            (currentFp?.getContentFragment()?.getContainerView() as? ViewGroup)?.removeAllViews()
            supportFragmentManager.beginTransaction().run {
                remove(currentFp!!)
                commit()
            }
            changeFp(createThemeFp(),wp)
        } else {
            resetFp()
        }
        PluginUtils.restartPlugins()
    }

    /**
     * Maps the stored theme id to an Fp. -404 and -100 reset the id to -1 and tell the user; -1
     * and 0 use Mfp; any other id, say 7, builds a Tfp whose arguments carry id 7L. If building
     * the Tfp throws, Mfp is used.
     */
    fun createThemeFp(): Fp {
        val theme = AppConfigUtils.getThemeId()
        var fp:Fp
        when(theme) {
            -404, -100 ->{
                AppConfigUtils.setThemeId(-1)
                DiaUtils.showMessage("设定的主题不可用，已为你更改为内置主题 “新式单栏”。")
                fp = Mfp.newInstance()
            }
            -1, 0 -> fp = Mfp.newInstance()
            else -> {
                try {
                    fp = Tfp()
                    fp.setArguments(Bundle())
                    fp.requireArguments().putLong("id",theme.toLong())
                    return fp
                } catch (e: Exception) {
                    e.printStackTrace()
                    DiaUtils.showMessage("无效的自定义主题")
                }
                fp = Mfp.newInstance()
            }
        }
        return fp
    }

    /**
     * A light R.color.back gives dark status and navigation bar icons, a dark one gives light
     * icons; then a fresh Fp is attached with no window data.
     */
    fun resetFp() {
        App.activityMg().theme=null
        val head = ColorUtils.isLightColor(App.getColor(R.color.back))
        ImmersionBar.with(this).run {
            navigationBarDarkIcon(head,0.2f)
            statusBarDarkFont(head,0.2f)
            fitsSystemWindows(false)
            barParams.navigationBarColor = App.getColor(R.color.back)
            init()
        }
        changeFp(createThemeFp(),null)
    }

    /**
     * 处理Intent数据
     * 返回是否已打开链接
     */
    fun handleIntent(intent: Intent?): Boolean {
        // Only a data URI with scheme "m", "http" or "https" returns true. "file" and "content"
        // URIs go to loadFile and return false, as does a path with no extension; any other scheme
        // is ignored.
        if(intent == null) {
            return false
        }
        val uri = intent.data
        if (uri != null) {
            val scheme = uri.scheme
            uri.host
            val path = uri.path
            when (scheme) {
                "m", "http", "https" -> {
                }
                "file", "content" -> {
                    val ext = UrlUtils.getFileExt(path)?:return false
                    try {
                        loadFile(ext,intent.data!!)
                    }catch (e: FileNotFoundException) {
                        e.printStackTrace()
                        DiaUtils.showMessage(App.getString2(R.string.找不到文件))
                    }

                    return false
                }
                else -> {
                    return false
                }
            }
            val data=intent.data

            var isAry=data.toString()

            // When the only window is showing the home page, the link is passed to Mg.load on its
            // own; otherwise Mg.load gets the extra "" and true arguments.
            if(currentFp?.getWindowCount() == 1 && currentFp?.getCurrentPage()?.PAGE_URL == AppConfigUtils.pageHome){
                Mg.load(isAry)
                return true
            }
            Mg.load(isAry,"",true)

            return true
        } else if (Intent.ACTION_SEND == intent.action) { // 处理分享的Intent
            // Shared text that is a URL goes to Mg.load; other text, or the "query" extra when no
            // text was sent, goes to the search engine, with the last flag false only when the
            // single window is on the home page.
            if(intent.type?.startsWith("text/") == true) {
                // 获取分享的文本
                var sharedText = intent.extras?.getString(Intent.EXTRA_TEXT)

                if(UrlUtils.isUrl(sharedText)){
                    Mg.load(sharedText!!)
                } else {
                    sharedText=sharedText ?: intent.getStringExtra("query") ?: return false
                    var isAry=true
                    if(currentFp?.getWindowCount() == 1 && currentFp?.getCurrentPage()?.PAGE_URL == AppConfigUtils.pageHome){
                        isAry=false
                    }
                    Mg.loadSearchEngine(0,sharedText,isAry)
                }
            } else {
                // 处理非文本的分享内容
                try {
                    // A missing or non-Uri EXTRA_STREAM makes the cast throw, which ends in the
                    // "not supported" toast with the intent's type.
                    val uri = intent.extras?.get(Intent.EXTRA_STREAM) as Uri
                    val ext = UrlUtils.getFileExt(uri.path)?:""
                    loadFile(ext,uri)
                }catch (e:Exception){
                    App.toast("暂不支持 ${intent.type}")
                }
            }
            return false
        } else if (Intent.ACTION_WEB_SEARCH == intent.action) {
            Mg.loadSearchEngine(0,intent.getStringExtra("query")!!,!(currentFp?.getWindowCount() == 1 && currentFp?.getCurrentPage()?.PAGE_URL == AppConfigUtils.pageHome))
            return false
        } else if (intent.type?.startsWith("text/") == true) {
            // Text is taken from EXTRA_TEXT, then EXTRA_PROCESS_TEXT, then "query"; with none of
            // them the method returns false.
            val text = intent.extras?.getString(Intent.EXTRA_TEXT)?:
            intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT)?.toString() ?:
            intent.getStringExtra("query") ?: return false
            if(!UrlUtils.isUrl(text)){
                Mg.loadSearchEngine(0,text,  !(currentFp?.getWindowCount() == 1 && currentFp?.getCurrentPage()?.PAGE_URL == AppConfigUtils.pageHome))
                return false
            }
            Mg.load(text)
        } else {
            return false
        }
        return false
    }

    /**
     * 按扩展名或文件类型处理Uri文件
     */
    @Throws(FileNotFoundException::class)
    fun loadFile(ext: String,uri: Uri) {
        // Opening the descriptor first means a missing file throws FileNotFoundException before
        // any branch runs; handleIntent catches it and shows a message.
        val pfd: ParcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r")!!
        when(ext.lowercase(Locale.getDefault())) {
            "mbak","mzip" -> {
                var input = FileInputStream(pfd.fileDescriptor)
                var optFile = AppData.tmpPath + CodeUtils.hash(ext + System.nanoTime() + CodeUtils.random(5, 56555)) + "." + ext
                while (File(optFile).exists()) {
                    optFile = AppData.tmpPath + CodeUtils.hash(ext + System.nanoTime() + CodeUtils.random(5, 56555)) + "." + ext
                }
                val savedFile = if(FileIOUtils.writeFileFromIS(optFile,input)) optFile else null
                savedFile?.let { file ->
                    try {
                        DiaUtils.showConfirmDialog(App.getString2(R.string.备份恢复提示)){
                            if(it == 0)
                                BackupsFactory().importBackup(file)
                        }
                    }catch (e: Exception){
                        e.printStackTrace()
                        App.toast(App.getString2(R.string.安装失败))
                        AssetUtils.delete(file)
                    }
                }
                return
            }
            "mkz","mkzs" -> {
                var input = UriUtils.uri2File(uri)?:return
                // A "file" URI is copied into tmpPath first, so the delete after installing
                // removes the copy and not the user's file.
                if ("file" == uri.scheme) input = input.copyTo(File(AppData.tmpPath + CodeUtils.hash(ext + System.nanoTime()) + "." + ext), true)
                try {
                    if(ext == "mkz"){
                        try {
                            ExtendUtils.installMkzFile(input,true){ kz ->
                                ExtendUtils.applyExtensionState(kz)
                                input.delete()
                            }
                        }catch (e:Exception){
                            DiaUtils.showMessage(App.getString2(R.string.安装失败) + " " + e)
                        }
                    } else if (ext=="mkzs") {
                        ExtendUtils.installMkzs(input){
                            input.delete()
                        }
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                    App.toast(App.getString2(R.string.安装失败))
                    input.delete()
                }
                return
            }
            "mqz","mtxt" -> {
                var ins = FileReader(pfd.fileDescriptor)
                var bins = BufferedReader(ins)
                var scanner = Scanner(bins)
                // The "\A" delimiter matches only at the start of input, so next() returns the
                // whole file; an empty file yields "".
                var sourceCode = scanner.useDelimiter("\\A").let { if (it.hasNext()) it.next() else "" }

                ExtendUtils.install(sourceCode,null)
                return
            }
            "mht" -> {
                val uriString = uri.toString()
                Mg.load(uriString)
                return
            }
        }

        val cr = contentResolver
        val type = cr.getType(uri) ?: run {
            App.toast("无法使用该文件")
            return
        }
        // Types not claimed by an extension above are chosen by MIME type: audio and video get the
        // "m:video/" prefix, text and XML are passed to Mg.load unchanged, zip asks where to
        // unpack; anything else, or no type, ends in a toast.
        if(type.startsWith("video/") || type.startsWith("audio/")) {
            val uriString = "m:video/$uri"
            Mg.load(uriString)
            return
        } else if (type.startsWith("text/") || type.equals("application/xml", ignoreCase = true) || type.equals("application/xhtml+xml", ignoreCase = true)) {
            val uriString = uri.toString()
            Mg.load(uriString)
            return
        } else if (type.equals("application/zip", ignoreCase = true)) {
            var name: String?=null
            // The display name comes from the provider's "_display_name" column for content URIs;
            // otherwise, or when that is null, from the last path segment, e.g.
            // "/sdcard/a/pack.zip" gives "pack.zip".
            if ("content" == uri.scheme) {
                val cursor = cr.query(uri, null, null, null, null) ?: return
                try {
                    if (cursor.moveToFirst()) {
                        name = cursor.getString(cursor.getColumnIndex("_display_name"))
                    }
                } finally {
                    cursor.close()
                }
            }
            if (name == null) {
                name = uri.path!!
                val cut = name!!.lastIndexOf('/')
                if (cut != -1) {
                    name = name!!.substring(cut + 1)
                }
            }
            name?.let {
                // The default target folder is downloadPath plus textLeft(".") of the name, or the
                // whole name when textLeft returns null.
                val rnzName = it.textLeft(".")?:it
                val siteName = "解压到(目录)"
                DiaUtils.showInputDefault("解压文件",siteName,"压缩密码",
                    AppData.downloadPath + rnzName,"","解压","取消",{ tdir,pwd ->
                        Pw.runAsync {
                            // Runs inside Pw.runAsync; a directory that cannot be created is
                            // raised as an exception so it reaches the same failure message as an
                            // unzip error.
                            try {
                                val x = AssetUtils.createDir(tdir)
                                if(!x) throw Exception("目录不可用 $tdir")

                                AssetUtils.unzip(UriUtils.uri2File(uri),File(tdir),pwd.trim().toString())
                                DiaUtils.showMessage("解压到 $tdir 成功\n\n本软件暂不支持文件管理阅览，请打开手机系统文件管理器阅览。")
                            }catch (e:Exception){
                                e.printStackTrace()
                                DiaUtils.showMessage("解压失败 $e")
                            }
                        }
                    })
            }
            return
        }

        App.toast("无法使用该文件")
    }

    /**
     * First derives isNight from the current default mode: 2 is night, 1 is day, anything else
     * follows whether R.color.back is dark. Then applies the stored setting: 0 follows the system,
     * 1 forces night, 2 forces day. Returns true only when the forced mode differs from the
     * derived one; e.g. setting 1 with mode 1 gives isNight false, sets mode 2, flips isNight and
     * returns true.
     */
    fun applyDayNightMode(): Boolean {
        // 夜间模式取值：1 日间，2 夜间，-1 跟随系统
        with(AppData){
            isNight = when(AppCompatDelegate.getDefaultNightMode()){
                2 -> true
                1 -> false
                else ->{
                    !ColorUtils.isLightColor(App.getColor(R.color.back))
                }
            }
            when(AppConfigUtils.getNightMode()){
                0 -> {
                    AppCompatDelegate.setDefaultNightMode(-1)
                }
                1 -> {
                    AppCompatDelegate.setDefaultNightMode(2)
                    if(!isNight) {
                        isNight = true
                        return true
                    }
                }
                2 -> {
                    AppCompatDelegate.setDefaultNightMode(1)
                    if(isNight){
                        isNight = false
                        return true
                    }
                }
            }
        }

        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 11 carries a "result" string; one that is empty or only whitespace is ignored.
        if(requestCode == 11) {
            data ?: return
            val raw = data.getStringExtra("result")
            if (raw.isNullOrEmpty() || raw.replace(Regex("\\s"), "").replace(Regex(" "), "").length == 0) {
                return
            }

            // 判断回传的结果内容
            val result = data.getStringExtra("result") ?: ""
            if(!UrlUtils.isUrl(result)) {
                // 判断是否为IP地址
                var isIp = arrayOf("/", ":", "^", "\\*").none { result.contains(it) }
                if (isIp) {
                    isIp = Regex("^(\\w+://)?([0-9]{1,3}\\.){3}[0-9]{1,3}(:[0-9]{1,4})?(/.*)*$").matches(result)
                    if (isIp) {
                        var ip: String? = null
                        try {
                            val matcher = Pattern.compile("([0-9]{1,3}\\.){3}[0-9]{1,3}").matcher(result)
                            while (matcher.find()) {
                                if (matcher.groupCount() > 0) {
                                    ip = matcher.group()
                                    break
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        for (part in ip!!.split(Regex("[.]")).toTypedArray()) {
                            if (part.length > 1 && part.substring(0, 1) == "0" || part.toIntValue() > 255) {
                                isIp = false
                                break
                            }
                        }
                    }
                }
                if (!isIp) {
                    Mg.loadSearchEngine(0,data.getStringExtra("result")?:"null", false)
                    return
                }
            }
            Mg.load(UrlUtils.resolveUrl(result, null))
        } else {
            // Any other request code goes to the one-shot callback, which is cleared after it runs
            // once.
            activityResultCallback?.invoke(requestCode, resultCode, data)
            activityResultCallback = null
        }
    }

    var activityResultCallback: ((requestCode: Int, resultCode: Int,data: Intent?)->Unit)?=null

    override fun onStart() {
        App.setCurActivity(this)
        super.onStart()
    }

    /**
     * When both AppData states are 0 and an Fp exists, the window is set up again and the Fp is
     * rebuilt through reloadFp.
     */
    override fun onResume() {
        super.onResume()
        App.setCurActivity(this)

        if (currentFp != null) {
            if(AppData.activityState == 0 && AppData.pageState == 0) {
                AppData.initWindow(this)
                reloadFp()
            }
        }

    }

    /**
     * Any exception thrown while recreating is caught and discarded.
     */
    override fun recreate() {
        try {
            super.recreate()
        }catch (e:Exception){
        }
    }

    /**
     * Focus changes are passed on only when the current page is a WebPage.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val page= currentFp?.getCurrentPage()
        if(page is WebPage){
            page.onWindowFocusChanged(hasFocus)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * The detector sees every touch before normal dispatch, and its result is ignored, so it never
     * consumes an event.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        this.onGestureDetecto.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is handled in order: leave the player's full screen, close PageMg.current, let the
        // Fp handle it, then require a second press within 700 ms to exit. Example: press at 1000
        // ms with last press 0 shows the toast; press at 1500 ms finds 1700 not below 1500 and
        // exits. The Fp's exitApp is used when an Fp exists, finish otherwise.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(FloatPlayerUtils.player?.isFullScreen() == true) {
                FloatPlayerUtils.player?.stopFullScreen()
                return true
            }

            if(PageMg.current != null) {
                PageMg.close()
                return true
            }
            if(currentFp?.handleBack() == true){
                return true
            }
            if(lastBackPressTime + 700 < System.currentTimeMillis()) {
                App.toast(App.getString2(R.string.再次点击退出软件))
            } else {
                currentFp?.exitApp() ?: finish()
            }
            lastBackPressTime = System.currentTimeMillis()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Time of the last back press that reached the exit check, in milliseconds; 0 makes the first
     * press always show the toast.
     */
    var lastBackPressTime: Long = 0L

    companion object {
        /**
         * Window count meaning the Fp has no windows; changeFp compares against it to decide
         * whether to restore or open the home page.
         */
        const val NO_VALUE = 0
    }

}
