package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import com.squareup.moshi.Json

/**
 * 歯ブラシ登録時のリクエスト情報POJO
 */
@Parcelize
data class PostBrushReq(

    // イベント情報
    @Json(name = "eventData")
    val eventData: PostEventReqEventData,

    // イベントコード
    @Json(name = "eventCode")
    val eventCode: String,

    // ポイント付与の可否
    @Json(name = "shouldGivePoint")
    val shouldGivePoint: Boolean

) : Parcelable
