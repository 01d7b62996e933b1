package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import y6.p_2

/**
 * 歯ブラシ評価時のレスポンス情報POJO
 */
@Parcelize
data class PostBrushEvaluationRes(

    // 付与されたポイント数、もしくはポイントなしの場合はnull
    @p_2(name = "awardPoint")
    val awardPoint: Int? = null

) : Parcelable
