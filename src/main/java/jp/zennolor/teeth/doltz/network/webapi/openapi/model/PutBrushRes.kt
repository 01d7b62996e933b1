/*
 * Wraps the award point count returned for a brushing request, read from the JSON key "awardPoint"
 * and stored in a Parcel as one int.
 */
package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class PutBrushRes(
        @Json(name = "awardPoint") val awardPoint: Int
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(awardPoint)
    }

    class Creator : Parcelable.Creator<PutBrushRes> {
        override fun createFromParcel(parcel: Parcel): PutBrushRes {
            return PutBrushRes(
                    parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<PutBrushRes?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PutBrushRes> = Creator()
    }
}
