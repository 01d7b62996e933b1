package jp.zennolor.teeth.doltz.network.webapi.s3.model

import json.JsonName

/**
 * Each JsonName must stay spelled like its InitialDataEnum key, from bDt72 through isUseBle. The
 * five trailing fields have no enum entry. When Kotlin callers omit them, they default to 1 or
 * true. The moviePlayNN and moviePlayCompNN fields come in pairs numbered 01 to 10.
 */
data class ApplicationData(
    @JsonName(name = "bDt72")
    val bDt72: Boolean,
    @JsonName(name = "chgBrushDay")
    val chgBrushDay: Long,
    @JsonName(name = "lastCreateMode")
    val lastCreateMode: Int,
    @JsonName(name = "moviePlay01")
    val moviePlay01: Int,
    @JsonName(name = "moviePlayComp01")
    val moviePlayComp01: Int,
    @JsonName(name = "moviePlay02")
    val moviePlay02: Int,
    @JsonName(name = "moviePlayComp02")
    val moviePlayComp02: Int,
    @JsonName(name = "moviePlay03")
    val moviePlay03: Int,
    @JsonName(name = "moviePlayComp03")
    val moviePlayComp03: Int,
    @JsonName(name = "moviePlay04")
    val moviePlay04: Int,
    @JsonName(name = "moviePlayComp04")
    val moviePlayComp04: Int,
    @JsonName(name = "moviePlay05")
    val moviePlay05: Int,
    @JsonName(name = "moviePlayComp05")
    val moviePlayComp05: Int,
    @JsonName(name = "moviePlay06")
    val moviePlay06: Int,
    @JsonName(name = "moviePlayComp06")
    val moviePlayComp06: Int,
    @JsonName(name = "moviePlay07")
    val moviePlay07: Int,
    @JsonName(name = "moviePlayComp07")
    val moviePlayComp07: Int,
    @JsonName(name = "moviePlay08")
    val moviePlay08: Int,
    @JsonName(name = "moviePlayComp08")
    val moviePlayComp08: Int,
    @JsonName(name = "moviePlay09")
    val moviePlay09: Int,
    @JsonName(name = "moviePlayComp09")
    val moviePlayComp09: Int,
    @JsonName(name = "moviePlay10")
    val moviePlay10: Int,
    @JsonName(name = "moviePlayComp10")
    val moviePlayComp10: Int,
    @JsonName(name = "isUseBle")
    val isUseBle: Boolean,
    @JsonName(name = "appNoticePress")
    val appNoticePress: Int = 1,
    @JsonName(name = "appNoticeAngle")
    val appNoticeAngle: Int = 1,
    @JsonName(name = "appNoticeMove")
    val appNoticeMove: Int = 1,
    @JsonName(name = "isCompletedBrushSuggestion")
    val isCompletedBrushSuggestion: Boolean = true,
    @JsonName(name = "isJalviVoUsed")
    val isJalviVoUsed: Boolean = true,
)
