package cn.nr19.mbrowser.view.main.pageview.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.widget.TextView
import cn.wellalix.page.web.WebKt
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.sql.DownloadSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.toolutils.substringAfter
import cn.obsavan.utils.UDialog
import cn.obsavan.utils.copyToClipboard
import cn.obsavan.utils.download.DownloadUtils
import cn.nr19.jian.`object`.EON
import cn.obsavan.utils.findTextView
import com.blankj.utilcode.util.FileIOUtils
import com.tugoubutu.liulanqi.R
import g.e_2
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.File
import java.math.BigDecimal
import kotlin.jvm.internal.Ref

object WebUtils {


    private class AdmIntentStarter(val intent: Intent) : (e_2) -> Unit {
        override fun invoke(it: e_2) {
            it.startActivity(intent)
        }
    }
    private class IdmIntentStarter(val intent: Intent) : (e_2) -> Unit {
        override fun invoke(it: e_2) {
            it.startActivity(intent)
        }
    }
    //下载器操作
    private class SystemIntentStarter(val intent: Intent) : (e_2) -> Unit {
        override fun invoke(it: e_2) {
            it.startActivity(intent)
        }
    }
    private class ViewUrlIntent(val downUrl:String?) : (e_2) -> Unit {
        override fun invoke(it: e_2) {
            try {
                // URLs that are null or shorter than 5 characters are ignored. Failures from
                // startActivity are caught and only printed.
                if(downUrl!=null&&downUrl.length>=5) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(downUrl)
                    it.startActivity(intent)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    private class DownloadAction(val downUrl:String,val name:String,val userAgent: String,val contentDisposition: String,val mimetype: String,val contentLength: Long) : () -> Unit
    {
        override fun invoke() {
            // data:image URLs skip the configured download mode and always go to the dialog.
            if(downUrl.startsWith("data:image")){
                App.runOnActivity(DataImageDialog(name,downUrl,userAgent,contentDisposition,mimetype,contentLength))
                return
            }
            // Only the modes 0, 1 and 2 are handled; any other value does nothing.
            when (AppConfigUtils.getDownloadMode()) {
                0->{//内部下载器
                    App.runOnActivity(DownloadTypeDialog(name, downUrl, userAgent, contentDisposition, mimetype, contentLength))
                }
                1->{//IDM
                    downloadWithIdm(downUrl)
                }
                2->{// ADM
                    val url = downUrl
                    try {
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.setPackage("com.dv.adm")
                        intent.type = "text/plain"
                        intent.putExtra(Intent.EXTRA_TEXT, url)
                        val intent1=intent
                        App.runOnActivity(AdmIntentStarter(intent1))
                    } catch (e: Exception) {
                        App.echo("无法调用ADM下载器，请确认是否已安装")
                        e.printStackTrace()
                    }
                }
            }
        }
    }
    private class DataImageDialog(val name:String,val downUrl:String,val userAgent: String,val contentDisposition: String,val mimetype: String,val contentLength: Long) : (e_2) -> Unit {
        override fun invoke(it: e_2) {
            downloadFile(it, name, downUrl, userAgent, contentDisposition, mimetype, contentLength)
        }
    }
    private class DownloadTypeDialog(val name:String,val downUrl:String,val userAgent: String,val contentDisposition: String,val mimetype: String,val contentLength: Long) : (e_2) -> Unit {
        override fun invoke(it: e_2) {
            downloadFile(it, name, downUrl, userAgent, contentDisposition, mimetype, contentLength)
        }
    }

    class DownloadDefDialog(val ctx:Context, val saveName: Ref.ObjectRef<String>, val downUrl:String, val headerJson:String) :
        (e_2) -> Unit {
        override fun invoke(x: e_2) {
            val dialog = UDialog(x)
            val view = View.inflate(ctx, R.layout.fv_dia_xiazai,null)
            //点击方法
            val listener = View.OnClickListener { v ->
                when(v.id){
                    R.id.downName->{
                        // saveName is a shared Ref, so a rename also updates the value held by the
                        // code that created this dialog.
                        DiaUtils.showInputWithText(App.getString2(R.string.命名), App.getString2(R.string.标题), saveName.element) {
                            saveName.element = it
                            view.findTextView(R.id.downName).text = saveName.element
                        }
                    }
                    R.id.downStart->{
                        dialog.dialog?.dismiss()
                        val name = view.findViewById<TextView>(R.id.downName).text.toString()
                        val head = HashMap<String,String>()
                        // 请求头以 JSON 对象形式传入
                        if(headerJson.isNotEmpty()){
                            try {
                                val json = JSONObject(headerJson)
                                val keys = json.keys()
                                while (keys.hasNext()) {
                                    val key = keys.next()
                                    head[key] = json.getString(key)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        val task: Long = DownloadUtils.getOrCreateTaskId(name.trim(), AppData.downloadPath, downUrl, EON(head))
                        // A task id of 0 is treated as a failed creation, and nothing is started.
                        if (task == 0L) {
                            DiaUtils.showMessage(App.getString2(R.string.创建任务失败))
                            return@OnClickListener
                        }
                        App.echo(App.getString2(R.string.开始下载了))
                        DownloadUtils.startTask(task)
                    }
                    R.id.downCancel->{
                        dialog.dismissDialog()
                    }
                    R.id.downCopyUrl->{
                        // ctx must be an Activity here, or the cast throws.
                        copyToClipboard(ctx as Activity, downUrl)
                        dialog.dialog?.dismiss()
                    }
                }
            }
            view.findViewById<View>(R.id.downCopyUrl).setOnClickListener(listener)
            view.findViewById<View>(R.id.downStart).setOnClickListener(listener)
            view.findViewById<View>(R.id.downCancel).setOnClickListener(listener)
            view.findViewById<View>(R.id.downName).setOnClickListener(listener)
            // Names longer than 80 characters are shown as the first 30 characters, "...", then
            // the last 30, giving 63 characters in all. downStart reads the name back from this
            // field, so a long name is also the one passed to createTask, unless the user renames
            // it.
            var name = saveName.element
            if(name.length> 80){
                name = name.substring(0, 30) + "..." + name.substring(name.length - 30)
            }
            view.findViewById<TextView>(R.id.downName).text = name
            view.findViewById<TextView>(R.id.downSize).text = "未知"
            view.findViewById<TextView>(R.id.downUrl).text = downUrl
            //默认显示
            dialog.showWithGravity(view, Gravity.BOTTOM)
        }
    }

    private class DownloadDefaultDialog(val ctx:Context, val saveName: Ref.ObjectRef<String>, val contentLength:Long, val downUrl:String, val userAgent:String) :
        (e_2) -> Unit {
        override fun invoke(x: e_2) {
            val dialog = UDialog(x)
            val view = View.inflate(ctx, R.layout.fv_dia_xiazai,null)
            //点击方法
            val listener = View.OnClickListener { v ->
                when(v.id){
                    R.id.downName->{
                        DiaUtils.showInputWithText(App.getString2(R.string.命名), App.getString2(R.string.标题), saveName.element) {
                            saveName.element = it
                            view.findTextView(R.id.downName).text = saveName.element
                        }
                    }
                    R.id.downStart->{
                        dialog.dialog?.dismiss()
                        val name = view.findViewById<TextView>(R.id.downName).text.toString()
                        if(downUrl.startsWith("data:image")){
                            // The name comes from the editable text field, so it can contain ".."
                            // or separators. isInsideDir rejects any result that escapes the
                            // download directory before anything is written.
                            val file = File("${AppData.downloadPath}$name")
                            if (!isInsideDir(AppData.downloadPath, file)) {
                                App.echo("下载失败")
                                return@OnClickListener
                            }
                            // Only the payload after the first "64," is decoded, which drops the
                            // "data:image/...;base64," prefix.
                            val b: ByteArray? = Base64.decode(downUrl.substringAfter("64,"), Base64.NO_WRAP)
                            val ok:Boolean = if (b != null) FileIOUtils.writeFileFromIS(file, ByteArrayInputStream(b), false, null) else false
                            if(ok){
                                val sql = DownloadSql()
                                sql.downloadUrl = downUrl
                                sql.name = saveName.element
                                sql.dir = AppData.downloadPath
                                sql.state = 8
                                sql.save()
                                App.echo("下载完毕")
                            }else{
                                App.echo("下载失败")
                            }
                            return@OnClickListener
                        }
                        val head = HashMap<String,String>()
                        // The page user agent is passed through NetUtils before being sent as the
                        // header.
                        head["User-Agent"] = NetUtils.getUserAgent(userAgent)
                        val task: Long = DownloadUtils.getOrCreateTaskId(name.trim(), AppData.downloadPath, downUrl, EON(head))
                        if (task == 0L) {
                            DiaUtils.showMessage(App.getString2(R.string.创建任务失败))
                            return@OnClickListener
                        }
                        App.echo(App.getString2(R.string.开始下载了))
                        DownloadUtils.startTask(task)
                    }
                    R.id.downCancel->{
                        dialog.dismissDialog()
                    }
                    R.id.downCopyUrl->{
                        copyToClipboard(ctx as Activity, downUrl)
                        dialog.dialog?.dismiss()
                    }
                }
            }
            view.findViewById<View>(R.id.downCopyUrl).setOnClickListener(listener)
            view.findViewById<View>(R.id.downStart).setOnClickListener(listener)
            view.findViewById<View>(R.id.downCancel).setOnClickListener(listener)
            view.findViewById<View>(R.id.downName).setOnClickListener(listener)
            // Names longer than 80 characters are shown as the first 30 characters, "...", then
            // the last 30. The shortened text is also what downStart reads as the file name.
            var name = saveName.element
            if(name.length> 80){
                name = name.substring(0, 30) + "..." + name.substring(name.length - 30)
            }
            view.findViewById<TextView>(R.id.downName).text = name
            // 文件大小换算为 b / kb / mb / gb
            val size = contentLength
            view.findViewById<TextView>(R.id.downSize).text = if (size < 1024L) {
                "${size}b"
            } else {
                val kb = size / 1024
                if (kb < 1024L) {
                    "${kb}kb"
                } else {
                    val mb = kb / 1024
                    if (mb < 1024L) {
                        "${mb}mb"
                    } else {
                        "${BigDecimal(mb / 1024.0).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()}gb"
                    }
                }
            }
            view.findViewById<TextView>(R.id.downUrl).text = downUrl
            //默认显示
            dialog.showWithGravity(view, Gravity.BOTTOM)
        }
    }
    /**
     * Checks that file lies strictly below dir. Both paths are made canonical first, so ".."
     * segments and symlinks are resolved before the comparison. A file equal to dir itself returns
     * false, because the walk starts at the file's parent. For example, dir "/d" and the name
     * "../x" resolve to a parent of "/", which is not inside.
     */
    private fun isInsideDir(dir: String, file: File): Boolean {
        val base = File(dir).canonicalFile
        var p: File? = file.canonicalFile.parentFile
        while (p != null) {
            if (p == base) return true
            p = p.parentFile
        }
        return false
    }
    class FindTextWatcher(private val page: WebKt) : TextWatcher {
        @Override
        override fun afterTextChanged(s: Editable) {
            // Every edit reruns the search with the whole field text, including an empty string
            // when the field is cleared.
            page.findAllAsync(s.toString())
        }
        @Override
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        @Override
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }
}
