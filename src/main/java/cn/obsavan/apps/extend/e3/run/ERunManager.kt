/*
 * Keeps a registry of running extension tasks keyed by small integer ids, creating a task on first
 * request for an extension and removing it once its reference count returns to zero. Each
 * ETaskData loads extension metadata from the database and main.eon when constructed. It then
 * tracks the floating buttons and dialogs it put on screen, so page resume, pause and kill events
 * can re-add or remove them. Scopes and dialogs raise refCount and onPageKill lowers it, so each
 * increment needs a matching kill. Scripts can also be run at a screen position, and collected
 * script errors are shown in a list dialog.
 */
package cn.obsavan.apps.extend.e3.run

import android.app.Dialog
import androidx.recyclerview.widget.LinearLayoutManager
import app.dialog.SheetDialog
import android.view.View
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.e3.funs.E3Fun
import cn.obsavan.apps.extend.e3.app.appclass.MFun
import cn.obsavan.apps.extend.plugin.FloatBtn
import cn.obsavan.apps.extend.widgets.EV
import cn.obsavan.apps.extend.script.app.ErrorInfo
import cn.obsavan.apps.extend.script.app.EvalVisitor
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.extend.utils.ExtendUtils2
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.ViewUtils
import com.blankj.utilcode.util.FileIOUtils
import com.tugoubutu.liulanqi.R
import cn.obsavan.toolutils.listview.ListViewHolder
import cn.obsavan.toolutils.listview.BaseListAdapter
import org.jsoup.Jsoup
import org.jsoup.parser.Parser
import org.litepal.LitePal
import java.text.SimpleDateFormat
import java.util.Date

object ERunManager {
    var mFun = MFun()
    var e3Fun = E3Fun()

    /**
     * Filled by newTask and emptied entry by entry by onPageKill; getTaskData searches its values
     * by appId.
     */
    val tasks = hashMapOf<Int, ETaskData>()

    /**
     * Colors both text views by the entry's code in t2: 0 uses the select color, -5 or -1 use red,
     * and any other code such as 3 keeps the name color.
     */
    class LogAdapter(i: Int, data: MutableList<ListItem>) : BaseListAdapter(i, data) {
        override fun convert(h: ListViewHolder?, item: ListItem?) {
            if(h == null || item == null) return
            h.setText(R.id.name, item.name)
            h.setText(R.id.time, item.t)
            var color = App.getColor(R.color.name)
            when(item.t2){
                0 -> {
                    color = App.getColor(R.color.select)
                }
                -5, -1 -> {
                    color = App.getColor(R.color.red)
                }
                else -> {
                }
            }
            h.setTextColor(R.id.name, color)
            h.setTextColor(R.id.time, color)
        }
    }

    class ETaskData(val appId: Long) {
        class DialogRef (
                var dialog: Dialog? = null
        )

        /**
         * Stays -1 until newTask registers the task; getTask(-1) hands out such unregistered
         * tasks.
         */
        var taskId = -1

        var name = ""
        var dirPath = ""
        var extras = hashMapOf<String, Any>()
        var floatBtns = arrayListOf<FloatBtn>()
        var dialogs = arrayListOf<DialogRef>()
        var content = ""

        var autoCompleteAddress = false
        var searchPage = ""
        var sign = ""
        var baseUrl = ""

        /**
         * onPageKill unregisters the task only when its decrement lands exactly on zero.
         */
        var refCount = 0

