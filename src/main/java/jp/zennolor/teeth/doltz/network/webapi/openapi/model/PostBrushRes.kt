package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import y6.p_2

/**
 * 歯ブラシ登録時のレスポンス情報POJO
 */
@Parcelize
data class PostBrushRes(

    // 歯ブラシ登録完了時に付与されたポイント数
    @p_2(name = "awardPoint")
    val awardPoint: Int,

    // 使用者の保有ポイント
    @p_2(name = "point")
    val point: Int,

    // 交換ポイント
    @p_2(name = "exchangePoint")
    val exchangePoint: Int

) : Parcelable
