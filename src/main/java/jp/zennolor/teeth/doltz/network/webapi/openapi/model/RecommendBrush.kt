/*
 * Carries a brush recommendation: a date, one main brush and two special brushes, a type, and
 * comments for the main and special brushes. Every field is nullable, and all of them go to and
 * from a Parcel as seven strings.
 */
package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class RecommendBrush(
        @Json(name = "recommendDate") val recommendDate: String?,
        @Json(name = "recommendBrush1") val recommendBrush1: String?,
        @Json(name = "recommendSpecialBrush1") val recommendSpecialBrush1: String?,
        @Json(name = "recommendSpecialBrush2") val recommendSpecialBrush2: String?,
        @Json(name = "type") val type: String?,
        @Json(name = "mainBrushComment") val mainBrushComment: String?,
        @Json(name = "specialBrushComment") val specialBrushComment: String?
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The strings are written in constructor order, and createFromParcel reads them back by
        // position with no tags, so adding or reordering a field needs the same change in both
        // methods.
        out.writeString(recommendDate)
        out.writeString(recommendBrush1)
        out.writeString(recommendSpecialBrush1)
        out.writeString(recommendSpecialBrush2)
        out.writeString(type)
        out.writeString(mainBrushComment)
        out.writeString(specialBrushComment)
    }

    class Creator : Parcelable.Creator<RecommendBrush> {
        override fun createFromParcel(parcel: Parcel): RecommendBrush {
            // Parcel.readString returns null for a null that was written, so missing JSON values
            // survive the round trip.
            return RecommendBrush(
                    parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<RecommendBrush?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecommendBrush> = Creator()
    }
}