        /**
         * dirPath is always set, but database and file loading run only for a positive appId; any
         * failure there, including a missing row, surfaces as a single E3Exception.
         */
        init {
            dirPath = AppData.getExtendPath2(appId)
            if (appId > 0) {
                val sql = LitePal.find(KuoZhanSql::class.java, appId)
                try {
                    // A missing row is thrown into the catch below, so it follows the same path as
                    // read or parse failures.
                    sql ?: throw Exception("oy")
                    name = sql.name
                    sign = sql.sign

                    var main = FileIOUtils.readFile2String(dirPath + "main.eon")
                    var eon = EONObject(main)
                    // Both keys are optional: a missing section or value leaves searchPage empty
                    // and autoCompleteAddress false.
                    val light = eon["轻站"]
                    if (light is EONObject) {
                        searchPage = light.getStr("搜索页") ?: ""
                        autoCompleteAddress = light.getBoolear("地址补全") ?: false
                    }

                    // The local name and sign below shadow the properties, so this XML block only
                    // fills extras["QMINFO"] and leaves the fields set above unchanged.
                    val doc = Jsoup.parse("", "", Parser.xmlParser())
                    val info = doc.appendElement("qm")
                    val name = info.appendElement("name")
                    name.appendText(sql.name)

                    val sign = info.appendElement("sign")
                    sign.appendText(sql.sign)

                    val version = info.appendElement("version")
                    version.appendText(sql.version.toString())

                    extras["QMINFO"] = info.toString()

                    // Records a last-use time each time a task object is built for this extension.
                    sql.syTime = System.currentTimeMillis()
                    sql.save()
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw E3Exception(-1, "扩展已被卸载或地址错误。")
                }
            }
        }

        /**
         * Only buttons with no parent are re-added, so a button still attached is not added twice.
         */
        fun onPageResume(isResume: Boolean) {
            if (isResume) { //返回显示悬浮按钮
                for (fb in floatBtns) {
                    App.withFp {
                        if (fb.parent == null) {
                            it.getContentFragment()?.addFloatBtn(fb)
                        }
                    }
                }
            }
        }

        fun onPageKill() {
            // At zero, buttons are taken from the front until none remain, each removed from both
            // the fragment and the list.
            if (--refCount == 0) {
                App.withFp {
                    while (floatBtns.size > 0) {
                        it.getContentFragment()?.removeFloatBtn(floatBtns[0])
                        floatBtns.removeAt(0)
                    }
                }
                // After this, getTaskData no longer finds the task and builds a fresh one.
                tasks.remove(taskId)
            }
        }

        fun createFloat(): FloatBtn {

            val fb = FloatBtn(App.getActivity()!!)
            // The tag carries the owning extension id on the button.
            fb.setTag(R.id.EID, appId)
            App.withFp {
                it.getContentFragment()?.addFloatBtn(fb)
            }
            floatBtns.add(fb)
            return fb
        }

        /**
         * Shows [view] in a dialog near (x, y) with the given size. The dialog is kept in dialogs
         * and holds the task (refCount) until it is dismissed, which also kills an EV view.
         */
        fun createDialog(view: View, name: String, x: Float, y: Float, width: Int, height: Int) {
            // Counted before the dialog shows so the dismiss listener's onPageKill balances it.
            refCount++
            val ref = DialogRef()
            // The ref is listed before its dialog exists; until the callback fills it,
            // dismissDialogs skips it through the null check.
            dialogs.add(ref)
            Widget.showUDialog(view, x, y, width, height) { d ->
                ref.dialog = d
                (view as? EV)?.ev?.dialog = d
                d.setOnDismissListener {
                    dialogs.remove(ref)
                    (view as? EV)?.onKill()
                    onPageKill()
                }
            }
        }

        /**
         * Resolves xml relative to the extension directory and takes a reference; the caller must
         * later balance it with onPageKill.
         */
        fun createScope(xml: String, loadEventListener: EvalVisitor.ErrorHandler): LocalScope {
            val context = LocalScope(taskId,
                    ExtendUtils2.INSTANCE.resolvePath(xml, AppData.getExtendPath2(appId)), loadEventListener)
            refCount++

            return context
        }

