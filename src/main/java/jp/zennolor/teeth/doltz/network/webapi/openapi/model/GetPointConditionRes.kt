/*
 * Holds the list from the "awardConditions" key and makes it Parcelable with a size-prefixed
 * layout. The element count is written first, then each AwardCondition through its own
 * writeToParcel, and the reader takes them back in that order.
 */
package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.parcelableCreator

data class GetPointConditionRes(
    @Json(name = "awardConditions")
    val awardConditions: List<AwardCondition>
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<GetPointConditionRes> {
        override fun createFromParcel(parcel: Parcel): GetPointConditionRes {
            // The count sets the ArrayList's capacity and the number of repeat passes. For
            // example, a parcel holding 3 followed by three AwardCondition records gives a
            // three-element list, and 0 gives an empty list.
            val size = parcel.readInt()
            val awardConditions = ArrayList<AwardCondition>(size).apply {
                repeat(size) {
                    add(parcelableCreator<AwardCondition>().createFromParcel(parcel))
                }
            }
            return GetPointConditionRes(awardConditions)
        }

        override fun newArray(size: Int): Array<GetPointConditionRes?> {
            return arrayOfNulls(size)
        }

    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(awardConditions.size)
        awardConditions.forEach {
            it.writeToParcel(out, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetPointConditionRes> = Creator()
    }
}
