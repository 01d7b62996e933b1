/*
 * Maps a six-key JSON object onto typed properties via Moshi @Json names, so renaming a property
 * never changes its JSON key.
 */
package jp.zennolor.teeth.doltz.network.webapi.s3.model

import com.squareup.moshi.Json

data class BoxData(
    @Json(name = "brushType") val brushType: Int,
    @Json(name = "brushingTime") val brushingTime: Int,
    @Json(name = "brushingSequence") val brushingSequence: Int,
    @Json(name = "courseName") val courseName: String,
    @Json(name = "pointInfo") val pointInfo: Boolean,
    @Json(name = "defaultModeNum") val defaultModeNum: Int
)
