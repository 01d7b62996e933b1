package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class PostEventReqEventDataBrushCheckResults(
    @Json(name = "model") val model: String? = null,
    @Json(name = "case") val case: Int? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(model)
        // Nullable int: presence flag, then the value
        if (case == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(case)
        }
    }

    companion object CREATOR : Parcelable.Creator<PostEventReqEventDataBrushCheckResults> {
        override fun createFromParcel(parcel: Parcel): PostEventReqEventDataBrushCheckResults {
            // Reads mirror writeToParcel: the string, then the flag; a flag of 0 leaves case null,
            // so a null case takes one int and a case of 2 takes two ints, 1 then 2.
            return PostEventReqEventDataBrushCheckResults(
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<PostEventReqEventDataBrushCheckResults?> {
            return arrayOfNulls(size)
        }
    }
}
