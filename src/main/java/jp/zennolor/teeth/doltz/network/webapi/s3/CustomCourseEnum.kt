/*
 * Pairs each constant with a key; CUSTOM_COURSE's key names the cached custom-course file.
 */
package jp.zennolor.teeth.doltz.network.webapi.s3

enum class CustomCourseEnum(
    val key: String
) {
    CUSTOM_COURSE("CustomCouse"),
    NAME("name"),
    C1("C1"),
    C2("C2"),
    C6("C6"),
    C8("C8"),
    C9("C9"),
    CA("CA"),
}
