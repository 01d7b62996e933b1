package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import com.squareup.moshi.Json

/**
 * 歯ブラシ評価時のリクエスト情報POJO
 */
@Parcelize
data class PostBrushEvaluationReq(

    // 歯ブラシ番号
    @Json(name = "brushNumber")
    val brushNumber: String

) : Parcelable
