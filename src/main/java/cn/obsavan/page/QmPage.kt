/*
 * Hosts one extension page. createAsync reads the extension's main.eon, picks the home or search
 * view path, seeds page data from its constants and, when 读写外部文件 is declared, asks Pw before
 * calling create. create packs id, file path, task id and key into the arguments and hands the
 * page data to the memory cache under a fresh key. onCreateView reuses or starts a run task, opens
 * a scope for the file, restores page data from the cache or a saved sign, and picks an MK, E3
 * debug or e3v view by URL suffix. The lifecycle callbacks pass pause, resume and kill on to the
 * content view and the task.
 */
package cn.obsavan.page

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.E3DebugView
import cn.obsavan.apps.extend.e3.run.ERunManager
import cn.obsavan.apps.extend.script.app.EvalVisitor
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.ev.E3V
import cn.obsavan.apps.extend.widgets.EV
import cn.obsavan.apps.extend.e3.ev.EVPageDataItem
import cn.obsavan.apps.extend.mk.MKView
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.settings.FvStateBar
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.log
import cn.obsavan.utils.md5
import cn.obsavan.utils.pw.Pw
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.CacheMemoryStaticUtils
import com.tugoubutu.liulanqi.R

class QmPage : Page() {
    
    companion object {

        /**
         * 运行扩展
         * @param id 扩展id
         * @param keyword 搜索关键词，为空时打开主页
         * @param createCallback 创建完成回调
         */
        fun createAsync(
            id: Long,
            keyword: String?,
            createCallback: ((QmPage?) -> Unit)
        ) {
            // 处理小程序隐私权限

            val path = AppData.getExtendPath2(id)

            // Any failure below, such as an unreadable file or a missing section or view path,
            // ends in the catch, which shows a message and calls createCallback with null.
            try {
                //导入应用目录
                var data = FileIOUtils.readFile2String("${path}main.eon")
                // The 轻站 section is required. keyword only picks which view path is read from it:
                // null reads 主页, and any other value, even an empty one, reads 搜索页.
                val eon = EONObject(data).getEONObj("轻站")
                    ?: throw Exception("该扩展非小程序")

                //获取主页视图所在位置
                val target: String = eon.getStr(if (keyword == null) "主页" else "搜索页")
                    ?: throw Exception(if (keyword == null) "未定义主页视图" else "未定义搜索视图")

                val pageData = EVPageDataItem()
                // 常量 may be stored as EON text or as a nested object; anything else, including a
                // missing entry, gives an empty object, so the merge below is skipped.
                val con = when (val con = eon.get("常量")) {
                    is String -> EONObject(con)
                    is EONObject -> con
                    else -> EONObject()
                }
                if (con.getDatas().isNotEmpty()) {
                    // Constants are copied into the page data's own map, and an entry with the
                    // same key overwrites the existing one.
                    pageData.data.getDatas().putAll(con.getDatas());
                }

                //获取隐私权限
                var qx = false
                val ss = eon.getStr("隐私权限")
                // 隐私权限 is a newline-separated list; only a line that is exactly 读写外部文件 sets qx, so
                // surrounding spaces would prevent a match, and other lines are ignored.
                ss?.split("\n")?.forEach {
                    when (it) {
                        "读写外部文件" -> {
                            qx = true
                        }
                        else -> {

                        }
                    }
                }

                if (qx) {
                    // When the lambda receives true the page is created; otherwise the caller gets
                    // null and a message names the permission needed.
                    Pw({
                        if (it) {
                            createCallback.invoke(create(id, 0, target, pageData, keyword))
                        } else {
                            createCallback.invoke(null)
                            DiaUtils.showMessage("该扩展需要外部文件读写权限")
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                } else {
                    createCallback.invoke(create(id, 0, target, pageData, keyword))
                }

            } catch (e: Exception) {
                DiaUtils.showMessage(App.getString(R.string.运行扩展失败) + " " + id + " ： " + e.toString())
                e.printStackTrace()
                createCallback.invoke(null)
            }
        }

        /**
         * 创建页面实例
         */
        fun create(
            id: Long,
            taskId: Int,
            filePath: String,
            data: EVPageDataItem?,
            key: String?
        ): QmPage {
            val page = QmPage()
            page.upProgress(10)
            val args = Bundle()
            args.putLong("id", id)
            args.putString("filePath", filePath)
            // taskId is 0 when called from createAsync, so onCreateView starts a new task unless
            // ERunManager already holds a task under 0.
            args.putInt("taskId", taskId)
            data?.let {
                // Page data is not put into the Bundle. It is handed to the memory cache under a fresh key, and
                // only the key travels in the arguments.
                val key  = ("ddd" + System.nanoTime()).md5()
                CacheMemoryStaticUtils.put(key, it)
                args.putString("superdata_memory", key)
            }
            // KEY is stored only for a non-null key; onCreateView falls back to an empty string.
            key?.let {
                args.putString("KEY", key);
            }
            page.arguments = args
            return page
        }
    }

    var task: LocalScope? = null

    var contentView: EV? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        isLoad = false
        upProgress(30);

        // After recreation the saved state replaces the arguments entirely, and the put and remove
        // calls in this block change whichever Bundle was chosen.
        val args = savedInstanceState ?: requireArguments()

        args.apply {
            val taskId = getInt("taskId");

            // An existing task with this id is reused; otherwise a task is started for the
            // extension id, and a failure returns an error text view instead of the page.
            val task = if (ERunManager.tasks.containsKey(taskId)) {
                ERunManager.getTask(taskId)!!
            } else {
                try {
                    ERunManager.newTask(getLong("id"))
                } catch (e: Exception) {
                    val error = View.inflate(inflater.context, R.layout.f_error, null) as TextView
                    error.text = e.toString()
                    return error
                }
            }
            // The real task id is written back so a later recreation finds the same task.
            putInt("taskId", task.taskId)

            "createNewid".log(task.taskId)
            val errList = ArrayList<String>()
            val errorHandler = LoadErrorCollector(errList);

            // A missing filePath ends creation with an error view before any scope is made.
            val filePath = getString("filePath") ?: let {
                val error = View.inflate(inflater.context, R.layout.f_error, null) as TextView
                error.text = "打开文件失败"
                return error
            }

            // The scope reports load errors into errList through the collector; the error views
            // below list them.
            this@QmPage.task = task.createScope(filePath, errorHandler)

            this@QmPage.task!!.putVariable("KEY", getString("KEY") ?: "")

            PAGE_NAME = task.name

            // The URL drops the extension directory from the class path when it starts with it,
            // e.g. runtime r with class path <extendPath>pages/a.mk gives qm:r?file=pages/a.mk;
            // the URL suffix later picks the view type.
            var path = this@QmPage.task!!.getClassPath();
            val extendPath = AppData
            if (path.startsWith(extendPath.getExtendPath2(this@QmPage.task!!.getRunTime()))) {
                path = path.substring(extendPath.getExtendPath2(this@QmPage.task!!.getRunTime()).length)
            }
            PAGE_URL = ("qm:${this@QmPage.task!!.getRunTime()}?file=${path}")
            this@QmPage.task?.let {
                // A run name longer than 30 characters replaces the URL with qm:<name>/<filePath>,
                // which still ends in the file's suffix.
                it.getRunName()?.let {s ->
                    if (s.length > 30)
                        PAGE_URL = "qm:" + s + "/" + getString("filePath");
                }
            }

            var extendData: EVPageDataItem? = null

            // First creation: the data is taken from CacheMemoryStaticUtils, then its key is removed
            // from both the Bundle and that cache. A sign is computed in the background so later recreations can
            // restore the data.
            getString("superdata_memory")?.let {

                // The cache entry is read once and dropped right away, so the data survives only
                // in extendData and in the sign made below.
                extendData = CacheMemoryStaticUtils.get<Any>(it) as EVPageDataItem?

                remove("superdata_memory")

                CacheMemoryStaticUtils.remove(it)

                // The sign is made off the UI thread and stored on it, so a state save that runs
                // before then has no sign to carry over.
                App.runInBackground {
                    val sign = Mg.saveTmp(extendData.toString())
                    App.runOnUi {
                        putString("superDataSign", sign)
                    }
                }

            } ?: kotlin.run {

                // On recreation the data comes back only from a non-empty sign; any error while
                // resolving it leaves extendData null and the page opens without data.
                getString("superDataSign", "")?.let {
                    if (it.isNotEmpty()) {
                        // 确保这里不会报错
                        try {
                            val v = Mg.resolveTmpSign(it)
                            if (v.isNotEmpty()) {
                                extendData = EVPageDataItem(v)
                            }
                        } catch (e: Exception) {

                        }
                    }
                }

            }

            extendData?.let {
                // 标题 wins over title, and only a non-empty string renames the page and refreshes
                // its UI.
                var title = it.get("标题") ?: it.get("title");
                if (title != null && title is String && title.isNotEmpty()) {
                    PAGE_NAME = title
                    upUi();
                }
                this@QmPage.task!!.pageData = it;
            }

            try {
                // The suffix check ignores case: .mk builds an MKView kept as contentView, .e3 and
                // .jian an E3DebugView, and .e3v an evaluated layout; any other suffix falls
                // through to the 打开页面失败 view.
                if (PAGE_URL.endsWith(".mk", ignoreCase = true)) {
                    upProgress(30);
                    contentView = MKView(inflater.context, this@QmPage.task!!)
                    return contentView as View;
                } else if (PAGE_URL.endsWith(".e3", ignoreCase = true) || PAGE_URL.endsWith(".jian", ignoreCase = true)) {
                    // This view is not kept in contentView, so back handling and the pause, resume
                    // and kill calls on contentView skip it; onResume detects it through view.
                    return E3DebugView(inflater.context, this@QmPage.task!!)
                } else if (PAGE_URL.endsWith(".e3v", ignoreCase = true)) {

                    //试作e3v模块
                    val layout1 = RelativeLayout(inflater.context)
                    layout1.isClickable = true

                    // 顶部插空
                    val bar = FvStateBar(inflater.context)
                    bar.id = R.id.statebar;
                    bar.setBackgroundColor(App.getColor(R.color.back)); //设置默认背景
                    layout1.addView(bar)

                    // The e3v source is read as UTF-8 from the scope's class path and evaluated
                    // into a view.
                    val code = FileIOUtils.readFile2String(FileUtils.getFileByPath(this@QmPage.task!!.getClassPath()), "utf-8")

                    val e3v = EvalVisitor(this@QmPage.task!!, direct = false).loadViewFromString(code) as View
                    e3v.id = R.id.content

                    // Only an EV result is stored for lifecycle calls; the E3V cast below throws
                    // into the catch if the loaded view is not an E3V.
                    if (e3v is EV) {
                        contentView = e3v
                    }

                    layout1.addView(e3v)

                    // After addView into the RelativeLayout the view carries RelativeLayout
                    // params, so the cast holds and the content is placed under the status bar.
                    val params = e3v.layoutParams as RelativeLayout.LayoutParams
                    params.addRule(RelativeLayout.BELOW, R.id.statebar);

                    (e3v as E3V).upViewData(true)

                    return layout1
                }

            } catch (e: Exception) {
                // Collected script errors are joined one per line after the exception and class
                // path, so they show together with the failure.
                e.printStackTrace();
                upProgress(100)
                var errs = ""
                for (err in errList) {
                    errs += err + "\n";
                }
                val error = View.inflate(inflater.context, R.layout.f_error, null) as TextView
                error.text = "打开文件失败 " +  e.toString() + " \n" + this@QmPage.task!!.getClassPath() + " " + errs
                return error
            }

            // Reached only when the URL has none of the known suffixes.
            upProgress(100)
            var errs = ""
            for (err in errList) {
                errs += err + "\n";
            }
            val error = View.inflate(inflater.context, R.layout.f_error, null) as TextView
            error.text = "打开页面失败 ${this@QmPage.task!!.getClassPath()} \n ${errs}"
            return error
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()

        // If there is no scope, the return inside the next statement exits early, leaving
        // contentView, task and the flags unchanged.
        contentView?.onKill()

        //释放运行数据
        val task = ERunManager.getTask(this.task?.getRunId() ?: return)
        task?.onPageKill()
        contentView = null
        this.task = null
        isLoad = false;
        isPause = true;
    }

    override fun addBookmark() {
        (contentView as? MKView)?.apply {
            addBookmark();
        } ?: kotlin.run {
            App.toastRes(R.string.该页面不支持);
        }
    }

    override fun canGoBack(): Boolean {
        return false;
    }

    /**
     * Back is handled by the content view's onBack; with no content view, as with E3DebugView or
     * an error view, it returns false.
     */
    override fun goBack(): Boolean {
        contentView?.apply {
            return onBack();
        }
        return false
    }

    override fun onPause() {
        super.onPause()

        contentView?.onPause()

        // As in onDestroyView, a missing scope returns here; otherwise the task is reported paused
        // with arguments true and 0.
        val task = ERunManager.getTask(this.task?.getRunId() ?: return)
        task?.let { ERunManager.ETaskData.onPagePause(it, true, 0) }
    }

    override fun onResume() {
        super.onResume()

        contentView?.onResume()

        val task = ERunManager.getTask(this.task?.getRunId() ?: return)
        // The boolean tells the task whether the page is showing the debug view.
        task?.onPageResume(view is E3DebugView)
    }

    override fun onSaveInstanceState(outState: Bundle) {

        "onSaveInstanceState".log();

        // Only id, filePath, taskId and a non-empty superDataSign and KEY are carried over, read
        // from the arguments rather than from a restored Bundle; the page data itself is saved
        // only through the sign.
        outState.putLong("id", requireArguments().getLong("id"))
        outState.putString("filePath", requireArguments().getString("filePath"))
        outState.putInt("taskId", requireArguments().getInt("taskId"))

        var superDataSign = requireArguments().getString("superDataSign")
        if (superDataSign != null && superDataSign.isNotEmpty()) {
            outState.putString("superDataSign", requireArguments().getString("superDataSign"))
        }

        var key = requireArguments().getString("KEY")
        if (key != null && key.isNotEmpty()) {
            outState.putString("KEY", requireArguments().getString("KEY"))
        }

        // 保存你需要保存的内容
        outState.putLong("ddd", 4564564545)
        outState.putString("这是自己重新改的 QMPAGE", "嗯嗯嗯嗯嗯嗯嗯嗯")



        super.onSaveInstanceState(outState)
    }


    override fun onStart() {
        "onStart".log(isPause);
        // isLoad makes MK loading run once per created view; onCreateView and onDestroyView clear
        // it.
        if (!isLoad) {
            isLoad = true;

            if (contentView is MKView) {
                upProgress(50);
                // Load progress is copied to the page bar, and at 100 the view data is refreshed
                // on the UI thread.
                contentView?.onLoad {
                    upProgress(it);
                    if (it == 100) {
                        App.runOnUi {
                            contentView?.upViewData(true);
                        }
                    }
                }
            } else {
                upProgress(100);
            }
        }
        super.onStart()
    }
}
