package jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure

import java.util.UUID

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Convert from [String] to [UUID] and vice versa
 */
class UUIDAdapter {
    @ToJson
    fun toJson(
        uuid: UUID
    ): String = uuid.toString()

    /**
     * A malformed UUID string throws IllegalArgumentException.
     */
    @FromJson
    fun fromJson(
        s: String
    ): UUID = UUID.fromString(s)
}
