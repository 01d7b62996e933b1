package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import com.squareup.moshi.Json

/**
 * 歯ブラシ登録時のレスポンス情報POJO
 */
@Parcelize
data class PostBrushRes(

    // 歯ブラシ登録完了時に付与されたポイント数
    @Json(name = "awardPoint")
    val awardPoint: Int,

    // 使用者の保有ポイント
    @Json(name = "point")
    val point: Int,

    // 交換ポイント
    @Json(name = "exchangePoint")
    val exchangePoint: Int

) : Parcelable
