package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import y6.p_2

/**
 * クーポン取得時のレスポンス情報POJO
 */
@Parcelize
data class PostCouponRes(

    // クーポンコード
    @p_2(name = "couponCode")
    val couponCode: String,

    // クーポンの有効期限
    @p_2(name = "expireAt")
    val expireAt: Long,

    // 使用者の所持ポイント
    @p_2(name = "point")
    val point: Int,

    // 交換ポイント
    @p_2(name = "exchangePoint")
    val exchangePoint: Int

) : Parcelable
