/*
 * Serves as the process-wide Application: onCreate stores the singleton, builds three EasyThread
 * pools, sets the WebView data directory suffix, OkDownload's singleton and a Cockroach crash
 * handler. The current ActivityContext and theme frame are kept on the instance, and many
 * companion helpers reach them through instance. UI helpers look up the current activity, silently
 * drop the work when it is missing or destroyed, and otherwise run it on the UI thread. Work
 * helpers hand blocks to one of the pools or to a coroutine bounded by a timeout. Many companion
 * members only forward to these helpers under other names, so changing a helper changes every
 * forwarder.
 */
package cn.obsavan.apps

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.util.Log
import android.webkit.WebView
import android.widget.Toast
import cn.obsavan.ativitity.ActivityContext
import androidx.multidex.MultiDexApplication
import cn.obsavan.apps.conf.AppConfigImpl
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.luyou.net.NetCallback
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.theme.app.Fp
import cn.obsavan.theme.app.Page
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.DownloadConnection
import com.blankj.utilcode.util.AppUtils
import com.liulishuo.okdownload.OkDownload
import com.lzh.easythread.Callback
import com.lzh.easythread.EasyThread
import com.wanjian.cockroach.Cockroach
import com.tugoubutu.liulanqi.R
import java.util.ConcurrentModificationException
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeout
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response
import org.litepal.LitePal

open class App : MultiDexApplication() {
    companion object {

        /**
         * Counts the fixed-pool tasks running now: raised in onStart and lowered in onCompleted or
         * onError.
         */
        private var logCount = 0
        /**
         * Delegates.notNull throws IllegalStateException if read before onCreate assigns it, so
         * companion helpers must not run earlier.
         */
        var instance: App by Delegates.notNull()
            private set

        /**
         * Reads ActivityMg.theme, which is backed by instance.fp.
         */
        val theme: Fp? get() = activityMg().theme

        fun getCurrentActivity(): ActivityContext? = instance.currentActivity

        fun setCurrentActivity(c: ActivityContext) {
            val frame = instance
            frame.currentActivity = c
        }

        @JvmStatic
        fun handleUncaughtException(app: App, thread: Thread, e: Throwable) {
            // The first two branches compare against exception types in order, and the first match
            // decides the handling.
            if (e is E3Exception || e is ArrayIndexOutOfBoundsException) {
                // Logging is posted to the main looper rather than done on the failing thread.
                Handler(Looper.getMainLooper()).post {
                    Log.e(thread.name, e.message, e)
                }
            } else if (e is IllegalArgumentException || e is NullPointerException ) {
                try {
                    DiaUtils.showConfirm(
                        "出错啦！如果多次出错，希望能将数据反馈给我们，以便及时修复 \n\n" + thread + "\n\n" + Log.getStackTraceString(e),
                        "反馈", "取消"
                    ) {
                        // Only a result of 0 opens the feedback input; any other result closes the
                        // dialog without sending anything.
                        if(it == 0) {
                            DiaUtils.showInputSimple(
                                "提交反馈",
                                "报错原因，请简单描述导致出现该错误的操作，以便定位错误原因。"
                            ) { w ->
                                val s = Log.getStackTraceString(e).let {
                                    // Caps the stack trace sent as "content" at 3000 characters; a
                                    // 4500-character trace is cut to its first 3000.
                                    if(it.length > 3000) {
                                        it.substring(0, 3000)
                                    }else it
                                }
                                val form = FormBody.Builder()
                                hashMapOf (
                                    "version" to AppUtils.getAppVersionCode().toString(),
                                    "app" to app.getString(R.string.app_model),
                                    "sign" to AppData.generateUserId(),
                                    "model" to Build.MODEL,
                                    "msg" to w,
                                    "content" to s
                                ).forEach { (k, v) -> form.add(k, v) }
                                val request = Request.Builder().url("https://feedback.example/api/fankui.php").post(form.build()).build()
                                // Either outcome shows a thank-you toast; only the wording differs
                                // between success and failure.
                                NetUtils.instance.send(request, object : NetCallback {
                                    override fun onSuccess(code: String, size: Long, u: Response?) {
                                        echo("提交成功，谢谢参与")
                                    }

                                    override fun onFailure(errmsg: String) {
                                        echo("谢谢参与")
                                    }
                                })
                            }
                        }
                    }
                } catch (ex: Throwable) {
                    // A failure while building the dialog is only printed, so the handler itself
                    // does not throw in this branch.
                    ex.printStackTrace()
                }
                e.printStackTrace()
            }else if (e is NumberFormatException || e is ConcurrentModificationException) {
                // 忽略此类异常
            } else {
                // Any exception type not matched above is rethrown to the caller of the handler.
                throw e
            }
        }

        fun echoResId(id: Int) {
            echo(getContext().getString(id))
        }

        fun echo(text: String?) {
            // Empty or whitespace-only text shows nothing: "  \n" becomes "" after whitespace is
            // stripped and the method returns.
            if(text.isNullOrEmpty() || text.replace(Regex("\\s"), "").replace(" ", "").isEmpty())return
            runOnActivity {
                // Cancelling the previous toast keeps at most one toast from echo on screen, so
                // quick successive calls replace one another.
                if(lastToast != null) {
                    lastToast!!.cancel()
                    lastToast = null
                }
                lastToast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT)
                lastToast!!.show()
            }
        }

