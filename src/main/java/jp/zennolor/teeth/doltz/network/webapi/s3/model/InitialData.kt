/*
 * Binds a seven-key JSON object to non-null properties, with troubles read as an integer list and
 * attendDentist as a boolean.
 */
package jp.zennolor.teeth.doltz.network.webapi.s3.model

import com.squareup.moshi.Json

data class InitialData(
    @Json(name= "nickName")val nickName: String,
    @Json(name= "birthDate")val birthDate: Int,
    @Json(name= "sex")val sex: Int,
    @Json(name= "usePeriod")val usePeriod: Int,
    @Json(name= "troubles")val troubles: List<Int>,
    @Json(name= "worstTrouble")val worstTrouble: Int,
    @Json(name= "attendDentist")val attendDentist: Boolean
)
