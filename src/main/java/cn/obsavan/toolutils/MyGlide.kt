/*
 * Sets up Glide for the app. Images are cached on disk in an "image" folder under the app cache
 * directory, capped at 100 MB. Every network load of a GlideUrl model goes through an OkHttp
 * client built here instead of Glide's default fetcher.
 */
package cn.obsavan.toolutils

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import okhttp3.OkHttpClient
import cn.obsavan.apps.luyou.net.SslUtils
import java.io.InputStream
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

class MyGlide:AppGlideModule(){
    override fun applyOptions(context : Context, builder: GlideBuilder) {
        // 100L * 1024 * 1024 is 104,857,600 bytes, and the Long literal keeps the product in Long
        // arithmetic. ResUtils writes its .img.tmp files into this same folder.
        builder.setDiskCache(DiskLruCacheFactory(context.cacheDir.absolutePath + "/image", 100L * 1024 * 1024))//100M
    }

    override fun registerComponents(
        context: Context,
        glide: Glide,
        registry: Registry
    ) {
        val okHttpClient : OkHttpClient
        try {
            val trustManagers = arrayOf<TrustManager>(
                SslUtils.trustAll
            )
            val sslContext = SSLContext.getInstance("SSL")
            sslContext.init(null, trustManagers, SecureRandom())
            val sslSocketFactory = sslContext.socketFactory

            val build : OkHttpClient.Builder = OkHttpClient.Builder()

            build.sslSocketFactory(
                sslSocketFactory, trustManagers[0] as X509TrustManager
            )
            // Both the connect and the read wait stop after 20 seconds, so a stalled host fails
            // the image load instead of holding the request open.
            build.connectTimeout(20, TimeUnit.SECONDS)
            build.readTimeout(20, TimeUnit.SECONDS)

            okHttpClient = build.build()
        } catch (e: Exception) {
            // Any setup failure is rethrown unchecked, so Glide fails to initialise rather than
            // running without this loader.
            throw RuntimeException(e)
        }

        // replace, not append, makes this factory the only GlideUrl-to-InputStream loader. The
        // header-carrying GlideUrls built in ResUtils therefore go through this client.
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(okHttpClient))
    }
}