        @JvmStatic
        fun getContext(): Context {
            // Returns the context attached in attachBaseContext; the !! throws if none is attached
            // yet.
            return instance.baseContext!!
        }

        fun getString2(id: Int): String = getContext().getString(id)

        fun getDimensionPx(id: Int): Int = getContext().resources.getDimension(id).toInt()

        fun getColor(id: Int): Int {
            // The current activity is preferred so the colour is resolved with that activity's
            // theme; the application context is the fallback.
            var c: Context? = getCurrentActivity()
            if(c == null) {
                c = getContext()
            }
            return c.getColor(id)
        }

        fun runOnActivity(l: (ActivityContext) -> Unit) {
            val f = getCurrentActivity()
            // With no current activity, or a destroyed one, the block is dropped without notice.
            if(f == null || f.isDestroyed)return
            // On the main thread the block runs at once, in the caller's stack; from other threads
            // it is queued with runOnUiThread.
            if(DimenUtils.isMainThread()) {
                l(f)
                return
            }
            f.runOnUiThread {
                l(f)
            }
        }

        fun runOnMainActivity(l: (MainActivity) -> Unit) {
            val f = getCurrentActivity()
            // Same as runOnActivity, but the block is also dropped when the current activity is
            // not a MainActivity.
            if(f == null || f !is MainActivity || f.isDestroyed)return
            if(DimenUtils.isMainThread()) {
                l(f)
                return
            }
            f.runOnUiThread {
                l(f)
            }
        }

        fun runWhenReady(l: () -> Unit) {
            // On the main thread this runs even with no current activity; from other threads it
            // needs a live activity, or the block is dropped.
            if(DimenUtils.isMainThread()) {
                l()
                return
            }
            runOnActivity { l() }
        }

        fun runWithTheme(l: (Fp) -> Unit) {
            runOnActivity {
                // A missing theme frame drops the block as well.
                val f = theme ?: return@runOnActivity
                l(f)
            }
        }


        fun runPostDelayed(time: Long, l: (Activity) -> Unit) {
            runOnActivity {
                // The no-argument Handler binds to the looper of the thread that creates it, which
                // here is the UI thread; the block gets the activity captured when the delay was
                // scheduled.
                Handler().postDelayed({
                    l(it)
                }, time)
            }
        }

        fun runOnWorkThread(l: () -> Unit) {
            // 提交任务到线程池
            instance.nEasyThread.execute {
                l()
            }
        }

        fun runOnFixedThread(l: () -> Unit) {
            // Each call installs a new callback on the shared fixed pool before submitting, and
            // that callback keeps logCount.
            instance.nEasyThread2.setCallback(object : Callback {
                override fun onStart(threadName: String?) {
                    logCount++
                }

                override fun onCompleted(threadName: String?) {
                    logCount--
                }

                override fun onError(threadName: String?, e: Throwable?) {
                    e?.printStackTrace()
                    logCount--
                }
            })
            instance.nEasyThread2.execute(l)
        }

        fun runOnListThread(l: () -> Unit) {
            // A second single-thread pool, so list work does not wait behind runOnWorkThread
            // tasks.
            instance.nEasyThreadList.execute(l)
        }

        fun runWithTimeout(timeout: Long, l: () -> Unit) {
            // A new scope is made per call and nothing is returned, so the caller is not told
            // whether the block finished or timed out.
            CoroutineScope(Dispatchers.Default).launch {
                // runInterruptible interrupts the blocking block's thread when the time is up.
                withTimeout(timeout) {
                    runInterruptible { l() }
                }
            }
        }

        fun logArgs(vararg e: Any?) {
            // Non-null arguments are joined with leading commas, array elements one by one: ("a",
            // arrayOf(1, 2)) gives ",a,1,2".
            var text = ""
            e.forEach {
                if(it == null)return@forEach
                if(it is Array<*>) {
                    for(i in it.indices) {
                        text = text + ',' + it[i].toString()
                    }
                } else {
                    text = text + ',' + it.toString()
                }
            }

        }


