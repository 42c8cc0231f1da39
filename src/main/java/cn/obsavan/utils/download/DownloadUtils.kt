/*
 * Keeps download rows in LitePal and runs at most one download at a time. getOrCreateTaskId finds
 * or saves a DownloadSql row; startTask makes that row current and fetches it through OkDownload,
 * or through M3u8Task for m3u8 addresses. The listeners report progress, completion and failure as
 * Message codes posted to a main-looper handler, and a second startTask while one runs only marks
 * its row queued. current is the shared state: startTask sets it, deleteDownload and clearState
 * clear it, and the network listener reads it to pause and later restart that task. downloadFile
 * is separate and saves an image into DCIM/mbrowser without any row.
 */
package cn.obsavan.utils.download

import cn.obsavan.utils.download.DownloadHandlerCallback
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigImpl
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.DownloadSql
import cn.obsavan.apps.sql.M3U8Sql
import cn.obsavan.utils.StringUtils
import cn.obsavan.utils.FileUtils
import cn.obsavan.utils.UrlUtils
import cn.wellalix.utils.m3u8.M3u8Task
import cn.nr19.jian.`object`.EON
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.NetworkUtils
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.tugoubutu.liulanqi.R
import com.liulishuo.okdownload.DownloadTask
import java.io.File
import org.litepal.LitePal
import androidx.core.app.NotificationManagerCompat

object DownloadUtils {

    /**
     * Shared with ProgressNotification, which posts under it, and with clearState, which cancels
     * it.
     */
    const val notificationId = 101

    /**
     * Messages are built on download threads and handled on the main looper by
     * DownloadHandlerCallback. Codes posted here: 1 with progress, 6 from pauseTask and
     * clearState, 8 on completion and 16 on failure, each with the row id in arg1.
     */
    val handler = Handler(Looper.getMainLooper(), DownloadHandlerCallback())

    /**
     * Null while nothing runs; startTask refuses to start a second task while this is set.
     */
    var current: ActiveDownload? = null

    /**
     * startTask fills exactly one of task or m3u8Task, depending on whether the address is m3u8.
     */
    class ActiveDownload{
        var taskId = 0.toLong()
        var task: DownloadTask? = null

        var m3u8Task: M3u8Task? = null
    }

    /**
     * 获取或创建下载任务
     * 根据下载url和存储文件名定位唯一标识
     */
    fun getOrCreateTaskId(saveName: String, saveDir: String, downloadUrl: String, eon: EON?) : Long{
        // The name is matched with / and \ turned into spaces, as a new row stores it below, so
        // "a/b.mp4" finds the row saved as "a b.mp4".
        var sql: DownloadSql? = LitePal.where("downloadUrl=? and name=?", downloadUrl, saveName.replace("/", " ").replace("\\", " "))
            .findFirst(DownloadSql::class.java)

        // If stored headers differ from eon.toString(), the existing row is not reused and a new row
        // is saved.
        if(sql!=null && eon!=null && sql.headers != eon.toString()){
            sql = null
        }

        if(sql == null){
            sql = DownloadSql()
            sql.downloadUrl = downloadUrl
            sql.name = saveName
            sql.name = sql.name.replace("/", " ");
            sql.name = sql.name.replace("\\", " ");
            sql.dir = saveDir
            // dir always ends in a slash so that dir + name is the file path deleteDownload
            // removes.
            if(! sql.dir.endsWith("/")){
                sql.dir = sql.dir + "/"
            }
            if(eon!=null) sql.headers = eon.toString()
            sql.save()
        }

        if(sql.id == 0.toLong()){
            LitePal.where("downloadUrl=? and name=?", downloadUrl, saveName)
                .findFirst(DownloadSql::class.java)
            return sql.id
        }

        return sql.id
    }

