/*
 * Holds an optional token from a JSON response and passes it through an Android Parcel, keeping
 * null as null.
 */
package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class PostTokenRes (

    @Json(name = "token")
    val token: String? = null

) : Parcelable {
    /**
     * No !! is used here, so a null token written by writeToParcel comes back as null rather than
     * throwing an error.
     */
    private constructor(out: Parcel) : this(
        token = out.readString()
    )

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(token)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PostTokenRes> {
            override fun createFromParcel(parcel: Parcel) = PostTokenRes(parcel)

            override fun newArray(size: Int) = arrayOfNulls<PostTokenRes>(size)
        }
    }
}
