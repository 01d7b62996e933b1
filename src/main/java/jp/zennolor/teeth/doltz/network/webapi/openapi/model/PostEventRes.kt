/*
 * Holds three required point totals read from JSON by Moshi, and copies them to and from an
 * Android Parcel as plain ints.
 */
package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class PostEventRes (

    @Json(name = "awardPoint")
    val awardPoint: Int,

    @Json(name = "point")
    val point: Int,

    @Json(name = "exchangePoint")
    val exchangePoint: Int

) : Parcelable {
    /**
     * No presence flags are used, because every field is non-null. The reads follow the write
     * order exactly: awardPoint, then point, then exchangePoint.
     */
    private constructor(out: Parcel) : this(
        awardPoint = out.readInt(),
        point = out.readInt(),
        exchangePoint = out.readInt()
    )

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(awardPoint)
        out.writeInt(point)
        out.writeInt(exchangePoint)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PostEventRes> {
            override fun createFromParcel(parcel: Parcel) = PostEventRes(parcel)

            override fun newArray(size: Int) = arrayOfNulls<PostEventRes>(size)
        }
    }
}