    fun deleteDownload(taskId: Long, deleteFile: Boolean){
        // Both task kinds are cancelled and current is cleared, so a later startTask can begin
        // another row.
        if(current?.taskId == taskId){
            current?.m3u8Task?.cancel()
            current!!.task?.cancel()
            current = null
        }

        val sql = LitePal.find(DownloadSql::class.java, taskId) ?: return
        if(sql.isM3u8){
            // The m3u8 row of this task is found, and its temp segment folder is deleted together
            // with the row.
            val m = LitePal.where("taskId=" + taskId).findFirst(M3U8Sql::class.java)
            if(m != null){
                FileUtils.deleteByPath(m.tmpPath)
                m.delete()
            }
        }

        // Only a non-directory at dir + name is deleted; the row itself is removed either way.
        if(deleteFile){
            val path = sql.dir + sql.name
            if(path != null && ! File(path).isDirectory)
                FileUtils.deleteFile(File(path))
        }

        sql.delete()

    }

    /**
     * Drops the download notification and the current task, then posts code 6 for the first row
     * whose state is 6, if there is one.
     */
    fun clearState(){
        val ctx = Utils.getApp()
        NotificationManagerCompat.from(ctx).cancel(null, notificationId)

        current = null
        val mSql = LitePal.where("state=6").findFirst(DownloadSql::class.java)
        if(mSql != null){
            val msg = Message()
            msg.what = 6
            msg.arg1 = mSql.id.toInt()
            handler.sendMessage(msg)
        }
    }


    /**
     * Called by startTask as (taskId, state, cur, total) right after the row's state is saved,
     * with state 6 or 1.
     */
    var progressCallback: ((Long, Int, Long, Long) -> Unit)? = null
    /**
     * Posts code 1 with the id in arg1 and the counts in the bundle; OkDownload progress, fetch
     * progress and M3u8TaskListener all report through here.
     */
    fun notifyProgress(taskId: Long, current: Long, total: Long){
        val msg = Message()
        msg.what = 1
        msg.arg1 = taskId.toInt()
        msg.data = Bundle()
        msg.data.putLong("curProgress", current)
        msg.data.putLong("totalProgress", total)
        handler.sendMessage(msg)
    }

    /**
     * Posts code 16; TaskListener.onError and M3u8TaskListener.onFailed both end here.
     */
    fun sendFailedMessage(taskId: Long){
        val msg = Message()
        msg.what = 16
        msg.arg1 = taskId.toInt()
        handler.sendMessage(msg)
    }


    /**
     * Forwards OkDownload callbacks for one row: progress goes to notifyProgress, completion posts
     * code 8, and an error toasts and posts the failure code. Start and cancel post nothing.
     */
    class TaskListener(private val taskId: Long): DownloadListener(){ //下载信息
        override fun onStart(task: DownloadTask) {  //开始下载
        }

        override fun onProgress(
            task: DownloadTask,
            current: Long,
            total: Long
        ) {
            DownloadUtils.notifyProgress(taskId, current, total)
        }        //任务进度回调

        override fun onComplete(task: DownloadTask) {
            val msg = Message()
            msg.what = 8
            msg.arg1 = taskId.toInt()
            handler.sendMessage(msg)
        }     //下载完成

        override fun onWarn(task: DownloadTask) {    //各种警告
            App.log("warn")
        }

        override fun onResumeFailed(
            task: DownloadTask,
            cause: ResumeFailedCause
        ) {
            App.log("retry", cause.toString())
        }

        override fun onError(
            task: DownloadTask,
            e: Exception
        ) {  // 错误信息
            App.toast("下载失败:" + e)
            sendFailedMessage(taskId)
            e.printStackTrace()
        }

        override fun onFetchProgress(
            task: DownloadTask,
            current: Long,
            total: Long
        ) {
            DownloadUtils.notifyProgress(taskId, current, total)
        }

        override fun onCancel(task: DownloadTask) {  // 取消下载任务
        }
    }

