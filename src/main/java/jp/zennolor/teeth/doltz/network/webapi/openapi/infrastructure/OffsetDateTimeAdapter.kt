/*
 * Maps OffsetDateTime values to and from ISO-8601 text with a UTC offset, for Moshi to use once
 * this adapter is registered.
 */
package jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure

import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Convert from [String] to [OffsetDateTime] and vice versa
 */
class OffsetDateTimeAdapter {

    @ToJson
    fun toJson(
        value: OffsetDateTime,
    ): String = DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(value)

    /**
     * Throws DateTimeParseException when the text lacks an offset or is not in ISO form.
     */
    @FromJson
    fun fromJson(
        value: String,
    ): OffsetDateTime = OffsetDateTime.parse(value, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
}
