/*
 * Pairs each constant with a key string held in key. The constants from DT_72_CONNECTED through
 * IS_USE_BLE hold the same strings as the @Json names on ApplicationData's first twenty-four
 * properties.
 */
package jp.zennolor.teeth.doltz.network.webapi.s3

/**
 * INITIAL_DATA_INFO and INITIAL_DATA both hold "InitialData", so code that matches on the key
 * string alone cannot tell them apart; only the constant itself can.
 */
enum class InitialDataEnum(val key: String) {
    INITIAL_DATA_INFO("InitialData"),
    DATE("Data"),
    APP_VERSION("AppVersion"),
    JSON_VERSION("jsonVersion"),
    INITIAL_DATA("InitialData"),
    NICK_NAME("nickName"),
    BIRTH_DATE("birthDate"),
    SEX("sex"),
    USE_PERIOD("usePeriod"),
    TROUBLES("troubles"),
    WORST_TROUBLE("worstTrouble"),
    ATTEND_DENTIST("attendDentist"),
    /**
     * ApplicationData's last five properties, appNoticePress through isJalviVoUsed, have no
     * constant here.
     */
    APPLICATION_DATA("ApplicationData"),
    DT_72_CONNECTED("bDt72"),
    CHANGE_BRUSH_DAY("chgBrushDay"),
    LAST_CREATE_MODE("lastCreateMode"),
    MOVIE_PLAY_01("moviePlay01"),
    MOVIE_PLAY_COMPLETED_01("moviePlayComp01"),
    MOVIE_PLAY_02("moviePlay02"),
    MOVIE_PLAY_COMPLETED_02("moviePlayComp02"),
    MOVIE_PLAY_03("moviePlay03"),
    MOVIE_PLAY_COMPLETED_03("moviePlayComp03"),
    MOVIE_PLAY_04("moviePlay04"),
    MOVIE_PLAY_COMPLETED_04("moviePlayComp04"),
    MOVIE_PLAY_05("moviePlay05"),
    MOVIE_PLAY_COMPLETED_05("moviePlayComp05"),
    MOVIE_PLAY_06("moviePlay06"),
    MOVIE_PLAY_COMPLETED_06("moviePlayComp06"),
    MOVIE_PLAY_07("moviePlay07"),
    MOVIE_PLAY_COMPLETED_07("moviePlayComp07"),
    MOVIE_PLAY_08("moviePlay08"),
    MOVIE_PLAY_COMPLETED_08("moviePlayComp08"),
    MOVIE_PLAY_09("moviePlay09"),
    MOVIE_PLAY_COMPLETED_09("moviePlayComp09"),
    MOVIE_PLAY_10("moviePlay10"),
    MOVIE_PLAY_COMPLETED_10("moviePlayComp10"),
    IS_USE_BLE("isUseBle")
}
