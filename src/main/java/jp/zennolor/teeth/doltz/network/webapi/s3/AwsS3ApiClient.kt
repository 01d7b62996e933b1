/*
 * Builds Retrofit service instances for the S3 transfer API from a base URL, converter factories
 * and an HTTP call factory. The Retrofit and default OkHttp builders are created lazily on first
 * use in createService. The default logging interceptor reads the logger field each time a message
 * arrives, so setLogger takes effect even after services exist. A caller-supplied call factory or
 * client builder replaces the default client, which uses the platform default trust manager and
 * body-level logging.
 */
package jp.zennolor.teeth.doltz.network.webapi.s3

import com.squareup.moshi.Moshi
import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.Serializer
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class AwsS3ApiClient(
    private var baseUri: String = defaultBasePath,
    private val okHttpClientBuilder: OkHttpClient.Builder? = null,
    private val serializerBuilder: Moshi.Builder = Serializer.moshiBuilder,
    private val callFactory: Call.Factory? = null,
    private val converterFactory: Converter.Factory? = null

) {

    /**
     * Read when each message is logged, so leaving it null makes the default interceptor drop
     * every message without rebuilding the client.
     */
    var logger: ((String) -> Unit)? = null

    companion object  {

        @JvmStatic
        val baseUrlKey: String = "jp.zennolor.teeth.doltz.network.webapi.s3.baseUrl"

        /**
         * A system property named by baseUrlKey overrides the built-in default; it is read once,
         * on first access.
         */
        @JvmStatic
        val defaultBasePath: String by lazy {
            System.getProperties().getProperty(baseUrlKey, " https://data-transfer-staging.s3.example/")
        }
    }

    /**
     * Retrofit uses the first factory that accepts a type, so scalars are tried before Moshi, and
     * any caller-given converter is tried last.
     */
    private val retrofitBuilder: Retrofit.Builder by lazy {
            val builder1 = Retrofit.Builder()
            builder1.baseUrl(baseUri).addConverterFactory(ScalarsConverterFactory.create())
            builder1.addConverterFactory(MoshiConverterFactory.create(serializerBuilder.build()))
            converterFactory?.let { builder1.addConverterFactory(it) }
            builder1
    }

    private val clientBuilder: OkHttpClient.Builder by lazy {
        okHttpClientBuilder ?: defaultClientBuilder
    }

    /**
     * If the SSL socket factory cannot be built, the same client is made without an explicit
     * socket factory. Level BODY logs full request and response bodies.
     */
    private val defaultClientBuilder: OkHttpClient.Builder by lazy {
        if (createSocketFactory() != null) {
            OkHttpClient().newBuilder()
                .sslSocketFactory(createSocketFactory()!!, createTrustManager())
                .addInterceptor(
                    HttpLoggingInterceptor { message ->
                        logger?.invoke(message)
                    }.also {
                        it.level = HttpLoggingInterceptor.Level.BODY
                    })
        } else {
            OkHttpClient().newBuilder()
                .addInterceptor(
                    HttpLoggingInterceptor { message ->
                        logger?.invoke(message)
                    }.also {
                        it.level = HttpLoggingInterceptor.Level.BODY
                    })
        }
    }

    init {
        normalizeBaseUrl()
    }

    private fun normalizeBaseUrl() {
        if(!baseUri.endsWith("/")) baseUri += "/"
    }

    /**
     * Each call builds a new Retrofit instance and, without callFactory, a new OkHttpClient;
     * callFactory takes precedence over the client builder.
     */
    fun <S> createService(serviceClass: Class<S>): S {
        val client = callFactory ?: clientBuilder.build()
        return retrofitBuilder.callFactory(client).build().create(serviceClass)
    }

    private fun createSocketFactory(): SSLSocketFactory? {
        return try {
            val context: SSLContext = SSLContext.getInstance("TLS")
            context.init(null, arrayOf(createTrustManager()), null)
            context.socketFactory
        } catch (e: java.lang.Exception) {
            println("initSSL exception: $e")
            null
        }
    }

    /**
     * Initialising with a null KeyStore loads the platform default trust anchors; first() throws
     * if no X509 manager is returned.
     */
    private fun createTrustManager(): X509TrustManager {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    // Runs the callback on the first element that is of type U, if any
    private inline fun <T, reified U> Iterable<T>.runOnFirst(l: U.() -> Unit) {
        (this.firstOrNull { it is U } as U?)?.l()
    }

    /**
     * Returns this so the call can be chained before createService.
     */
    fun setLogger(logger: (String) -> Unit): AwsS3ApiClient {
        this.logger = logger
        return this
    }
}
