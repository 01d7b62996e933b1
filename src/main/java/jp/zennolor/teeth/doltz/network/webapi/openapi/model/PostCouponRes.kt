package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import com.squareup.moshi.Json

/**
 * クーポン取得時のレスポンス情報POJO
 */
@Parcelize
data class PostCouponRes(

    // クーポンコード
    @Json(name = "couponCode")
    val couponCode: String,

    // クーポンの有効期限
    @Json(name = "expireAt")
    val expireAt: Long,

    // 使用者の所持ポイント
    @Json(name = "point")
    val point: Int,

    // 交換ポイント
    @Json(name = "exchangePoint")
    val exchangePoint: Int

) : Parcelable
