/*
 * Carries the values of the JSON keys "transferCode" and "url", and parcels them as two strings in
 * that fixed order.
 */
package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class GetDataTransferCodeRes(
    @Json(name = "transferCode")
    val transferCode: String,

    @Json(name = "url")
    val url: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<GetDataTransferCodeRes> {
        override fun createFromParcel(parcel: Parcel): GetDataTransferCodeRes {
            // Both fields are non-null, so each string read is asserted with !!. The first string
            // becomes transferCode and the second becomes url, matching the order in
            // writeToParcel.
            return GetDataTransferCodeRes(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<GetDataTransferCodeRes?> {
            return arrayOfNulls(size)
        }

    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(transferCode)
        out.writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetDataTransferCodeRes> = Creator()
    }
}
