/*
 * Moshi reads the top-level "Questionnaire" JSON array as Questionnaire entries.
 */
package jp.zennolor.teeth.doltz.network.webapi.s3.model

import com.squareup.moshi.Json

data class QuestionnaireRoot(
    @Json(name = "Questionnaire") val questionnaire: List<Questionnaire>,
)
