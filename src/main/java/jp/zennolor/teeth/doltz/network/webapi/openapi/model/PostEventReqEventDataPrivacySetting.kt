/*
 * Holds two optional privacy flags as a JSON body mapped by Moshi, and lets that body pass through
 * an Android Parcel. Each flag is written as a presence int and then, if the flag is set, a 0 or 1
 * value. The private constructor reads the flags back in the same order, so it and writeToParcel
 * must change together.
 */
package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class PostEventReqEventDataPrivacySetting (

    @Json(name = "displayPopup")
    val displayPopup: Boolean? = null,

    @Json(name = "storeData")
    val storeData: Boolean? = null

) : Parcelable {
    /**
     * A presence int of 0 gives null and reads no value int. For example, the ints 1, 0, 0 decode
     * as displayPopup = false and storeData = null.
     */
    private constructor(out: Parcel) : this(
        displayPopup = out.readInt().let { if (it == 0) null else out.readInt() != 0 },
        storeData = out.readInt().let { if (it == 0) null else out.readInt() != 0 }
    )

    override fun writeToParcel(out: Parcel, flags: Int) {
        if (displayPopup == null) out.writeInt(0) else { out.writeInt(1); out.writeInt(if (displayPopup) 1 else 0) }
        if (storeData == null) out.writeInt(0) else { out.writeInt(1); out.writeInt(if (storeData) 1 else 0) }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PostEventReqEventDataPrivacySetting> {
            override fun createFromParcel(parcel: Parcel) = PostEventReqEventDataPrivacySetting(parcel)

            override fun newArray(size: Int) = arrayOfNulls<PostEventReqEventDataPrivacySetting>(size)
        }
    }
}
