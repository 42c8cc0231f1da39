package cn.obsavan.apps

import a9.c_2
import a9.g_2
import a9.h_2
import a9.k_2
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
import androidx.multidex.MultiDexApplication
import cn.wellalix.frame.vue.videoplayer.CallbackAdapter
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.item.ImageRequest
import cn.obsavan.apps.luyou.net.NetCallback
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.theme.app.Fp
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.DownloadConnection
import com.blankj.utilcode.util.d_2
import com.tugoubutu.liulanqi.R
import g.e_2
import java.lang.ref.WeakReference
import java.util.ConcurrentModificationException
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import okhttp3.Response
import org.litepal.LitePal

class App : MultiDexApplication() {
    companion object {

        private var logCount = 0
        /**
         * Reading this before onCreate assigns it throws IllegalStateException.
         */
        var instance: App by Delegates.notNull()
            private set

        fun getTheme() = instance.fp

        fun getCurrentActivity(): e_2? = instance.currentActivity

        fun setCurrentActivity(c: e_2) {
            val frame = instance
            frame.currentActivity = c
        }

        @JvmStatic
        fun handleUncaughtException(app: App, thread: Thread, e: Throwable) {
            // These exceptions are only logged, on the main thread, and the thread's failure goes
            // no further.
            if (e is E3Exception || e is ArrayIndexOutOfBoundsException) {
                Handler(Looper.getMainLooper()).post {
                    Log.e(thread.name, e.message, e)
                }
            } else if (e is IllegalArgumentException || e is NullPointerException ) {
                try {
                    DiaUtils.instance.getConfirm(
                        "出错啦！如果多次出错，希望能将数据反馈给我们，以便及时修复 \n\n" + thread + "\n\n" + Log.getStackTraceString(e),
                        "反馈", "取消"
                    ) {
                        // Index 0 is the first button, "反馈". "取消" does nothing.
                        if(it == 0) {
                            DiaUtils.instance.getInputSimple(
                                "提交反馈",
                                "报错原因，请简单描述导致出现该错误的操作，以便定位错误原因。"
                            ) { w ->
                                val s = Log.getStackTraceString(e).let {
                                    // Only the first 3000 characters of the stack trace are sent.
                                    // A 5000-character trace is cut to 3000.
                                    if(it.length > 3000) {
                                        it.substring(0, 3000)
                                    }else it
                                }
                                val request = ImageRequest()
                                request.setUrl("https://feedback.example/api/fankui.php")
                                request.postData = hashMapOf (
                                    "version" to d_2.b().toString(),
                                    "app" to app.getString(R.string.app_model),
                                    "sign" to AppData.generateUserId(),
                                    "model" to Build.MODEL,
                                    "msg" to w,
                                    "content" to s
                                )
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
                    ex.printStackTrace()
                }
                e.printStackTrace()
            }else if (e is NumberFormatException || e is ConcurrentModificationException) {
                // 忽略此类异常
            } else {
                // Any type not listed above is rethrown to the caller.
                throw e
            }
        }

        fun echoResId(id: Int) {
            echo(getContext().getString(id))
        }

        fun echo(text: String?) {
            // Null, empty or whitespace-only text shows nothing.
            if(text.isNullOrEmpty() || text.replace(Regex("\\s"), "").replace(" ", "").isEmpty())return
            runOnActivity {
                // The previous toast is cancelled first, so only the latest message stays visible.
                if(a3.a_2.l != null) {
                    a3.a_2.l!!.cancel()
                    a3.a_2.l = null
                }
                a3.a_2.l = Toast.makeText(a3.a_2.m.get() as Context?, text, Toast.LENGTH_SHORT)
                a3.a_2.l!!.show()
            }
        }

        @JvmStatic
        fun getContext(): Context {
            // This throws if called before attachBaseContext has run.
            return instance.baseContext!!
        }

        fun getString2(id: Int): String = getContext().getString(id)

        fun getDimensionPx(id: Int): Int = getContext().resources.getDimension(id).toInt()

        fun getColor(id: Int): Int {
            // Prefers the current activity's themed context and falls back to the base context
            // when there is none.
            var c: Context? = getCurrentActivity()
            if(c == null) {
                c = getContext()
            }
            return c.getColor(id)
        }

        fun runOnActivity(l: (e_2) -> Unit) {
            val f = getCurrentActivity()
            // With no current activity, or a destroyed one, the block is silently dropped.
            if(f == null || f.isDestroyed)return
            // On the main thread the block runs at once instead of being queued.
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
            if(DimenUtils.isMainThread()) {
                l()
                return
            }
            // Off the main thread, this needs a live activity; otherwise l never runs.
            runOnActivity { l() }
        }

        fun runWithTheme(l: (Fp) -> Unit) {
            runOnActivity {
                val f = getTheme() ?: return@runOnActivity
                l(f)
            }
        }


        fun runPostDelayed(time: Long, l: (Activity) -> Unit) {
            runOnActivity {
                // This Handler is created on the UI thread, so the delay runs on the main looper.
                // The activity passed to l is the one current when the delay was scheduled.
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
            // Each call replaces the callback on nEasyThread2's a(). logCount goes up on c and
            // down on a and b.
            instance.nEasyThread2.a().b = object : c_2 {
                override fun c(message: String?) {
                    logCount++
                }

                override fun a(message: String?) {
                    logCount--
                }

                override fun b(message: String?, e: Throwable?) {
                    e?.printStackTrace()
                    logCount--
                }
            }
            instance.nEasyThread2.execute(l)
        }

        fun runOnListThread(l: () -> Unit) {
            instance.nEasyThreadList.execute(l)
        }

        fun runWithTimeout(timeout: Long, l: () -> Unit) {
            CoroutineScope(Dispatchers.Default).launch {
                withTimeout(timeout) {
                    l()
                }
            }
        }

        fun logArgs(vararg e: Any?) {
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

    }

    var currentActivity: e_2? = null

    var fp: Fp? = null

    lateinit var nEasyThread: g_2

    lateinit var nEasyThread2: g_2

    lateinit var nEasyThreadList: g_2

    // WebView 内核通过 BuildInfo.getAll 读取包名时返回配置的包名
    override fun getPackageName(): String {
        // Walks the current call stack so the configured WebView package name is returned only
        // when this call comes from BuildInfo.getAll. The loop stops at the first BuildInfo frame,
        // so any other BuildInfo method gets the real package name.
        val tmpStackTrace = Thread.currentThread().stackTrace
        for (element in tmpStackTrace) {
            if ("org.chromium.base.BuildInfo".equals(element.className, ignoreCase = true)) {
                if ("getAll".equals(element.methodName, ignoreCase = true))
                    return AppConfigUtils.instance.getWebViewPackageName()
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
        LitePal.initialize(baseContext)
        instance = this

        // The clamped arguments evaluate to 1 and 5 here and in the next pool. The third pool gets
        // 50 and 5.
        nEasyThread = g_2(2, Math.max(1, Math.max(1, 0)), Math.min(10, Math.max(1, 5)), "SINGLE", null, if(k_2.a) a9.a_2.d else h_2.c, null, null)

        nEasyThreadList = g_2(2, Math.max(1, Math.max(1, 0)), Math.min(10, Math.max(1, 5)), "SINGLE", null, if(k_2.a) a9.a_2.d else h_2.c, null, null)

        nEasyThread2 = g_2(1, Math.max(1, Math.max(1, 50)), Math.min(10, Math.max(1, 5)), "FIXED", null, if(k_2.a) a9.a_2.d else h_2.c, null, null)

        // echo builds its toasts from this reference, so it must be set before any echo call.
        a3.a_2.m = WeakReference(this)

        val vmBuilder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(vmBuilder.build())
        vmBuilder.detectFileUriExposure()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = Application.getProcessName()
            val packageName = packageName
            // From Android P on, WebView cannot share its data directory between processes. Any
            // process whose name differs from the package name gets its own suffix. This call
            // comes from onCreate, not BuildInfo.getAll, so packageName is the real one.
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(packageName)
            }
        }

        val builder = g8.e_2.a_2(this)
        builder.d = DownloadConnection.Factory()
        val okDownload = builder.a()
        // The global instance may be set only once, and a second set throws. The check is repeated
        // inside the lock so two concurrent callers cannot both pass.
        if (g8.e_2.j != null) {
            throw IllegalArgumentException("OkDownload must be null.")
        }
        synchronized(g8.e_2::class.java) {
            if (g8.e_2.j != null) {
                throw IllegalArgumentException("OkDownload must be null.")
            }
            g8.e_2.j = okDownload
        }

        // 设置异常捕获类
        val r = CallbackAdapter(this, 1)
        synchronized(e9.c_2::class.java) {
            // The flag makes the handler install happen only once per process, even if onCreate
            // runs again.
            if (!e9.c_2.b) {
                e9.c_2.b = true
                e9.c_2.a = r
                Handler(Looper.getMainLooper()).post(e9.a_2())
                Thread.getDefaultUncaughtExceptionHandler()
                Thread.setDefaultUncaughtExceptionHandler(e9.b_2())
            }
        }
    }
}