    /**
     * Runs the task's row: it waits as queued (6) while another task is current; otherwise it
     * becomes current and is fetched by OkDownload, or segment by segment by M3u8Task for an m3u8
     * address, both reporting to the handler.
     */
    fun startTask(taskId: Long){
        val sql = LitePal.find(DownloadSql::class.java, taskId) ?: return
        // Starting the running task again is ignored, so the network listener or the UI may call
        // this repeatedly.
        if(current?.taskId == taskId) return
        if(current != null){
            sql.state = 6
            sql.save()
            progressCallback?.invoke(taskId, 6, sql.cur, sql.total)
            return
        }
        NetworkUtils.registerNetworkStatusChangedListener(networkListener)
        val active = ActiveDownload()
        active.taskId = taskId
        current = active
        // Stored headers are parsed back into an EON; an empty string gives an empty one.
        val headers = if(sql.headers.isEmpty()) EON() else EON(sql.headers)
        // The query is cut before the check, so "a/b.M3U8?k=1" is tested as "a/b.M3U8" and matches
        // case-insensitively; once matched, isM3u8 stays set for later starts.
        if(sql.isM3u8 || (UrlUtils.getExtension(sql.downloadUrl.substringBefore('?')) ?: "").equals("m3u8", true)){
            sql.isM3u8 = true
            val m = LitePal.where("taskId=?", taskId.toString()).findFirst(M3U8Sql::class.java) ?: M3U8Sql()
            // A freshly created M3U8Sql has taskId 0, so only a new row gets the file name and the
            // temp folder M3u8Dir/<taskId>/ before it is saved.
            if(m.taskId == 0L){
                m.taskId = taskId
                m.fileName = sql.name
                m.tmpPath = AppData.M3u8Dir + taskId + "/"
                m.save()
            }
            active.m3u8Task = M3u8Task(m, sql.downloadUrl, headers.mapValues { it.value.toString() }, M3u8TaskListener(taskId))
            active.m3u8Task!!.start()
        }else{
            // Progress callbacks arrive at most once per 1000 ms, and the connection count follows
            // AppConfigImpl.downloadThreadSize.
            val builder = DownloadTask.Builder(sql.downloadUrl, File(sql.dir))
                .setFilename(sql.name)
                .setConnectionCount(AppConfigImpl.downloadThreadSize)
                .setMinIntervalMillisCallbackProcess(1000)
            headers.forEach { builder.addHeader(it.key, it.value.toString()) }
            active.task = builder.build()
            active.task!!.enqueue(TaskListener(taskId))
        }
        // State 1, along with isM3u8, is saved only after the fetch has been handed off.
        sql.state = 1
        sql.save()
        progressCallback?.invoke(taskId, 1, sql.cur, sql.total)
    }

    /** Reports an m3u8 task's segments done / segment count, its end and its failure to the handler. */
    class M3u8TaskListener(private val taskId: Long) : M3u8Task.Listener {
        override fun onProgress(task: M3u8Task, cur: Long, total: Long) = notifyProgress(taskId, cur, total)
        override fun onCompleted(task: M3u8Task) {
            val msg = Message()
            msg.what = 8
            msg.arg1 = taskId.toInt()
            handler.sendMessage(msg)
        }
        override fun onFailed(task: M3u8Task, msg: String) {
            App.log("m3u8", msg)
            sendFailedMessage(taskId)
        }
    }

    /**
     * Registered while downloads run: losing the network pauses the current task, and the next
     * connection starts the task it paused again.
     */
    var pausedByNetwork = 0L
    val networkListener = object : NetworkUtils.OnNetworkStatusChangedListener {
        override fun onDisconnected() {
            val id = current?.taskId ?: return
            pausedByNetwork = id
            pauseTask(id)
        }

        override fun onConnected(networkType: NetworkUtils.NetworkType) {
            // The id is cleared before the restart, so a repeated connect event does nothing; 0
            // means no task was paused.
            val id = pausedByNetwork
            pausedByNetwork = 0L
            if(id != 0L) startTask(id)
        }
    }

