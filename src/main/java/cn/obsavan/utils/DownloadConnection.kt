/*
 * Factory wraps OkDownload's own OkHttp connection factory and hands it a configured builder; each
 * create call only forwards the url to that wrapped factory.
 */
package cn.obsavan.utils

import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** OkDownload's connections for the app: OkHttp with the app's timeouts and redirects followed. */
object DownloadConnection {

    class Factory : com.liulishuo.okdownload.core.connection.DownloadConnection.Factory {
        /**
         * The builder is set once, when a Factory is made, so every connection it creates waits at
         * most 30 s to connect and 60 s per read.
         */
        private val delegate = DownloadOkHttp3Connection.Factory().setBuilder(
            OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
        )

        override fun create(url: String): com.liulishuo.okdownload.core.connection.DownloadConnection = delegate.create(url)
    }
}
