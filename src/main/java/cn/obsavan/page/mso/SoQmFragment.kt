/*
 * Builds a page from a script file belonging to the extension given by the "id" argument, and
 * relays the fragment lifecycle to that page and to the extension's task data. onCreateView
 * resolves the file path, creates a scope from ERunManager's task data, then builds the view
 * according to the file suffix. Every failure returns an error TextView instead of throwing. The
 * built view is kept in pageView only when it is an EV, and onStart, onPause, onResume and
 * onDestroyView forward to it.
 */
package cn.obsavan.page.mso

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.run.ERunManager
import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.extend.script.app.EvalVisitor
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.extend.ev.E3V
import cn.obsavan.apps.extend.widgets.EV
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.utils.QvUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.tugoubutu.liulanqi.R
import java.io.File

class SoQmFragment: Fragment() {
    /**
     * Set in onCreateView once the path resolves, so onPause and onDestroyView skip the task
     * callbacks when view creation failed before that point.
     */
    private var taskData: ERunManager.ETaskData? = null

    /**
     * Receives load progress: 30 before an .mk view is built, 100 on failure, and whatever the
     * page's onLoad reports.
     */
    var progressListener: ((Int) -> Unit)? = null

    private var pageView: EV? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View? {
        if (bundle != null && view != null) return view

        // A missing "filePath" argument ends creation early with an error view; no scope or task
        // data is created.
        val filePath = (requireArguments().getString("filePath") ?: let {
            return View.inflate(inflater.context, R.layout.f_error, null).apply {
                (this as TextView).text = "打开文件失败"
            }
        })

        val extId = (requireArguments().getLong("id"))

        val keyword = requireArguments().getString("KEY") ?: ""

        val fileExists = try { File(filePath).exists() } catch (e: Exception) { false }

        // A path that does not exist as given is treated as relative to the extension's directory,
        // so "x.mk" becomes getExtendPath2(extId) followed directly by "x.mk".
        var path = if (fileExists) filePath else let {
            AppData.getExtendPath2(extId).toString() + filePath
        }

        val pathExists = try { File(path).exists() } catch (e: Exception) { false }

        if (!pathExists) {
            return View.inflate(inflater.context, R.layout.f_error, null).apply {
                (this as TextView).text = "找不到对应的轻站"
            }
        }

        val taskData = ERunManager.getTaskData(extId)

        this.taskData = taskData


        var scope: LocalScope

        // The ErrorListener passed here discards script errors, so only exceptions thrown out of
        // scope creation or view building reach the catch below.
        try {
            // 普通页面解析
            scope = taskData.createScope(
                path,
                ErrorListener()
            )

            // The suffix check ignores case, so ".MK" files also take this branch.
            if (path.endsWith(".mk", true)) {

                progressListener?.invoke(30)

                scope.putVariable("KEY", keyword)

                // If createView returns null, a TextView reading "404" is shown instead.
                return (QvUtils.createView(inflater.context, path, scope)
                    .apply {
                        if (this is EV) pageView = this
                        if (this is MKV) this.onInit(false)
                    } as View?) ?: View.inflate(inflater.context, R.layout.f_error, null)
                    .apply {
                        (this as TextView).text = "404"
                    }
            }

            // The .e3v source is read as UTF-8 and evaluated into a view that is positioned below
            // R.id.statebar. The cast of its layoutParams requires RelativeLayout params; any
            // other type throws and is handled by the catch.
            if (path.endsWith(".e3v", true)) {

                val code = FileIOUtils.readFile2String(FileUtils.getFileByPath(path), "utf-8")

                return (EvalVisitor(scope, false).loadViewFromString(code) as View)
                    .apply {
                        id = R.id.content
                        if (this is EV) pageView = this
                        (layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, R.id.statebar)
                    }
                    .apply { (this as E3V).upViewData(true) }
            }

            // Reached only when the suffix is neither .mk nor .e3v, so progress is completed and
            // an error naming the path is shown.
            progressListener?.invoke(100)

            val strError = "打开页面失败 $path"

            return View.inflate(inflater.context, R.layout.f_error, null)
                .apply {
                    (this as TextView).text = strError
                }
        } catch (e: Exception) {
            e.printStackTrace()
            progressListener?.invoke(100)

            val strError = "打开文件失败 $e \n$path"

            return View.inflate(inflater.context, R.layout.f_error, null)
                .apply {
                    (this as TextView).text = strError
                }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The page is killed before taskData.onPageKill, and started is reset so the next view's
        // first onStart calls onLoad again.
        pageView?.onKill()

        started = false

        taskData?.onPageKill()
    }

    override fun onPause() {
        super.onPause()

        pageView?.onPause()

        // Pauses the task through the static onPagePause helper, passing the fixed arguments true
        // and 0.
        taskData?.let { ERunManager.ETaskData.onPagePause(it, true, 0) }
    }

    override fun onResume() {
        super.onResume()

        pageView?.onResume()
    }

    private var started = false
    override fun onStart() {
        // The started flag is cleared when the view is destroyed, so onLoad runs on the first start
        // of each view and later starts do not reload.
        if (! started) {
            started = true
            pageView?.onLoad {
                progressListener?.invoke(it)
            }
        }

        super.onStart()
    }
    class ErrorListener: EvalVisitor.ErrorHandler() {
        override fun onError(e: E3Exception) {
            // script errors are ignored here
        }
    }
}
