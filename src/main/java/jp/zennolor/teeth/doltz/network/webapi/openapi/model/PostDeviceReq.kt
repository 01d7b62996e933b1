package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class PostDeviceReq(
    @Json(name = "eventData") val eventData: PostEventReqEventData,
    @Json(name = "eventCode") val eventCode: String,
    @Json(name = "shouldGivePoint") val shouldGivePoint: Boolean
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        eventData.writeToParcel(out, flags)
        out.writeString(eventCode)
        // The flag is stored as an int, 1 for true and 0 for false, and any nonzero value reads
        // back as true.
        out.writeInt(if (shouldGivePoint) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<PostDeviceReq> {
        override fun createFromParcel(parcel: Parcel): PostDeviceReq {
            return PostDeviceReq(
                PostEventReqEventData.CREATOR.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<PostDeviceReq?> {
            return arrayOfNulls(size)
        }
    }
}
