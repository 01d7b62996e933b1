/*
 * Holds the four JSON fields Moshi maps for a data transfer response, and carries the object
 * through an Android Parcel by writing uuid, password, url and createdAt in that order and reading
 * them back in the same order.
 */
package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class PostDataTransferRes(
    @Json(name = "uuid") val uuid: String,
    @Json(name = "password") val password: String,
    @Json(name = "url") val url: String,
    @Json(name = "createdAt") val createdAt: Long
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(uuid)
        out.writeString(password)
        out.writeString(url)
        out.writeLong(createdAt)
    }

    companion object CREATOR : Parcelable.Creator<PostDataTransferRes> {
        override fun createFromParcel(parcel: Parcel): PostDataTransferRes {
            // Reads must follow the write order exactly; a null string from the parcel throws here
            // because of the non-null assertions.
            return PostDataTransferRes(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readLong())
        }

        override fun newArray(size: Int): Array<PostDataTransferRes?> {
            return arrayOfNulls(size)
        }
    }
}
