package jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure

import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Builds the Retrofit services of the web API, in the shape of s3/AwsS3ApiClient. The base URL
 * comes from the system property [baseUrlKey]; no address is fixed here.
 *
 * authNames names the security schemes of the calls (WebApiManager passes "ApiKeyAuth"). The app
 * holds no key for them, so no auth header is added.
 */
class ApiClient(
    private val okHttpClientBuilder: OkHttpClient.Builder? = null,
    val authNames: Array<String> = arrayOf(),
    private var baseUrl: String = defaultBasePath,
    private val serializerBuilder: Moshi.Builder = Serializer.moshiBuilder
) {

    var logger: ((String) -> Unit)? = null

    companion object {
        @JvmStatic
        val baseUrlKey: String = "jp.zennolor.teeth.doltz.network.webapi.openapi.baseUrl"

        /** Read on each use, so a run may point it at its server before the first client. */
        @JvmStatic
        val defaultBasePath: String
            get() = System.getProperty(baseUrlKey)
                ?: throw IllegalStateException("system property $baseUrlKey (web API base URL) is not set")
    }

    init {
        if (!baseUrl.endsWith("/")) baseUrl += "/"
    }

    /**
     * A caller-supplied builder replaces the default one entirely, including its logging
     * interceptor.
     */
    private val clientBuilder: OkHttpClient.Builder by lazy {
        okHttpClientBuilder ?: OkHttpClient().newBuilder()
            .addInterceptor(
                HttpLoggingInterceptor { message ->
                    logger?.invoke(message)
                }.also {
                    it.level = HttpLoggingInterceptor.Level.BODY
                })
    }

    fun <S> createService(serviceClass: Class<S>): S {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create(serializerBuilder.build()))
            .client(clientBuilder.build())
            .build()
            .create(serviceClass)
    }
}
