package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import y6.p_2

/**
 * 歯ブラシ登録時のリクエスト情報POJO
 */
@Parcelize
data class PostBrushReq(

    // イベント情報
    @p_2(name = "eventData")
    val eventData: PostEventReqEventData,

    // イベントコード
    @p_2(name = "eventCode")
    val eventCode: String,

    // ポイント付与の可否
    @p_2(name = "shouldGivePoint")
    val shouldGivePoint: Boolean

) : Parcelable
