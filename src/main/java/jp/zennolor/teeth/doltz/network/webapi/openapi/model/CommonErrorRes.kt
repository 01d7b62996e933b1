package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcelable

import com.squareup.moshi.Json

import kotlinx.parcelize.Parcelize

/**
 * 共通エラーレスポンス
 *
 * @param errorCode エラーコード
 * @param errorMessage エラーメッセージ
 */
@Parcelize
data class CommonErrorRes(

    @Json(name = "errorCode")
    val errorCode: Int,

    @Json(name = "errorMessage")
    val errorMessage: String

) : Parcelable
