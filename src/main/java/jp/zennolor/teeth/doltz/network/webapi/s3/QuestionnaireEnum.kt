/*
 * Pairs each questionnaire constant with its key string, exposed as key; no two constants here
 * share a key.
 */
package jp.zennolor.teeth.doltz.network.webapi.s3

enum class QuestionnaireEnum(val key: String) {
    QUESTIONNAIRE("Questionnaire"),
    COUNT("count"),
    BLEEDING("bleeding"),
    SWELLING("swelling"),
    PAIN("pain"),
    STATUS("status"),
    THING_SATISFYING("thingSatisfying"),
    APPLICATION_SATISFYING("applicationSatisfying")
}
