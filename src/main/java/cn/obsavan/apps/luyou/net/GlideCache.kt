/*
 * Sets up Glide image loading. One hook caps a disk cache folder under the app cache path at 100
 * MB. The other registers an OkHttp URL loader so that image requests go through an OkHttpClient.
 * That client uses the platform's default trust manager and its default HTTPS host name verifier.
 */
package cn.obsavan.apps.luyou.net

import android.content.Context
import b4.a_2
import cn.obsavan.apps.data.AppData
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import java.io.InputStream
import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

class GlideCache : a_2() {
    override fun a(context: Context, builder: GlideBuilder) {
        // 图片磁盘缓存：100MB
        val filedir = "${AppData.cachePath}image"
        // 100 * 1024 * 1024 gives 104857600 bytes. It is computed as an Int, which it fits, and
        // then widened to Long.
        builder.h = q3.d_2(filedir, (100 * 1024 * 1024).toLong())
    }

    override fun b(context: Context, glide: Glide, registry: Registry) {
        lateinit var okHttpClient: OkHttpClient
        try {
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null KeyStore makes the factory fall back to the system's default trusted
            // certificates.
            trustManagerFactory.init(null as KeyStore?)
            // This takes the first X509 trust manager the factory offers and fails with an
            // exception if there is none.
            val trustAllCert: X509TrustManager = trustManagerFactory.trustManagers.first { it is X509TrustManager } as X509TrustManager
            val sslSocketFactory = SSLContext.getInstance("SSL")
            sslSocketFactory.init(null, arrayOf(trustAllCert), SecureRandom())


            val builder = OkHttpClient.Builder()
            builder.sslSocketFactory(sslSocketFactory.socketFactory, trustAllCert)
            builder.b(HttpsURLConnection.getDefaultHostnameVerifier())
            builder.a(20, TimeUnit.SECONDS)
            builder.c(20, TimeUnit.SECONDS)
            okHttpClient = builder.build()
        } catch (e: Exception) {
            // Any setup failure is rethrown unchecked, so the loader is never registered without a
            // built client.
            throw RuntimeException(e)
        }
        // 图片请求使用 OkHttp
        registry.i(s3.f::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(okHttpClient))
    }
}
