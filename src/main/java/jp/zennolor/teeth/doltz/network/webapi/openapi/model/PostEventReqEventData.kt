/*
 * Event payload that Moshi maps to JSON by the @Json names and that Android passes between
 * components as a Parcelable. Parceling goes by position: writeToParcel writes the 39 values from
 * values() one after another, and createFromParcel reads 39 values back and casts each one by
 * index into the constructor. So values(), the read count and the casts must change together with
 * the constructor; changing one without the others makes the later values land in the wrong
 * fields.
 */
package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * イベント情報 (eventData of PostEventReq, PostBrushReq, PostBrushDeleteReq, PostDeviceReq and
 * PutBrushReq). Every field is optional; null fields are left out of the JSON.
 */
data class PostEventReqEventData(
    @Json(name = "nickName") val nickName: String? = null,
    @Json(name = "birthDate") val birthDate: Int? = null,
    @Json(name = "sex") val sex: Int? = null,
    @Json(name = "usePeriod") val usePeriod: Int? = null,
    @Json(name = "troubles") val troubles: List<Int?>? = null,
    @Json(name = "worstTrouble") val worstTrouble: Int? = null,
    @Json(name = "attendDentist") val attendDentist: Boolean? = null,
    @Json(name = "bleeding") val bleeding: Boolean? = null,
    @Json(name = "swelling") val swelling: Boolean? = null,
    @Json(name = "pain") val pain: Boolean? = null,
    @Json(name = "status") val status: Boolean? = null,
    @Json(name = "brushUsePeriod") val brushUsePeriod: Int? = null,
    @Json(name = "brushReasonStore") val brushReasonStore: Int? = null,
    @Json(name = "brushReasonWish") val brushReasonWish: Int? = null,
    @Json(name = "date") val date: Int? = null,
    @Json(name = "change") val change: Boolean? = null,
    @Json(name = "model") val model: String? = null,
    @Json(name = "battery") val battery: Int? = null,
    @Json(name = "privacySetting") val privacySetting: PostEventReqEventDataPrivacySetting? = null,
    @Json(name = "mode") val mode: Int? = null,
    @Json(name = "time") val time: Int? = null,
    @Json(name = "recommendMode") val recommendMode: Int? = null,
    @Json(name = "finishMode") val finishMode: Int? = null,
    @Json(name = "results") val results: PostEventReqEventDataResults? = null,
    @Json(name = "modeNo") val modeNo: Int? = null,
    @Json(name = "movieId") val movieId: Int? = null,
    @Json(name = "complete") val complete: Boolean? = null,
    @Json(name = "watchContents") val watchContents: List<PostEventReqEventDataWatchCounts?>? = null,
    @Json(name = "courseName") val courseName: String? = null,
    @Json(name = "courseType") val courseType: Int? = null,
    @Json(name = "coursePositionUp") val coursePositionUp: List<Int?>? = null,
    @Json(name = "coursePositionDown") val coursePositionDown: List<Int?>? = null,
    @Json(name = "courseMouthPathUp") val courseMouthPathUp: List<PostEventReqEventDataAppendBrushingPoints?>? = null,
    @Json(name = "courseMouthPathDown") val courseMouthPathDown: List<PostEventReqEventDataAppendBrushingPoints?>? = null,
    @Json(name = "answer") val answer: List<String?>? = null,
    @Json(name = "deviceNumber") val deviceNumber: String? = null,
    @Json(name = "brushNumber") val brushNumber: String? = null,
    @Json(name = "dailyBrushCount") val dailyBrushCount: Long? = null,
    @Json(name = "checkCount") val checkCount: Int? = null
) : Parcelable {
    // Zero, since no field holds a file descriptor.
    override fun describeContents(): Int = 0

    /** Each field in declaration order through writeValue, which keeps nulls. */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // writeValue tags each value with its type, so Integer, Long, Boolean, String and List
        // values come back as those types, which the casts in createFromParcel depend on; nested
        // objects must be types writeValue can write, or it throws.
        values().forEach { out.writeValue(it) }
    }

    // Position here is the parcel slot: nickName is slot 0, dailyBrushCount slot 37 and checkCount
    // slot 38, matching v[0], v[37] and v[38] in createFromParcel.
    private fun values(): List<Any?> = listOf(
        nickName, birthDate, sex, usePeriod, troubles, worstTrouble, attendDentist, bleeding,
        swelling, pain, status, brushUsePeriod, brushReasonStore, brushReasonWish, date, change,
        model, battery, privacySetting, mode, time, recommendMode, finishMode, results, modeNo,
        movieId, complete, watchContents, courseName, courseType, coursePositionUp,
        coursePositionDown, courseMouthPathUp, courseMouthPathDown, answer, deviceNumber,
        brushNumber, dailyBrushCount, checkCount
    )

    // Casts to List<...> cannot check element types at runtime, so the warning is silenced; a
    // mismatched element would only show up where the list is read.
    @Suppress("UNCHECKED_CAST")
    companion object CREATOR : Parcelable.Creator<PostEventReqEventData> {
        override fun createFromParcel(parcel: Parcel): PostEventReqEventData {
            // readValue uses this loader to find the app's nested Parcelable classes when
            // rebuilding them.
            val loader = PostEventReqEventData::class.java.classLoader
            // List(39) calls the lambda for indices 0 to 38 in order, matching the sequential
            // reads the Parcel needs.
            val v = List(39) { parcel.readValue(loader) }
            // A null slot casts to any nullable type, so fields written as null come back null;
            // slot 37, for example, was written as a Long and casts to Long?.
            return PostEventReqEventData(
                v[0] as String?, v[1] as Int?, v[2] as Int?, v[3] as Int?, v[4] as List<Int?>?,
                v[5] as Int?, v[6] as Boolean?, v[7] as Boolean?, v[8] as Boolean?, v[9] as Boolean?,
                v[10] as Boolean?, v[11] as Int?, v[12] as Int?, v[13] as Int?, v[14] as Int?,
                v[15] as Boolean?, v[16] as String?, v[17] as Int?,
                v[18] as PostEventReqEventDataPrivacySetting?, v[19] as Int?, v[20] as Int?,
                v[21] as Int?, v[22] as Int?, v[23] as PostEventReqEventDataResults?, v[24] as Int?,
                v[25] as Int?, v[26] as Boolean?, v[27] as List<PostEventReqEventDataWatchCounts?>?,
                v[28] as String?, v[29] as Int?, v[30] as List<Int?>?, v[31] as List<Int?>?,
                v[32] as List<PostEventReqEventDataAppendBrushingPoints?>?,
                v[33] as List<PostEventReqEventDataAppendBrushingPoints?>?,
                v[34] as List<String?>?, v[35] as String?, v[36] as String?, v[37] as Long?,
                v[38] as Int?
            )
        }

        // Returns an array of the requested size with every slot null.
        override fun newArray(size: Int): Array<PostEventReqEventData?> = arrayOfNulls(size)
    }
}