    /**
     * Only posts code 6 for the id; the running task is not cancelled here.
     */
    fun pauseTask(taskId:Long){
        val msg = Message()
        msg.what = 6
        msg.arg1 = taskId.toInt()
        handler.sendMessage(msg)
    }

    /**
     * 下载图片
     * 直接保存到相册目录下的 mbrowser 文件夹
     */
    fun downloadFile(url:String,fileName:String){
        var fileName = fileName
        // Without mounted external storage the prefix is empty and the folder becomes /mbrowser/.
        val dcimDir = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState())
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) else null
        val fPath: String = (dcimDir?.absolutePath ?: "") + "/mbrowser/"
        val mFDir = File(fPath)
        if (!mFDir.exists()) {
            mFDir.mkdirs()
        } else {
            if (!mFDir.isDirectory) {
            }
        }
        // No suffix gives "cat" → "cat.jpg"; a suffix outside png, jpg, gif, ico and jpeg (any
        // case), such as "cat.webp", is replaced by ".jpg".
        var suffix = UrlUtils.parseExtension(fileName.trim()) ?: ""
        if (suffix.isEmpty()) {
            fileName+=".jpg"
        }
        else{
            if (!arrayOf("png","jpg","gif","ico","jpeg").any { it.lowercase() == suffix.lowercase() }){
                fileName = (StringUtils.nameWithoutExtension(fileName, ".") ?: "未命名") + ".jpg"
            }
        }

        // 文件已存在时在文件名后追加序号
        var sn = 0
        var extension = "jpg"
        try {
            // When a.jpg exists, a(1).jpg, a(2).jpg and so on are tried until a name is free; an
            // exception keeps the name reached so far.
            if(File(fPath + fileName).exists()){
                var name = StringUtils.nameStem(fileName, ".") ?: "未命名"
                extension = StringUtils.extensionOf(fileName, ".") ?: "jpg"
                while (File(fPath + fileName).exists()){
                    sn++
                    fileName = name + "($sn)."+extension
                }
            }
        } catch (e: Exception) {
        }
        val fileStorageDir = Uri.fromFile(File(fPath))
        val filename = fileName
        if (fileStorageDir.scheme != "file") {
            throw IllegalArgumentException("Uri isn't file scheme we can't let filename from response")
        }
        val downloadThreadSize = AppConfigImpl.downloadThreadSize

        val task = DownloadTask(
            url,
            fileStorageDir,
            0,
            4096,
            16384,
            65536,
            2000,
            false,
            1000,
            null,
            filename,
            true,
            false,
            false,
            downloadThreadSize,
            false
            )

        // The toast appears as soon as the task is queued, before any bytes arrive.
        App.toast(App.getString(R.string.后台保存中))
        task.enqueue(object : DownloadListener() {
            override fun onStart(task: DownloadTask) {
            }
            override fun onProgress(task: DownloadTask, current: Long, total: Long) {

            }
            // fPath + filename is where the task wrote, and the media-scanner broadcast lets
            // galleries list the new file.
            override fun onComplete(task: DownloadTask) {
                App.toast("已下载到相册目录")
                val file: File? = cn.obsavan.utils.FileUtils.getFileByPath(fPath + filename)
                if (file != null && file.exists()) {
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    val uri = Uri.parse("file://" + file.absolutePath)
                    intent.data = uri
                    Utils.getApp().sendBroadcast(intent)
                }
            }
            override fun onError(task: DownloadTask, e: java.lang.Exception) {
                App.toast(App.getString(R.string.下载失败) + " " +filename)
            }
            override fun onWarn(task: DownloadTask) {
                App.log("warn")
            }
            override fun onResumeFailed(
                task: DownloadTask,
                cause: ResumeFailedCause
            ){
            }
            override fun onCancel(task: DownloadTask){
            }
            override fun onFetchProgress(task: DownloadTask, current: Long, total: Long){
            }
        })
    }
}
