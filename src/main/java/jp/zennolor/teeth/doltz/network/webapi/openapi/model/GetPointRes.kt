/*
 * Holds the point and exchangePoint values that Moshi reads from JSON, and parcels them as two
 * ints in that order.
 */
package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class GetPointRes(
    @Json(name = "point")
    val point: Int,
    @Json(name = "exchangePoint")
    val exchangePoint: Int
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<GetPointRes> {
        override fun createFromParcel(parcel: Parcel): GetPointRes {
            // Kotlin evaluates arguments from left to right, so the first int read becomes point
            // and the second becomes exchangePoint, matching writeToParcel.
            return GetPointRes(parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<GetPointRes?> {
            return arrayOfNulls(size)
        }

    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(point)
        out.writeInt(exchangePoint)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetPointRes> = Creator()
    }
}
