/*
 * Turns each DownloadListener3 callback of an OkDownload task into one abstract method that a
 * subclass must implement. Every override only forwards its arguments, so all handling, including
 * any switch of thread, lies in the subclass.
 */
package cn.obsavan.utils.download

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener3

/**
 * OkDownload's DownloadListener3 under the callback names the app's download code overrides:
 * onFetchProgress is the offset and length known once the connection is made.
 */
abstract class DownloadListener : DownloadListener3() {
    abstract fun onStart(task: DownloadTask)
    abstract fun onProgress(task: DownloadTask, current: Long, total: Long)
    abstract fun onComplete(task: DownloadTask)
    abstract fun onWarn(task: DownloadTask)
    abstract fun onResumeFailed(task: DownloadTask, cause: ResumeFailedCause)
    abstract fun onError(task: DownloadTask, e: Exception)
    abstract fun onFetchProgress(task: DownloadTask, current: Long, total: Long)
    abstract fun onCancel(task: DownloadTask)

    override fun started(task: DownloadTask) = onStart(task)
    override fun completed(task: DownloadTask) = onComplete(task)
    override fun canceled(task: DownloadTask) = onCancel(task)
    override fun error(task: DownloadTask, e: Exception) = onError(task, e)
    override fun warn(task: DownloadTask) = onWarn(task)
    /**
     * retry is reported as onResumeFailed, carrying the cause OkDownload gives for not resuming.
     */
    override fun retry(task: DownloadTask, cause: ResumeFailedCause) = onResumeFailed(task, cause)
    /**
     * blockCount is dropped, so only the offset already on disk and the total length reach
     * onFetchProgress.
     */
    override fun connected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) =
        onFetchProgress(task, currentOffset, totalLength)
    override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) =
        onProgress(task, currentOffset, totalLength)
}
