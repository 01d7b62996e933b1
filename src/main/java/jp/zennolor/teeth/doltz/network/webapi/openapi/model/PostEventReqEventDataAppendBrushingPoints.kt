package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class PostEventReqEventDataAppendBrushingPoints(
    @Json(name = "point") val point: Int? = null,
    @Json(name = "mode") val mode: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
         // Nullable int: presence flag, then the value
         if (point == null) {
             out.writeInt(0)
         } else {
             out.writeInt(1)
             out.writeInt(point)
         }
         out.writeString(mode)
    }

    companion object CREATOR : Parcelable.Creator<PostEventReqEventDataAppendBrushingPoints> {
        override fun createFromParcel(parcel: Parcel): PostEventReqEventDataAppendBrushingPoints {
            // The first int read is the flag: 0 gives null with no further read, while any other
            // value triggers a second read; a parcel holding 1, 30 gives point 30, and one holding
            // 0 gives null.
            return PostEventReqEventDataAppendBrushingPoints(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PostEventReqEventDataAppendBrushingPoints?> {
            return arrayOfNulls(size)
        }
    }
}