        companion object {
            @JvmStatic
            fun dismissDialogs(ev: ETaskData, dialog: Dialog?, type: Int) {
                // Dismisses every tracked dialog, then empties the list.
                for (d in ev.dialogs) {
                    d.dialog?.dismiss()
                }
                ev.dialogs.clear()
            }

            @JvmStatic
            fun onPagePause(ev: ETaskData, isPause: Boolean, loadUrlCount: Int) {
                var isPause = isPause
                // An odd loadUrlCount cancels the pause: 3 keeps the buttons, 2 removes them.
                // Removed buttons stay in floatBtns so onPageResume can re-add them.
                if (loadUrlCount and 1 != 0) {
                    isPause = false
                }
                if (isPause) {
                    for (fb in ev.floatBtns) {
                        App.withFp {
                            it.getContentFragment()?.removeFloatBtn(fb)
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes the lowest free id from 1 to 10000; with ids 1 and 2 in use the task gets 3. The task
     * is built, and its init runs, before the search, so that work is done even when no id is
     * free.
     */
    fun newTask(appId: Long): ETaskData {
        val task = ETaskData(appId)
        for (taskId in 1..10000) {
            if (!tasks.containsKey(taskId)) {
                task.taskId = taskId
                tasks[taskId] = task
                return task
            }
        }
        throw E3Exception(-1, "无法申请进程")
    }

    /**
     * The running task of extension appId, started when there is none.
     */
    fun getTaskData(appId: Long): ETaskData {
        // Linear scan; the first task with a matching appId wins.
        for (task in tasks.values) {
            if (task.appId == appId) return task
        }
        return newTask(appId)
    }

    fun getTaskText(t: Int): String {
        return tasks[t]?.content ?: ""
    }

    fun getTask(taskId: Int): ETaskData? {
        // An unregistered -1 request returns a new ETaskData(-1) on each call; it is not stored,
        // and its init skips loading because the id is not positive.
        if (taskId == -1) {
            if (!tasks.containsKey(-1)) {
                return ETaskData(-1)
            }
        }
        return tasks[taskId]
    }

    fun runScript(x: Float, y: Float, p: String, listener: EvalVisitor.ErrorHandler): Any {
        // The scope is placed at (x, y) and tied to no task, so no refCount changes.
        val context = LocalScope(x, y, listener)
        val parser = EvalVisitor(context, false)
        return parser.evalScript(p)
    }

    fun execute(v: View, p: String, listener: EvalVisitor.ErrorHandler): Any {
        return runScript(ViewUtils.getX(v).toFloat(), ViewUtils.getY(v).toFloat(), p, listener)
    }

    fun showErrorLog(x: Float, y: Float, ls: ArrayList<ErrorInfo>) {
        // With no entries, a toast is shown instead of a dialog.
        if (ls.isEmpty()) {
            App.toast("没有调试数据")
            return
        }

        App.withActivity {
            val view = View.inflate(it, R.layout.e3_dia_log, null)
            val lv = view.findViewById<ListView>(R.id.listView)
            val logAdapter = LogAdapter(R.layout.e3_dia_log_item, lv.list)
            lv.layoutManager = LinearLayoutManager(it)
            lv.adapter = logAdapter
            for (a in ls) {
                val item = ListItem()
                item.name = a.name
                // "HH" is a 24-hour clock, so 13:05:09 shows as 13:05:09.
                item.t = SimpleDateFormat("HH:mm:ss").format(Date(a.timestamp))
                // The error code drives LogAdapter's color choice.
                item.t2 = a.code
                item.msg = a.message
                item.url = a.extra

                // Marks entries that have a detail message to open.
                if(item.msg.isNotEmpty()){
                    item.name += " ..."
                }

                lv.addItem(item)
            }
            Widget.showDialog(view, x, y, 0, 0, { dialog ->
                // The dialog is a SheetDialog on narrow screens and a Dialog otherwise.
                val dismiss = { if (dialog is SheetDialog) dialog.dismiss() else if (dialog is Dialog) dialog.dismiss() }
                val btnClear = view.findViewById<View>(R.id.btnClear)
                btnClear.setOnClickListener {
                    // Clears the caller's list too, so the next call with it only toasts.
                    ls.clear()
                    dismiss()
                }

                view.findViewById<View>(R.id.btnBack).setOnClickListener { v -> dismiss() }

                // An entry with extra data asks for confirmation, and choice 1 opens the code page
                // with that data as tmp, then closes the log; an entry with only a message just
                // shows it.
                logAdapter.setOnItemClickListener { _, _, index ->
                    val item = lv.getItem(index)
                    if (item != null) {
                        if(item.url.isNotEmpty()) {
                            DiaUtils.showConfirm(item.msg, App.getString(R.string.确定), App.getString(R.string.源码)) { p ->
                                if (p == 1) {
                                    Mg.load("m:code?tmp=${item.url}")
                                    dismiss()
                                }
                            }
                        }else if(item.msg.isNotEmpty()){
                            DiaUtils.showMessage(item.msg)
                        }
                    }
                }
            })
        }
    }
}
