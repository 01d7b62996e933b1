package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import com.squareup.moshi.Json

/**
 * 歯ブラシ評価時のレスポンス情報POJO
 */
@Parcelize
data class PostBrushEvaluationRes(

    // 付与されたポイント数、もしくはポイントなしの場合はnull
    @Json(name = "awardPoint")
    val awardPoint: Int? = null

) : Parcelable
