package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class PostEventReq (
    @Json(name = "eventCode") val eventCode: String,
    @Json(name = "eventData") val eventData: PostEventReqEventData,
    @Json(name = "shouldGivePoint") val shouldGivePoint: Boolean
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(eventCode)
        eventData.writeToParcel(out, flags)
        out.writeInt(if (shouldGivePoint) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<PostEventReq> {
        override fun createFromParcel(parcel: Parcel): PostEventReq {
            // The nested data is read with its own CREATOR at the position where it was written,
            // after the code string; PostDeviceReq writes the same fields in another order, so the
            // two parcel layouts cannot be swapped.
            return PostEventReq(
                parcel.readString()!!,
                PostEventReqEventData.CREATOR.createFromParcel(parcel),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<PostEventReq?> {
            return arrayOfNulls(size)
        }
    }
}
