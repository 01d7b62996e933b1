package jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure

import java.math.BigInteger

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Convert from [String] to [BigInteger] and vice versa
 */
class BigIntegerAdapter {
    @ToJson
    fun toJson(value: BigInteger): String = value.toString()

    @FromJson
    fun fromJson(value: String): BigInteger = BigInteger(value)
}
