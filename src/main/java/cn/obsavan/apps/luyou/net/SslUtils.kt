/*
 * Builds TLS socket factories whose certificate checks are those of the platform's default trust
 * manager. trustAll forwards each client and server check, and the accepted issuer list, to that
 * manager, so a chain it rejects throws the same exception here. createSocketFactory makes a fresh
 * SSL context with that single manager on each call.
 */
package cn.obsavan.apps.luyou.net

import android.annotation.SuppressLint
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Socket factory for the reader's page fetches (H5ReaderView), which use the platform's trusted certificates, and
 * that trust manager for MyGlide's image client.
 */
object SslUtils {
    @SuppressLint("CustomX509TrustManager", "TrustAllX509TrustManager")
    val trustAll = object : X509TrustManager {
        // Looked up once, when trustAll is built, and shared by every factory made afterwards.
        private val platform = defaultTrustManager()
        override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) =
            platform.checkClientTrusted(chain, authType)
        override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) =
            platform.checkServerTrusted(chain, authType)
        override fun getAcceptedIssuers(): Array<X509Certificate> = platform.acceptedIssuers
    }

    private fun defaultTrustManager(): X509TrustManager {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory load the system's default certificate store.
        factory.init(null as KeyStore?)
        // first() throws NoSuchElementException if no X509 manager is returned.
        return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    fun createSocketFactory(): SSLSocketFactory {
        val context = SSLContext.getInstance("SSL")
        context.init(null, arrayOf(trustAll), SecureRandom())
        return context.socketFactory
    }
}
