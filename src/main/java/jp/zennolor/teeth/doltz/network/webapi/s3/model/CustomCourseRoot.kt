/*
 * Wraps the course list read from the capitalized JSON key CustomCourse.
 */
package jp.zennolor.teeth.doltz.network.webapi.s3.model

import com.squareup.moshi.Json

data class CustomCourseRoot(
    @Json(name = "CustomCourse") val customCourse: List<CustomCourse>
)
