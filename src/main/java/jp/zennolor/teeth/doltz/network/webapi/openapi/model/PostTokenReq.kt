/*
 * Carries one required token string in a JSON request body and passes it through an Android
 * Parcel.
 */
package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class PostTokenReq (

    @Json(name = "token")
    val token: String

) : Parcelable {
    /**
     * readString can return null, but writeToParcel writes only the non-null token field. For that
     * reason, the !! holds for parcels that this class wrote.
     */
    private constructor(out: Parcel) : this(
        token = out.readString()!!
    )

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(token)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PostTokenReq> {
            override fun createFromParcel(parcel: Parcel) = PostTokenReq(parcel)

            override fun newArray(size: Int) = arrayOfNulls<PostTokenReq>(size)
        }
    }
}
