package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcelable

import com.squareup.moshi.Json

import kotlinx.parcelize.Parcelize

/**
 * 認証チャレンジコード取得レスポンス
 *
 * @param challengeCode 認証チャレンジコード
 */
@Parcelize
data class GetAuthChallengeCodeRes(

    @Json(name = "challengeCode")
    val challengeCode: String

) : Parcelable
