package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcelable

import com.squareup.moshi.Json

import kotlinx.parcelize.Parcelize

/**
 * クーポン
 *
 * @param couponCode クーポンコード
 * @param expireAt クーポン有効期限
 */
@Parcelize
data class Coupon(

    @Json(name = "couponCode")
    val couponCode: String,

    @Json(name = "expireAt")
    val expireAt: Long

) : Parcelable
