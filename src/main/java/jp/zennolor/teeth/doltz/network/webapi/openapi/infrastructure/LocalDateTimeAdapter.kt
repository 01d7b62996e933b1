/*
 * Moshi adapter pair that writes a LocalDateTime as ISO local date-time text, without zone or
 * offset, and parses that same form back.
 */
package jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Convert from [String] to [LocalDateTime] and vice versa
 */
class LocalDateTimeAdapter {
    @ToJson
    fun toJson(value: LocalDateTime): String = DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(value)

    /**
     * Text carrying an offset or zone fails to parse here.
     */
    @FromJson
    fun fromJson(value: String): LocalDateTime = LocalDateTime.parse(value, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
}
