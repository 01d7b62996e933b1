/*
 * Carries three optional integer lists, press, degree and move, as a JSON body mapped by Moshi,
 * and passes them through an Android Parcel. Both parcel methods handle the lists in the same
 * order, press then degree then move. An empty list is kept apart from null: it writes presence 1
 * and size 0, and it comes back as an empty ArrayList, not as null.
 */
package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

import com.squareup.moshi.Json

data class PostEventReqEventDataResults (

    @Json(name = "press")
    val press: List<Int>? = null,

    @Json(name = "degree")
    val degree: List<Int>? = null,

    @Json(name = "move")
    val move: List<Int>? = null

) : Parcelable {
    // Each list is a presence flag, then its size, then its elements.
    private constructor(out: Parcel) : this(
        press = out.readInt().let { if (it == 0) null else out.readInt().let { size -> ArrayList<Int>(size).apply { repeat(size) { add(out.readInt()) } } } },
        degree = out.readInt().let { if (it == 0) null else out.readInt().let { size -> ArrayList<Int>(size).apply { repeat(size) { add(out.readInt()) } } } },
        move = out.readInt().let { if (it == 0) null else out.readInt().let { size -> ArrayList<Int>(size).apply { repeat(size) { add(out.readInt()) } } } }
    )

    /**
     * The order here must match the constructor's reads, or every later value is decoded from the
     * wrong offset. For example, press = [5, 7], degree = null and move = [] write 1, 2, 5, 7, 0,
     * 1, 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (press == null) out.writeInt(0) else { out.writeInt(1); out.writeInt(press.size); press.forEach { out.writeInt(it) } }
        if (degree == null) out.writeInt(0) else { out.writeInt(1); out.writeInt(degree.size); degree.forEach { out.writeInt(it) } }
        if (move == null) out.writeInt(0) else { out.writeInt(1); out.writeInt(move.size); move.forEach { out.writeInt(it) } }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PostEventReqEventDataResults> {
            override fun createFromParcel(parcel: Parcel) = PostEventReqEventDataResults(parcel)

            override fun newArray(size: Int) = arrayOfNulls<PostEventReqEventDataResults>(size)
        }
    }
}
