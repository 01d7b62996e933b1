/*
 * Bundles brushing event data, an event code and whether a point should be given into one request
 * body, nesting the event data's own parcel layout ahead of the other two fields.
 */
package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class PutBrushReq(
        @Json(name = "eventData") val eventData: PostEventReqEventData,
        @Json(name = "eventCode") val eventCode: String,
        @Json(name = "shouldGivePoint") val shouldGivePoint: Boolean
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The nested object is written first, so createFromParcel must read it first, through its
        // CREATOR, before the string and the flag.
        eventData.writeToParcel(out, flags)
        out.writeString(eventCode)
        // The Boolean is stored as an int: true becomes 1, and on read any non-zero value counts
        // as true.
        out.writeInt(if (shouldGivePoint) 1 else 0)
    }

    class Creator : Parcelable.Creator<PutBrushReq> {
        override fun createFromParcel(parcel: Parcel): PutBrushReq {
            return PutBrushReq(
                    PostEventReqEventData.CREATOR.createFromParcel(parcel), parcel.readString()!!, parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<PutBrushReq?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PutBrushReq> = Creator()
    }
}
