/*
 * Moshi adapter pair that writes a LocalDate as ISO local-date text (year-month-day, no time or
 * offset) and parses that form back.
 */
package jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure

import java.time.LocalDate
import java.time.format.DateTimeFormatter

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Convert from [String] to [LocalDate] and vice versa
 */
class LocalDateAdapter {
    @ToJson
    fun toJson(value: LocalDate): String = DateTimeFormatter.ISO_LOCAL_DATE.format(value)

    /**
     * Text in any other shape throws DateTimeParseException.
     */
    @FromJson
    fun fromJson(value: String): LocalDate = LocalDate.parse(value, DateTimeFormatter.ISO_LOCAL_DATE)
}
