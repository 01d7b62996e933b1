package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class PostDeviceRes (
    @Json(name = "awardPoint") val awardPoint: Int,
    @Json(name = "point") val point: Int,
    @Json(name = "exchangePoint") val exchangePoint: Int
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(awardPoint)
        out.writeInt(point)
        out.writeInt(exchangePoint)
    }

    companion object CREATOR : Parcelable.Creator<PostDeviceRes> {
        override fun createFromParcel(parcel: Parcel): PostDeviceRes {
            // Kotlin evaluates arguments left to right, so the three reads restore awardPoint,
            // point and exchangePoint in the order writeToParcel wrote them.
            return PostDeviceRes(parcel.readInt(), parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<PostDeviceRes?> {
            return arrayOfNulls(size)
        }
    }
}
