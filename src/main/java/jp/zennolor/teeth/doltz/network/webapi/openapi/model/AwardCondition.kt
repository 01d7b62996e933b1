package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcelable

import com.squareup.moshi.Json

import kotlinx.parcelize.Parcelize

/**
 * 表彰条件
 *
 * @param awardPoint 表彰ポイント
 * @param text 表彰条件テキスト
 */
@Parcelize
data class AwardCondition(

    @Json(name = "awardPoint")
    val awardPoint: Int,

    @Json(name = "text")
    val text: String

) : Parcelable
