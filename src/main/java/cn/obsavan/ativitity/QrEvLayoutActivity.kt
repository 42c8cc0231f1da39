/*
 * Hosts a layout editor view for one task. It reads the task id and file path from the launching
 * intent, builds the view, and creates a script scope from the task found by that id. The layout
 * code is loaded in onStart once that scope exists. On finish, the edited layout is stored through
 * Mg, and its returned sign is handed back with result code 12. Lifecycle callbacks forward pause
 * and kill events to the task, but only when the task lookup succeeded.
 */
package cn.obsavan.ativitity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.extend.e3.run.ERunManager
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.extend.kr.KR
import cn.obsavan.apps.extend.evlayout.EvLayoutView
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.DiaUtils
import com.blankj.utilcode.util.ColorUtils
import com.tugoubutu.liulanqi.R
import cn.obsavan.ativitity.ActivityContext
import com.gyf.immersionbar.ImmersionBar

class QrEvLayoutActivity : ActivityContext() {

    lateinit var root: EvLayoutView

    lateinit var task: ERunManager.ETaskData

    lateinit var data: LocalScope

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_ev_layout)
        App.setCurrentActivity(this)
        // When the background colour is light, the status and navigation icons are made dark, so
        // they stay visible against the bar colour set below.
        val n = ColorUtils.isLightColor(App.getColor(R.color.back))
        val bar = ImmersionBar.with(this)
        bar.statusBarDarkFont(n, 0.2f)
        bar.navigationBarDarkIcon(n, 0.2f)
        bar.fitsSystemWindows(true)
        bar.barColorInt(App.getColor(R.color.back))
        bar.init()

        val  qfile = intent.getStringExtra("qfilePath") ?: ""
        val  qid = intent.getLongExtra("qid", 0L)

        // A missing qid falls back to 0L and a missing path to an empty string, so the view is
        // always built even when the task lookup below fails.
        root = EvLayoutView(this, KR.FileData(qid, qfile))
        addContentView(root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        try {
            // Both task and data stay uninitialised if this lookup or the scope creation throws,
            // which is why the later lifecycle methods test isInitialized first.
            task = ERunManager.getTaskData(qid)

            data = task.createScope(qfile, LoadFailListener())

            // The back button is looked up inside root, so it must belong to the editor view's own
            // hierarchy.
            root.findViewById<View>(R.id.btnBack).setOnClickListener {
                finish()
            }
        }catch (err: E3Exception) {
            // The dialog's confirm action calls finish, which still saves whatever layout root
            // currently holds.
            DiaUtils.showConfirmDialog("加载编辑器失败 $err") {
                finish()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val tmpSign = intent.getStringExtra("codeTmpSign")
        // Without a temp sign in the intent, a fixed default layout script is loaded instead.
        val code = if (tmpSign != null) Mg.resolveTmpSign(tmpSign) else ">线性面板.宽度(-1).方向(\"垂直\").高度(-1)"
        // This runs on every onStart, so returning to the page reloads the code into the view.
        if (::data.isInitialized) root.loadLayout(code, data)

        root.setPath(intent.getStringExtra("path") ?: "")
    }

    override fun finish() {
        // The result goes into the activity's own intent, so the caller receives the extras it
        // passed in along with resultTmpSign.
        val tmpSign = Mg.saveTmp(root.getLayoutData())
        intent.putExtra("resultTmpSign", tmpSign)
        setResult(12,intent)

        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::task.isInitialized) task.onPageKill()
    }

    override fun onPause() {
        super.onPause()
        // The page reports a pause to the task, passing true and 0.
        if (::task.isInitialized) ERunManager.ETaskData.onPagePause(task, true, 0)
    }

    override fun onResume() {
        super.onResume()
        // Only reads the task, and only once it was set up
        if (::task.isInitialized) task
    }
}
