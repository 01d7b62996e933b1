/*
 * Pairs an optional movieId with an optional count for JSON through Moshi and for Android Parcels.
 * Each nullable int is written as a presence flag and then its value, and it is read back in the
 * same order.
 */
package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class PostEventReqEventDataWatchCounts (

    @Json(name = "movieId")
    val movieId: Int? = null,

    @Json(name = "count")
    val count: Int? = null

) : Parcelable {
    /**
     * The ints 0, 1, 3 decode as movieId = null and count = 3, because a zero flag uses up only
     * that one int.
     */
    private constructor(out: Parcel) : this(
        movieId = out.readInt().let { if (it == 0) null else out.readInt() },
        count = out.readInt().let { if (it == 0) null else out.readInt() }
    )

    /**
     * The write order, movieId before count, must stay in step with the reads in the constructor
     * above.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (movieId == null) out.writeInt(0) else { out.writeInt(1); out.writeInt(movieId) }
        if (count == null) out.writeInt(0) else { out.writeInt(1); out.writeInt(count) }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PostEventReqEventDataWatchCounts> {
            override fun createFromParcel(parcel: Parcel) = PostEventReqEventDataWatchCounts(parcel)

            override fun newArray(size: Int) = arrayOfNulls<PostEventReqEventDataWatchCounts>(size)
        }
    }
}
