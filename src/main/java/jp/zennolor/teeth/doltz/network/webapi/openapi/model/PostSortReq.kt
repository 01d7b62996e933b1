/*
 * Wraps a required list of strings in a JSON request body and passes it through an Android Parcel
 * as a string list.
 */
package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class PostSortReq (

    @Json(name = "sortBrush")
    val sortBrush: List<String>

) : Parcelable {
    /**
     * createStringArrayList gives null only when a null list was written. writeToParcel always
     * writes the non-null sortBrush, so the !! holds for parcels made by this class.
     */
    private constructor(out: Parcel) : this(
        sortBrush = out.createStringArrayList()!!
    )

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeStringList(sortBrush)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PostSortReq> {
            override fun createFromParcel(parcel: Parcel) = PostSortReq(parcel)

            override fun newArray(size: Int) = arrayOfNulls<PostSortReq>(size)
        }
    }
}