        // The names below are other names the callers use for the members above.
        @JvmField val companion = this
        /**
         * The toast echo last showed; it is read and written only inside runOnActivity, so on the
         * UI thread.
         */
        private var lastToast: Toast? = null

        /**
         * Returns the companion object itself, not the App instance.
         */
        val app get() = this
        /**
         * The JvmName keeps this getter's JVM name from clashing with the getContext() function;
         * activity and currentActivity below do the same against getActivity() and
         * getCurrentActivity().
         */
        val context: Context @JvmName("contextValue") get() = getContext()
        val appContext: Context @JvmName("appContextValue") get() = getContext()
        @JvmStatic fun getAppContext() = getContext()
        fun ctx() = getContext()

        fun getString(id: Int) = getString2(id)
        fun text(id: Int) = getString2(id)
        fun string(id: Int) = getString2(id)
        fun string2(id: Int) = getString2(id)
        fun str(id: Int) = getString2(id)
        fun getStr(id: Int) = getString2(id)
        fun resString(id: Int) = getString2(id)
        fun getResString(id: Int) = getString2(id)
        fun getNsString(id: Int) = getString2(id)
        fun get(id: Int) = getString2(id)

        fun color(id: Int) = getColor(id)
        fun getColor2(id: Int) = getColor(id)
        fun getResColor(id: Int) = getColor(id)

        fun toast(text: String?) = echo(text)
        fun toast(id: Int) = echoResId(id)
        fun showToast(text: String?) = echo(text)
        fun showToast(id: Int) = echoResId(id)
        fun showMessage(text: String?) = echo(text)
        fun showError(text: String?) = echo(text)
        fun toastRes(id: Int) = echoResId(id)
        fun echoRes(id: Int) = echoResId(id)
        fun showToastRes(id: Int) = echoResId(id)
        fun toast_shot(id: Int) = echoResId(id)

        fun log(vararg e: Any?) = logArgs(*e)
        fun logValue(vararg e: Any?) = logArgs(*e)
        fun logError(vararg e: Any?) = logArgs(*e)
        fun logCode(vararg e: Any?) = logArgs(*e)

        val activity: ActivityContext? @JvmName("activityValue") get() = getCurrentActivity()
        val currentActivity: ActivityContext? @JvmName("currentActivityValue") get() = getCurrentActivity()
        val callback: ActivityContext? get() = getCurrentActivity()
        fun activity() = getCurrentActivity()
        fun getActivity() = getCurrentActivity()
        fun currentActivity() = getCurrentActivity()
        fun currentActivityContext() = getCurrentActivity()
        fun setCurActivity(c: ActivityContext) = setCurrentActivity(c)
        fun activityMg() = ActivityMg

        fun activity(l: (ActivityContext) -> Unit) = runOnActivity(l)
        fun withActivity(l: (ActivityContext) -> Unit) = runOnActivity(l)
        fun runWithActivity(l: (ActivityContext) -> Unit) = runOnActivity(l)
        fun runWithCtx(l: (ActivityContext) -> Unit) = runOnActivity(l)
        fun runWithContext(l: (ActivityContext) -> Unit) = runOnActivity(l)
        fun runInActivity(l: (ActivityContext) -> Unit) = runOnActivity(l)
        fun postActivity(l: (ActivityContext) -> Unit) = runOnActivity(l)
        fun withFrame(l: (ActivityContext) -> Unit) = runOnActivity(l)
        fun dispatch(l: (ActivityContext) -> Unit) = runOnActivity(l)

        fun theme(l: (Fp) -> Unit) = runWithTheme(l)
        fun withFp(l: (Fp) -> Unit) = runWithTheme(l)
        fun runWithFp(l: (Fp) -> Unit) = runWithTheme(l)
        fun page(l: (Fp) -> Unit) = runWithTheme(l)
        fun withMainHost(l: (Fp) -> Unit) = runWithTheme(l)

        fun runOnUi(l: () -> Unit) = runWhenReady(l)
        fun runOnUiThread(l: () -> Unit) = runWhenReady(l)
        fun runUi(l: () -> Unit) = runWhenReady(l)
        fun ui(l: () -> Unit) = runWhenReady(l)
        fun runInUi(l: () -> Unit) = runWhenReady(l)
        fun runOnMain(l: () -> Unit) = runWhenReady(l)
        fun runOnMainThread(l: () -> Unit) = runWhenReady(l)
        fun whenReady(l: () -> Unit) = runWhenReady(l)
        fun runWith(l: () -> Unit) = runWhenReady(l)

        /** Queues l on the main thread, so it runs after the current work there has finished. */
        fun post(l: () -> Unit) {
            Handler(Looper.getMainLooper()).post(l)
        }
        fun runLater(l: () -> Unit) = post(l)

