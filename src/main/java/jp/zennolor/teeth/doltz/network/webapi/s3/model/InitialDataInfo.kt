package jp.zennolor.teeth.doltz.network.webapi.s3.model

import y6.Json

/**
 * Keys mix casing: "Data" and "AppVersion" are capitalized, "jsonVersion" is not.
 */
data class InitialDataInfo(
    @Json(name = "Data") val data: String,
    @Json(name = "AppVersion") val appVersion: String,
    @Json(name = "jsonVersion") val jsonVersion: String
)
