/*
 * Holds a brush-management response that Moshi maps from the JSON keys named in each @Json
 * annotation, and passes it between Android components as a Parcelable. writeToParcel and
 * Creator.createFromParcel must handle the fields in the same order: device number, registration
 * time, brush list, then recommended brush. Every field may be null, so each non-string field is
 * preceded by an int presence flag that the reader checks before reading the value.
 */
package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.parcelableCreator

data class GetBrushManagement(
    @Json(name = "deviceNumber")
    val deviceNumber: String?,
    @Json(name = "deviceRegisteredAt")
    val deviceRegisteredAt: Long?,
    @Json(name = "brushes")
    val brushes: List<Brush>?,
    @Json(name = "recommendBrush")
    val recommendBrush: RecommendBrush?

) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<GetBrushManagement> {
        override fun createFromParcel(parcel: Parcel): GetBrushManagement {
            val deviceNumber = parcel.readString()
            // A flag of 0 gives null without reading a long, and any other flag reads the long
            // that follows.
            val deviceRegisteredAt = if (parcel.readInt() == 0) null else parcel.readLong()
            val brushes = if (parcel.readInt() == 0) null else {
                // writeToParcel puts this count right after the presence flag. For example, flag
                // 1, count 2, then two Brush records gives a two-element list.
                val size = parcel.readInt()
                ArrayList<Brush>(size).apply {
                    repeat(size) {
                        add(parcelableCreator<Brush>().createFromParcel(parcel))
                    }
                }
            }
            // RecommendBrush is rebuilt through its CREATOR, so that creator must read exactly
            // what RecommendBrush.writeToParcel writes, or the fields after it would be misread.
            val recommendBrush =
                if (parcel.readInt() == 0) null else jp.zennolor.teeth.doltz.network.webapi.openapi.model.RecommendBrush.CREATOR.createFromParcel(
                    parcel
                )
            return GetBrushManagement(deviceNumber, deviceRegisteredAt, brushes, recommendBrush)
        }

        override fun newArray(size: Int): Array<GetBrushManagement?> {
            return arrayOfNulls(size)
        }

    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(deviceNumber)
        // Each nullable field is preceded by a marker: 0 for null, 1 for a present value
        if (deviceRegisteredAt == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeLong(deviceRegisteredAt)
        }
        if (brushes == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(brushes.size)
            brushes.forEach {
                it.writeToParcel(out, flags)
            }
        }
        if (recommendBrush == null) out.writeInt(0) else {
            out.writeInt(1)
            recommendBrush.writeToParcel(out, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetBrushManagement> = GetBrushManagement.Creator()
    }
}