        fun runInBackground(l: () -> Unit) = runOnWorkThread(l)
        fun runAsync(l: () -> Unit) = runOnWorkThread(l)
        fun runThread(l: () -> Unit) = runOnWorkThread(l)
        fun runOnThread(l: () -> Unit) = runOnWorkThread(l)
        fun runTask(l: () -> Unit) = runOnWorkThread(l)
        fun runBackground(l: () -> Unit) = runOnWorkThread(l)
        fun execute(l: () -> Unit) = runOnWorkThread(l)
        fun postTask(l: () -> Unit) = runOnWorkThread(l)

        /** A preferences file that could not be read or written has the key's entry dropped. */
        fun reportPrefError(name: String, mode: Int, key: String) {
            // apply writes the change to disk asynchronously, so the removal may not be persisted
            // yet when this returns.
            getContext().getSharedPreferences(name, mode).edit().remove(key).apply()
        }

        val appEvents = AppEvents

        /** An app-wide event: its sign goes to every open page (Page.sendSign). */
        fun postEvent(sign: String) = AppEvents.forEachPage { it.sendSign(sign) }

        /**
         * Runs l once the web view core is ready: at once for the system WebView, after QbSdk's
         * setup when the X5 core (webviewCore 1) is chosen.
         */
        fun onViewInitFinished(l: () -> Unit) {
            val a = ActivityMg.mainActivity
            // Without a main activity the block runs at once, even when webviewCore is 1.
            if (AppConfigImpl.webviewCore == 1 && a != null) {
                AppData.enableX5WebView(a) { l() }
            } else {
                l()
            }
        }
    }

    /** The main activity and its theme frame, set by MainActivity. */
    object ActivityMg {
        /**
         * Stays null until MainActivity sets it; callers such as onViewInitFinished check for
         * null.
         */
        var mainActivity: MainActivity? = null

        var theme: Fp?
            get() = instance.fp
            set(value) {
                instance.fp = value
            }
    }

    object AppEvents {
        /** Every page of every window of the current theme. */
        fun forEachPage(l: (Page) -> Unit) = runWithTheme { fp ->
            fp.getContentFragment()?.fragments?.forEach { wp -> wp.adapter.pages.toList().forEach(l) }
        }
    }

    /**
     * Set through setCurrentActivity; read by every runOn* helper.
     */
    var currentActivity: ActivityContext? = null

    var fp: Fp? = null

    lateinit var nEasyThread: EasyThread

    lateinit var nEasyThread2: EasyThread

    lateinit var nEasyThreadList: EasyThread

    // WebView 内核通过 BuildInfo.getAll 读取包名时返回配置的包名
    override fun getPackageName(): String {
        // The whole stack is captured on every call, so each package name lookup costs a stack
        // walk.
        val tmpStackTrace = Thread.currentThread().stackTrace
        for (element in tmpStackTrace) {
            // The search stops at the first BuildInfo frame: only getAll gets the configured name,
            // and any other BuildInfo method gets the real one.
            if ("org.chromium.base.BuildInfo".equals(element.className, ignoreCase = true)) {
                if ("getAll".equals(element.methodName, ignoreCase = true))
                    return AppConfigImpl.disguisePackageName
                break
            }
        }
        return super.getPackageName()
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        // LitePal is initialised before instance is set and before any pool exists.
        LitePal.initialize(baseContext)
        // Assigned before the pools and the crash handler, since the companion helpers they serve
        // read instance.
        instance = this

        // Two single-thread pools and one fixed pool of 50 threads, all at priority 5.
        nEasyThread = EasyThread.Builder.createSingle().setName("SINGLE").setPriority(5).build()

        // The pools are lateinit, so any run* helper called before these assignments throws
        // UninitializedPropertyAccessException.
        nEasyThreadList = EasyThread.Builder.createSingle().setName("SINGLE").setPriority(5).build()

        nEasyThread2 = EasyThread.Builder.createFixed(50).setName("FIXED").setPriority(5).build()

        val vmBuilder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(vmBuilder.build())
        vmBuilder.detectFileUriExposure()
        // Application.getProcessName exists from API 28, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = Application.getProcessName()
            val packageName = packageName
            // In any process other than the main one, the WebView data directory gets the process
            // name as its suffix; Android requires this to happen before that process creates a
            // WebView.
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }

        // The global instance may be set only once, and a second set throws.
        OkDownload.setSingletonInstance(OkDownload.Builder(this).connectionFactory(DownloadConnection.Factory()).build())

        // 设置异常捕获类
        Cockroach.install { thread, e -> handleUncaughtException(this, thread, e) }
    }
}
