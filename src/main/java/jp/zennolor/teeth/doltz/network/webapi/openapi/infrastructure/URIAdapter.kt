package jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure

import java.net.URI

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Convert from [String] to [URI] and vice versa
 */
class URIAdapter {
    @ToJson
    fun toJson(
        uri: URI
    ): String = uri.toString()

    /**
     * Invalid URI syntax throws IllegalArgumentException.
     */
    @FromJson
    fun fromJson(
        s: String
    ): URI = URI.create(s)
}
