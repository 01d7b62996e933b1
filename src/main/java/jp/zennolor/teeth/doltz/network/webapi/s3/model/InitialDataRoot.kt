/*
 * Moshi reads a JSON object holding four capitalised array keys into this data class, each array
 * becoming a typed list.
 */
package jp.zennolor.teeth.doltz.network.webapi.s3.model

import com.squareup.moshi.Json

data class InitialDataRoot(
    @Json(name = "InitialDataInfo") val initialDataInfo: List<InitialDataInfo>,
    @Json(name = "InitialData") val initialData: List<InitialData>,
    @Json(name = "ApplicationData") val applicationData: List<ApplicationData>,
    @Json(name = "BoxData") val boxData: List<BoxData>,
)
