/*
 * Wraps the non-null coupon list that Moshi maps from the "coupons" key, and parcels it as the
 * size followed by each Coupon in order. createFromParcel reads the size first and then rebuilds
 * that many Coupon objects.
 */
package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.parcelableCreator

data class GetCouponRes(
    @Json(name = "coupons")
    val coupons: List<Coupon>
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<GetCouponRes> {
        override fun createFromParcel(parcel: Parcel): GetCouponRes {
            // No null flag comes before the count because the list is never null. An empty list
            // writes 0 and reads back as an empty ArrayList.
            val size = parcel.readInt()
            val coupons = ArrayList<Coupon>(size).apply {
                repeat(size) {
                    add(parcelableCreator<Coupon>().createFromParcel(parcel))
                }
            }
            return GetCouponRes(coupons)
        }

        override fun newArray(size: Int): Array<GetCouponRes?> {
            return arrayOfNulls(size)
        }

    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(coupons.size)
        coupons.forEach {
            it.writeToParcel(out, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetCouponRes> = Creator()
    }
}
