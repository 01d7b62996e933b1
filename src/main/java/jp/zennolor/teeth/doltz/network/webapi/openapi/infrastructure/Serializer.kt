/*
 * Holds one shared Moshi builder with the API's type adapters, and a Moshi built from it on first
 * use.
 */
package jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure

import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import com.squareup.moshi.Moshi

/**
 * Shared Moshi configuration with the API's type adapters registered.
 */
object Serializer {
    @JvmStatic
    val moshiBuilder: Moshi.Builder = Moshi.Builder().apply {
        add(OffsetDateTimeAdapter())
        add(LocalDateTimeAdapter())
        add(LocalDateAdapter())
        add(UUIDAdapter())
        add(ByteArrayAdapter())
        add(URIAdapter())
        add(KotlinJsonAdapterFactory())
        add(BigDecimalAdapter())
        add(BigIntegerAdapter())
    }

    /**
     * Built lazily, so adapters added to moshiBuilder before first access are included, and later
     * additions are not.
     */
    @JvmStatic
    val moshi: Moshi by lazy {
        moshiBuilder.build()
    }
}
