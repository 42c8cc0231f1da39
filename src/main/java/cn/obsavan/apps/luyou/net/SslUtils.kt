package cn.obsavan.apps.luyou.net

import android.annotation.SuppressLint
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * Socket factory for the reader's page fetches (H5ReaderView), which accept any certificate, and
 * that trust manager for MyGlide's image client.
 */
object SslUtils {
    @SuppressLint("CustomX509TrustManager", "TrustAllX509TrustManager")
    val trustAll = object : X509TrustManager {
        override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
        override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
        override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
    }

    fun createSocketFactory(): SSLSocketFactory {
        val context = SSLContext.getInstance("SSL")
        context.init(null, arrayOf(trustAll), SecureRandom())
        return context.socketFactory
    }
}
