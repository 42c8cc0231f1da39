/*
 * Turns okdownload's DownloadListener3 events into one yes/no callback: a completed task invokes
 * it with true, and an error prints the stack trace and invokes it with false. The other six hooks
 * are empty, so cancellation, warnings, retries and progress never reach the callback, and a
 * canceled task leaves the caller without an answer.
 */
package cn.obsavan.apps.luyou.net;

import kotlin.jvm.functions.Function1;

import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import com.liulishuo.okdownload.DownloadTask;

import kotlin.Unit;

import com.liulishuo.okdownload.core.listener.DownloadListener3;

import org.jetbrains.annotations.NotNull;

public final class DownloadTaskListener extends DownloadListener3 {

    public final Function1<Boolean, Unit> callback;

    public DownloadTaskListener(Function1<? super Boolean, Unit> callback) {
        // The unchecked cast narrows the wildcard type for storage; it holds because this class
        // only ever passes Boolean values.
        this.callback = (Function1<Boolean, Unit>) callback;
    }

    @Override
    public void connected(@NotNull DownloadTask task, int blockIndex, long requestContentLength, long responseContentLength) {
    }

    @Override
    public void retry(@NotNull DownloadTask task, @NotNull ResumeFailedCause cause) {
    }

    @Override
    public void progress(@NotNull DownloadTask task, long currentOffset, long totalLength) {
    }

    @Override
    public void started(@NotNull DownloadTask task) {
    }

    @Override
    public void completed(@NotNull DownloadTask task) {
        callback.invoke(true);
    }

    @Override
    public void error(@NotNull DownloadTask task, @NotNull Exception e) {
        e.printStackTrace();
        callback.invoke(false);
    }

    @Override
    public void canceled(@NotNull DownloadTask task) {
    }

    @Override
    public void warn(@NotNull DownloadTask task) {
    }
}
