package jp.zennolor.teeth.doltz.network.webapi.s3.model

import com.squareup.moshi.Json

/**
 * アンケート
 *
 * @param count アンケートの回答回数
 * @param bleeding 出血有
 * @param swelling 腫れ有
 * @param pain 痛み有
 * @param status 上述のいずれの症状も無し
 * @param thingSatisfying 本体満足度
 * @param applicationSatisfying アプリ満足度
 */
data class Questionnaire(
    @Json(name = "count") val count: Int,
    @Json(name = "bleeding") val bleeding: Boolean,
    @Json(name = "swelling") val swelling: Boolean,
    @Json(name = "pain") val pain: Boolean,
    @Json(name = "status") val status: Boolean,
    @Json(name = "thingSatisfying") val thingSatisfying: Int,
    @Json(name = "applicationSatisfying") val applicationSatisfying: Int,
)
