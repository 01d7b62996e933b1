/*
 * Holds an event payload, an event code and a point flag that Moshi maps to the eventData,
 * eventCode and shouldGivePoint keys, and makes them Parcelable. The nested PostEventReqEventData
 * is written inline first, then the code string, then the flag.
 */
package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class PostBrushDeleteReq(
    @Json(name = "eventData")
    val eventData: PostEventReqEventData,

    @Json(name = "eventCode")
    val eventCode: String,

    @Json(name = "shouldGivePoint")
    val shouldGivePoint: Boolean
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<PostBrushDeleteReq> {
        override fun createFromParcel(parcel: Parcel): PostBrushDeleteReq {
            // shouldGivePoint is carried as an int. writeToParcel writes 1 for true and 0 for
            // false, and here any nonzero value reads back as true. eventData has to be read first
            // so that the string and the int after it are read from the right place.
            return PostBrushDeleteReq(
                PostEventReqEventData.CREATOR.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<PostBrushDeleteReq?> {
            return arrayOfNulls(size)
        }

    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        eventData.writeToParcel(out, flags)
        out.writeString(eventCode)
        out.writeInt(if (shouldGivePoint) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PostBrushDeleteReq> = Creator()
    }
}
