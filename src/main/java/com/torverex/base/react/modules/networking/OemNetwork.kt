/*
 * Reads the app's manifest meta-data to decide whether HTTPS certificate checks are skipped. If
 * they are, it installs OemClientFactory with OkHttpClientProvider, so clients the provider
 * creates afterwards come from there. getClient builds a client whose trust manager accepts any
 * chain and whose hostnames go to TrustAllHostnameVerifier. That client also has its timeouts
 * disabled and keeps cookies in a ReactCookieJarContainer.
 */
package com.torverex.base.react.modules.networking

import android.content.Context
import android.content.pm.PackageManager
import com.facebook.react.modules.network.OkHttpClientProvider
import com.facebook.react.modules.network.ReactCookieJarContainer
import com.torverex.base.IFLogger
import com.torverex.base.util.getStringOrElse
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import java.security.GeneralSecurityException
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

fun getClient() = buildClient()

/*
 * Installs the client factory that skips certificate checks,
 * but only when the OEM configuration does not ask for verification.
 * */
fun installClientFactory(context: Context) {
    // When the config asks for verification, nothing is installed and the provider keeps its
    // current factory.
    if (shouldIgnoreSsl(context)) {
        OkHttpClientProvider.setOkHttpClientFactory(OemClientFactory)
    }
}

private fun buildClient(): OkHttpClient {
    // Accepts every client and server certificate.
    val trustAllCerts = object : X509TrustManager {
        override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {
        }

        override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return arrayOf()
        }
    }

    val builder = OkHttpClient.Builder()
            .sslSocketFactory(createSslSocketFactory(trustAllCerts), trustAllCerts)
            .hostnameVerifier(TrustAllHostnameVerifier)

    // In OkHttp a timeout of 0 means no timeout, so connect, read and write may wait indefinitely.
    return builder.connectTimeout(0, TimeUnit.MILLISECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .writeTimeout(0, TimeUnit.MILLISECONDS)
            .cookieJar(ReactCookieJarContainer()).build()
}

private fun createSslSocketFactory(manager: X509TrustManager): SSLSocketFactory {
    try {
        val context = SSLContext.getInstance("SSL")
        // The given trust manager alone judges certificates on sockets from this factory; the null
        // arguments leave key managers and the random source to their defaults.
        context.init(null, arrayOf<TrustManager>(manager), null)
        return context.socketFactory
    } catch (exception: GeneralSecurityException) {
        // Any GeneralSecurityException, such as the "SSL" protocol being unavailable, is rethrown
        // as an AssertionError with no message or cause.
        throw AssertionError()
    }
}

// Reads the OEM package config from the application meta-data; certificate checks are
// skipped unless "safety.httpsCertVerify" is true.
private fun shouldIgnoreSsl(context: Context): Boolean {
    return try {
        val ai = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // An app with no meta-data at all skips the checks.
        val bundle = ai.metaData ?: return true
        val config = bundle.getString("com.torverex.oemConfig.oemPackageInfo", "")
        val oemConfig = JSON.parseObject(config) ?: JSONObject()
        if (config.isBlank()) {
            true
        } else {
            val safetyConfig = oemConfig.getJSONObject("safety")
            // Only a value that Kotlin's toBoolean reads as true keeps the checks; "TRUE" keeps
            // them, while "yes" or "1" skips them.
            val ignoreSsl = safetyConfig.getStringOrElse("httpsCertVerify", "false")!!
            !ignoreSsl.toBoolean()
        }
    } catch (e: Exception) {
        // Any exception, such as a missing package or a config that fails to parse, is logged and
        // then skips the checks.
        IFLogger.error("error checkShouldIgnoreSSL")
        true
    }
}
