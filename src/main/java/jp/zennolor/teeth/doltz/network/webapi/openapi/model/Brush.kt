package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcelable

import com.squareup.moshi.Json

import kotlinx.parcelize.Parcelize

/**
 * 歯ブラシ情報
 *
 * @param brushNumber 歯ブラシ番号
 * @param brushUsedAt 歯ブラシ使用日時
 * @param totalUsePerBrush 歯ブラシごとの総使用回数
 * @param brushCheckedAt 歯ブラシチェック日時
 * @param brushCheck 歯ブラシチェック値
 * @param brushEvaluate 歯ブラシ評価
 * @param evaluate 評価
 */
@Parcelize
data class Brush(

    @Json(name = "brushNumber")
    val brushNumber: String,

    @Json(name = "brushUsedAt")
    val brushUsedAt: Long,

    @Json(name = "totalUsePerBrush")
    val totalUsePerBrush: Int,

    @Json(name = "brushCheckedAt")
    val brushCheckedAt: Long,

    @Json(name = "brushCheck")
    val brushCheck: Int,

    @Json(name = "brushEvaluate")
    val brushEvaluate: Boolean,

    @Json(name = "evaluate")
    val evaluate: Int?

) : Parcelable
