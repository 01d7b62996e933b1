/*
 * Maps three string keys, where Data and AppVersion are capitalized while jsonVersion is
 * camel-case.
 */
package jp.zennolor.teeth.doltz.network.webapi.s3.model

import com.squareup.moshi.Json

data class InitialDataInfo(
    @Json(name = "Data") val data: String,
    @Json(name = "AppVersion") val appVersion: String,
    @Json(name = "jsonVersion") val jsonVersion: String
)
