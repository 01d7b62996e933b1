/*
 * Describes one JSON course entry made of five integer lists plus scalar settings, each bound to
 * its JSON key by a Moshi @Json name.
 */
package jp.zennolor.teeth.doltz.network.webapi.s3.model

import com.squareup.moshi.Json

/**
 * Only typeOfCare has a default, 3, so Kotlin callers building a course may omit it, while every
 * other argument is required.
 */
data class CustomCourse(
    @Json(name = "name") val name: String,
    @Json(name = "brushingTime") val brushingTime: Int,
    @Json(name = "upperLineArray") val upperLineArray: List<Int>,
    @Json(name = "lowerLineArray") val lowerLineArray: List<Int>,
    @Json(name = "awaseArray") val awaseArray: List<Int>,
    @Json(name = "upperTeethArray") val upperTeethArray: List<Int>,
    @Json(name = "lowerTeethArray") val lowerTeethArray: List<Int>,
    @Json(name = "brushingSequence") val brushingSequence: Int,
    @Json(name = "brushingPointInfo") val brushingPointInfo: Int,
    @Json(name = "pointType") val pointType: Int,
    @Json(name = "typeOfCare") val typeOfCare: Int = 3
)
