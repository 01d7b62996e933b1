/*
 * Holds the application settings that Moshi converts to and from JSON, with each @Json annotation
 * fixing the JSON property name apart from the Kotlin name. The first twenty-four names match the
 * strings held by InitialDataEnum from DT_72_CONNECTED through IS_USE_BLE, so the two lists stay
 * in step only if a rename is made in both.
 */
package jp.zennolor.teeth.doltz.network.webapi.s3.model

import com.squareup.moshi.Json

/**
 * With Moshi's Kotlin support, the first twenty-four properties are non-null and have no default,
 * so JSON that omits one or sets it to null fails to decode. The last five take the defaults shown
 * when their key is absent: 1 for each appNotice value and true for both flags. chgBrushDay is a
 * Long, so it can hold whole numbers beyond the Int range.
 */
data class ApplicationData(
    @Json(name = "bDt72")
    val bDt72: Boolean,
    @Json(name = "chgBrushDay")
    val chgBrushDay: Long,
    @Json(name = "lastCreateMode")
    val lastCreateMode: Int,
    @Json(name = "moviePlay01")
    val moviePlay01: Int,
    @Json(name = "moviePlayComp01")
    val moviePlayComp01: Int,
    @Json(name = "moviePlay02")
    val moviePlay02: Int,
    @Json(name = "moviePlayComp02")
    val moviePlayComp02: Int,
    @Json(name = "moviePlay03")
    val moviePlay03: Int,
    @Json(name = "moviePlayComp03")
    val moviePlayComp03: Int,
    @Json(name = "moviePlay04")
    val moviePlay04: Int,
    @Json(name = "moviePlayComp04")
    val moviePlayComp04: Int,
    @Json(name = "moviePlay05")
    val moviePlay05: Int,
    @Json(name = "moviePlayComp05")
    val moviePlayComp05: Int,
    @Json(name = "moviePlay06")
    val moviePlay06: Int,
    @Json(name = "moviePlayComp06")
    val moviePlayComp06: Int,
    @Json(name = "moviePlay07")
    val moviePlay07: Int,
    @Json(name = "moviePlayComp07")
    val moviePlayComp07: Int,
    @Json(name = "moviePlay08")
    val moviePlay08: Int,
    @Json(name = "moviePlayComp08")
    val moviePlayComp08: Int,
    @Json(name = "moviePlay09")
    val moviePlay09: Int,
    @Json(name = "moviePlayComp09")
    val moviePlayComp09: Int,
    @Json(name = "moviePlay10")
    val moviePlay10: Int,
    @Json(name = "moviePlayComp10")
    val moviePlayComp10: Int,
    @Json(name = "isUseBle")
    val isUseBle: Boolean,
    @Json(name = "appNoticePress")
    val appNoticePress: Int = 1,
    @Json(name = "appNoticeAngle")
    val appNoticeAngle: Int = 1,
    @Json(name = "appNoticeMove")
    val appNoticeMove: Int = 1,
    @Json(name = "isCompletedBrushSuggestion")
    val isCompletedBrushSuggestion: Boolean = true,
    @Json(name = "isJalviVoUsed")
    val isJalviVoUsed: Boolean = true,
)
