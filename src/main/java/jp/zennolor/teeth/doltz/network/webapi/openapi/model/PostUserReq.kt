/*
 * Holds the password for creating a user, under the JSON key "password", and passes it between
 * Android components as a Parcel holding one string.
 */
package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class PostUserReq(
        @Json(name = "password") val password: String
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(password)
    }

    class Creator : Parcelable.Creator<PostUserReq> {
        override fun createFromParcel(parcel: Parcel): PostUserReq {
            // The `!!` throws if the parcel holds a null string, since password is non-null.
            return PostUserReq(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<PostUserReq?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PostUserReq> = Creator()
    }
}
