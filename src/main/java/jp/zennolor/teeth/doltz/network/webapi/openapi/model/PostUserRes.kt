/*
 * Carries the user-creation response, a uuid and an optional createdAt, parsed from JSON by Moshi
 * and written to a Parcel field by field.
 */
package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class PostUserRes(
        @Json(name = "uuid") val uuid: String,
        @Json(name = "createdAt") val createdAt: Long? = null
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(uuid)
        // A 0 or 1 flag comes before the long so that null can be told apart from a real value;
        // for example, a null createdAt writes only 0, and a createdAt of 5 writes 1 and then 5.
        if (createdAt == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(createdAt)
        }
    }

    class Creator : Parcelable.Creator<PostUserRes> {
        override fun createFromParcel(parcel: Parcel): PostUserRes {
            // Reads in the same order as writeToParcel; a 0 flag means no long follows.
            return PostUserRes(
                    parcel.readString()!!, if (parcel.readInt() == 0) null else parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<PostUserRes?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PostUserRes> = Creator()
    }
}
