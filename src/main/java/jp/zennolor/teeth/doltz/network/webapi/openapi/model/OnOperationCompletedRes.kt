/*
 * Holds three point values that Moshi maps from JSON: awardPoint, point and exchangePoint. They
 * are parceled as three ints, written and read in that same order.
 */
package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class OnOperationCompletedRes(
    @Json(name = "awardPoint")
    val awardPoint: Int,

    @Json(name = "point")
    val point: Int,

    @Json(name = "exchangePoint")
    val exchangePoint: Int,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<OnOperationCompletedRes> {
        override fun createFromParcel(parcel: Parcel): OnOperationCompletedRes {
            // The three reads are matched to the fields by position, in left-to-right argument
            // order. Because all three are ints, reordering only the reads or only the writes
            // would swap values without any error.
            return OnOperationCompletedRes(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<OnOperationCompletedRes?> {
            return arrayOfNulls(size)
        }

    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(awardPoint)
        out.writeInt(point)
        out.writeInt(exchangePoint)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OnOperationCompletedRes> = Creator()
    }
}
