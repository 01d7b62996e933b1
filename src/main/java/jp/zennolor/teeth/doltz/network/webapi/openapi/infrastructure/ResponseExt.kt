package jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure

import com.squareup.moshi.Moshi

import retrofit2.Response

/**
 * Parses the error body of this response as [T] with a Moshi built from [serializerBuilder].
 */
inline fun <reified T> Response<*>.getErrorResponse(
    serializerBuilder: Moshi.Builder = Serializer.moshiBuilder,
): T? {
    val adapter = serializerBuilder.build().adapter(T::class.java)
    // Returns null when there is no error body. Reading the body consumes it, so it can only be
    // parsed once.
    val body = errorBody()?.string() ?: return null
    // Malformed JSON throws here rather than returning null.
    return adapter.fromJson(body)
}
