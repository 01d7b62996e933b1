/*
 * Gathers app data into one cache folder, collector/<code>, for upload. Calendar and notification
 * files are copied as they are. Profile preferences, brushing-course files, follow-up answers and
 * user-made custom courses are read into model objects, turned into JSON with Moshi and written as
 * one file each. Each public method stands alone and can be called in any order, creating the
 * folder when it is missing. Calls with the same code fill the same folder and replace files of
 * the same name. The copy methods return the folder, or null when their source folder is absent,
 * while the create methods return the file they wrote.
 */
package jp.zennolor.teeth.doltz.network.webapi.s3

import android.content.Context
import jp.zennolor.teeth.doltz.controller.ApplicationCustom
import jp.zennolor.teeth.doltz.network.webapi.s3.model.ApplicationData
import jp.zennolor.teeth.doltz.network.webapi.s3.model.BoxData
import jp.zennolor.teeth.doltz.network.webapi.s3.model.CustomCourse
import jp.zennolor.teeth.doltz.network.webapi.s3.model.CustomCourseRoot
import jp.zennolor.teeth.doltz.network.webapi.s3.model.InitialData
import jp.zennolor.teeth.doltz.network.webapi.s3.model.InitialDataInfo
import jp.zennolor.teeth.doltz.network.webapi.s3.model.InitialDataRoot
import jp.zennolor.teeth.doltz.network.webapi.s3.model.Questionnaire
import jp.zennolor.teeth.doltz.network.webapi.s3.model.QuestionnaireRoot
import app.input.AppVersions
import profile.UserProfileKey
import preference.getUserProfileBoolean
import preference.getUserProfileInt
import preference.getUserProfileString
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.OutputStreamWriter
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption.REPLACE_EXISTING
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.function.Predicate
import org.json.JSONArray
import org.json.JSONObject

/**
 * S3へのアップロード用データなどを集めるクラス
 */
class AwsS3UploadDataCollector(private val context: Context) {

    /**
     * File names that getCustomCourseData leaves out: five prefixes times three durations, fifteen
     * in all. A match is on the bare file name only, so a listed name is skipped in any subfolder.
     */
    private val defaultNameList: List<String> = listOf(
        "W-CLEAN_2MIN.json",
        "W-CLEAN_3MIN.json",
        "W-CLEAN_4MIN.json",
        "NORMAL_2MIN.json",
        "NORMAL_3MIN.json",
        "NORMAL_4MIN.json",
        "SOFT_2MIN.json",
        "SOFT_3MIN.json",
        "SOFT_4MIN.json",
        "SENSITIVE_2MIN.json",
        "SENSITIVE_3MIN.json",
        "SENSITIVE_4MIN.json",
        "W-GUMCARE_2MIN.json",
        "W-GUMCARE_3MIN.json",
        "W-GUMCARE_4MIN.json"
    )

    /**
     * カレンダーファイルをコピーして一時保存する
     */
    fun copyCalendarFile(code: String): Path? {
        val savePath = File(context.filesDir, CALENDAR_DIR_NAME)
        // Returns null before anything is created in the cache when there is no calendar folder,
        // so callers must handle a missing result.
        if (!savePath.exists()) return null

        // 保存先ディレクトリが存在しない場合は作成する
        val oneYearFile = File(context.cacheDir, "collector${File.separator}$code")
        if (oneYearFile.exists().not()) {
            // createDirectories also makes the collector parent when it is missing, and does
            // nothing when the path already exists.
            Files.createDirectories(oneYearFile.toPath())
        }

        //キャッシュフォルダにコピー
        Files.walk(savePath.toPath()).use { s -> s.filter(NOT_DIRECTORY)
            .forEach { copyFileInto(oneYearFile, it) } }

        // The walk is recursive and copies each file flat by its name, so a file with the same
        // name in a nested folder overwrites one copied earlier.
        return oneYearFile.toPath()
    }

    /**
     * 通知ファイルをコピーして一時保存する
     */
    fun copyNotificationFile(code: String): Path? {
        val createPath = File(context.filesDir, "notification_json")
        // With no notification folder the method returns null and no cache folder is made.
        if (!createPath.exists()) return null

        val oneYearFile = File(context.cacheDir, "collector${File.separator}$code")
        if (oneYearFile.exists().not()) {
            Files.createDirectories(oneYearFile.toPath())
        }

        // This is the same recursive, flat copy as copyCalendarFile. REPLACE_EXISTING lets a
        // second call for the same code overwrite earlier copies instead of failing.
        Files.walk(createPath.toPath()).use { s -> s.filter(NOT_DIRECTORY)
            .forEach { file ->
                Files.copy(
                    file, File(
                        oneYearFile, file.toFile().name
                    ).toPath(), REPLACE_EXISTING
                )
            } }

        return oneYearFile.toPath()
    }

    /**
     * 初期データをJSON形式で作成し、キャッシュに保存する
     */
    fun createInitialDataCache(code: String): Path {
        // Building the root runs all four readers first, so an error in any preference or
        // brushing-course file aborts the call before anything is written.
        val initialDataRoot = InitialDataRoot(
            initialDataInfo = listOf(createInitialDataInfo()),
            initialData = listOf(createInitialData()),
            applicationData = listOf(createApplicationData()),
            boxData = createBoxData()
        )
        // Moshi's reflective Kotlin adapter serialises the data classes, and a new Moshi instance
        // is built on every call.
        val objectMapper = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val json = objectMapper.adapter(InitialDataRoot::class.java)
            .toJson(initialDataRoot)

        val create = File(ApplicationCustom.appContext.cacheDir, "collector${File.separator}$code")
        if (create.exists().not()) {
            Files.createDirectories(create.toPath())
        }

        // The file name is the enum key plus .json. outputStream truncates any earlier file of
        // that name in this folder.
        val cache = File(
            create, "${InitialDataEnum.INITIAL_DATA_INFO.key}.json"
        )
        OutputStreamWriter(cache.outputStream(), Charsets.UTF_8).use {
            it.write(json)
        }

        return cache.toPath()
    }

    /**
     * アンケートデータをJSON形式で作成し、キャッシュに保存する
     */
    fun createQuestionnaireCache(code: String): Path {
        // Wraps the single follow-up record in a one-element list.
        val questionnaireRoot = QuestionnaireRoot(
            questionnaire = listOf<Questionnaire>(getQuestionnaireData())
        )
        val objectMapper = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val json = objectMapper.adapter(QuestionnaireRoot::class.java)
            .toJson(questionnaireRoot)

        val create = File(ApplicationCustom.appContext.cacheDir, "collector${File.separator}$code")
        if (create.exists().not()) {
            Files.createDirectories(create.toPath())
        }

        // Named from the enum key, so repeated calls for one code overwrite the same file.
        val cache = File(
            create, "${QuestionnaireEnum.QUESTIONNAIRE.key}.json"
        )
        OutputStreamWriter(cache.outputStream(), Charsets.UTF_8).use {
            it.write(json)
        }

        return cache.toPath()
    }

    /**
     * カスタムコースデータを作成し、キャッシュに保存する
     */
    fun createCustomCourseCache(code: String): Path {
        // When no custom_course folder exists, an empty list is serialised, so the file is still
        // written.
        val record = CustomCourseRoot(getCustomCourseData())
        val objectMapper = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val json = objectMapper.adapter(CustomCourseRoot::class.java)
            .toJson(record)

        val create = File(ApplicationCustom.appContext.cacheDir, "collector${File.separator}$code")
        if (create.exists().not()) {
            Files.createDirectories(create.toPath())
        }

        val cache = File(
            create, "${CustomCourseEnum.CUSTOM_COURSE.key}.json"
        )
        OutputStreamWriter(cache.outputStream(), Charsets.UTF_8).use {
            it.write(json)
        }

        return cache.toPath()
    }

    /**
     * 作成日時・アプリバージョン・JSONバージョンの情報を作成
     */
    private fun createInitialDataInfo(): InitialDataInfo {
        // The ISO offset format keeps the device's zone offset in the creation time string.
        return InitialDataInfo(
            data = ZonedDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
            appVersion = "${AppVersions.getAppVersion()}",
            jsonVersion = JSON_VERSION
        )
    }

    /**
     * preference情報を作成
     */
    private fun createInitialData(): InitialData {
        return InitialData(
            nickName = context.getUserProfileString(UserProfileKey.USER_PROFILE_NICKNAME),
            birthDate = context.getUserProfileInt(UserProfileKey.USER_PROFILE_BIRTH_DATE),
            sex = context.getUserProfileInt(UserProfileKey.USER_PROFILE_SEX),
            usePeriod = context.getUserProfileInt(UserProfileKey.USER_PROFILE_USE_PERIOD),
            troubles = context.getUserProfileString(UserProfileKey.USER_PROFILE_TROUBLES).let {
                // The troubles preference holds a JSON array as text. JSONArray throws
                // JSONException if the text is not a valid array, which aborts
                // createInitialDataCache.
                JSONArray(it).toIntegerList()
            },
            worstTrouble = context.getUserProfileInt(UserProfileKey.USER_PROFILE_WORST_TROUBLE),
            attendDentist = context.getUserProfileBoolean(UserProfileKey.USER_PROFILE_ATTEND_DENTIST)
        )
    }


    /**
     * アプリケーションデータを作成
     */
    private fun createApplicationData(): ApplicationData {
        // Reads from two stores: the profile getters on the context, and ApplicationCustom.prefs.
        // The defaults given here (true, 1 and 0L) are what gets uploaded when a prefs key was
        // never saved.
        return ApplicationData(
            bDt72 = context.getUserProfileBoolean(UserProfileKey.HAS_BLE_CONNECTED),
            chgBrushDay = ApplicationCustom.prefs.getLong(
                "brushChangeTimeMillis", 0L
            ),
            lastCreateMode = ApplicationCustom.prefs.getInt(
                "lastPointBrushType", getDefaultPointBrushType()
            ),
            moviePlay01 = context.getUserProfileInt(UserProfileKey.LECTURE_MOVIE_COUNT_INST_OKU_URA_1),
            moviePlayComp01 = context.getUserProfileInt(
                UserProfileKey.LECTURE_MOVIE_COUNT_INST_OKU_URA_1_COMP
            ),
            moviePlay02 = context.getUserProfileInt(UserProfileKey.LECTURE_MOVIE_COUNT_INST_OKU_URA_2),
            moviePlayComp02 = context.getUserProfileInt(
                UserProfileKey.LECTURE_MOVIE_COUNT_INST_OKU_URA_2_COMP
            ),
            moviePlay03 = context.getUserProfileInt(
                UserProfileKey.LECTURE_MOVIE_COUNT_INST_MAE_OMOTE_1
            ),
            moviePlayComp03 = context.getUserProfileInt(
                UserProfileKey.LECTURE_MOVIE_COUNT_INST_MAE_OMOTE_1_COMP
            ),
            moviePlay04 = context.getUserProfileInt(
                UserProfileKey.LECTURE_MOVIE_COUNT_INST_MAE_OMOTE_2
            ),
            moviePlayComp04 = context.getUserProfileInt(
                UserProfileKey.LECTURE_MOVIE_COUNT_INST_MAE_OMOTE_2_COMP
            ),
            moviePlay05 = context.getUserProfileInt(
                UserProfileKey.LECTURE_MOVIE_COUNT_INST_MAE_URA_1
            ),
            moviePlayComp05 = context.getUserProfileInt(
                UserProfileKey.LECTURE_MOVIE_COUNT_INST_MAE_URA_1_COMP
            ),
            moviePlay06 = context.getUserProfileInt(
                UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_OKU_URA_1
            ),
            moviePlayComp06 = context.getUserProfileInt(
                UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_OKU_URA_1_COMP
            ),
            moviePlay07 = context.getUserProfileInt(
                UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_OKU_URA_2
            ),
            moviePlayComp07 = context.getUserProfileInt(
                UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_OKU_URA_2_COMP
            ),
            moviePlay08 = context.getUserProfileInt(
                UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_MAE_OMOTE_1
            ),
            moviePlayComp08 = context.getUserProfileInt(
                UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_MAE_OMOTE_1_COMP
            ),
            moviePlay09 = context.getUserProfileInt(
                UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_MAE_OMOTE_2
            ),
            moviePlayComp09 = context.getUserProfileInt(
                UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_MAE_OMOTE_2_COMP
            ),
            moviePlay10 = context.getUserProfileInt(
                UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_MAE_URA_1
            ),
            moviePlayComp10 = context.getUserProfileInt(
                UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_MAE_URA_1_COMP
            ),
            isUseBle = ApplicationCustom.prefs.getBoolean("isBleUse", true),
            appNoticePress = ApplicationCustom.prefs.getInt("notificationSettingPress", 1),
            appNoticeAngle = ApplicationCustom.prefs.getInt("notificationSettingSensor", 1),
            appNoticeMove = ApplicationCustom.prefs.getInt("notificationSettingMove", 1),
            isCompletedBrushSuggestion = ApplicationCustom.prefs.getBoolean("isCompletedBrushSuggestion", true),
            isJalviVoUsed = ApplicationCustom.prefs.getBoolean("isJalviVoUsed", true)
        )
    }


    /**
     * デフォルトブラシタイプを取得する
     *
     * @return デフォルトブラシタイプ
     */
    private fun getDefaultPointBrushType(): Int {
        // Used only as the fallback for lastPointBrushType. useModel 1, which is also its default,
        // gives 1; 2 or 3 gives 2; any other value gives 0. For example, useModel 3 with no saved
        // lastPointBrushType uploads 2.
        return when (ApplicationCustom.prefs.getInt("useModel", 1)) {
            1 -> 1
            2, 3 -> 2
            else -> 0 // 該当なし
        }
    }

    /**
     * ブラッシングコース情報を取得
     */
    private fun createBoxData(): List<BoxData> {
        // The brushingCourse folder must exist, or Files.walk throws NoSuchFileException. Apart
        // from sound.json, every file in it must hold all six keys read below, because one missing
        // key throws and aborts the whole initial-data cache.
        return mutableListOf<BoxData>().also { list ->
            Files.walk(File(
                ApplicationCustom.appContext.filesDir,
                "brushingCourse"
            ).toPath()).use { s -> s
                .filter(NOT_DIRECTORY)
                .filter { it.isNotSoundJson() }
                // in slot order (box1, box2, box3), the order the parser writes them back in
                .sorted()
                .forEach { path ->
                    val json = BufferedReader(Files.newBufferedReader(path)).use { reader ->
                        // 空行以外の行を連結する
                        var str = ""
                        // Lines are joined without newlines, so JSONObject receives the file's
                        // text with its line breaks removed.
                        reader.forEachLine {
                            if (!it.isBlank()) {
                                str += it
                            }
                        }
                        str
                    }
                    // getInt, getString and getBoolean throw JSONException when a key is missing
                    // or cannot be converted to the asked type.
                    JSONObject(json).also {
                        list.add(
                            BoxData(
                                brushType = it.getInt("brushType"),
                                brushingTime = it.getInt("brushingTime"),
                                brushingSequence = it.getInt("brushingSequence"),
                                courseName = it.getString("courseName"),
                                pointInfo = it.getBoolean("brushingPointInfo"),
                                defaultModeNum = it.getInt("brushingDefaultModeNum")
                            )
                        )
                    }
                } }
        }
    }

    /**
     * フォロアップアンケートのデータを取得
     */
    private fun getQuestionnaireData(): Questionnaire {
        // Each key falls back when it was never saved: count to 0, the four Q flags to false and
        // both satisfaction values to -1.
        val sharedPreferences = context.getSharedPreferences("FollowUp", Context.MODE_PRIVATE)

        return Questionnaire(
            count = sharedPreferences.getInt("count", 0),
            bleeding = sharedPreferences.getBoolean("Q3", false),
            swelling = sharedPreferences.getBoolean("Q4", false),
            pain = sharedPreferences.getBoolean("Q5", false),
            status = sharedPreferences.getBoolean("Q6", false),
            thingSatisfying = sharedPreferences.getInt("thingSatisfying", -1),
            applicationSatisfying = sharedPreferences.getInt("applicationSatisfying", -1)
        )
    }

    /**
     * カスタムコースデータを取得
     */
    private fun getCustomCourseData(): List<CustomCourse> {
        return mutableListOf<CustomCourse>().also { list ->
            val directory =
                File(ApplicationCustom.appContext.filesDir, "custom_course")

            // Because also is inline, this return leaves getCustomCourseData itself and gives an
            // empty list when the folder is missing.
            if (directory.exists().not()) return list

            // Unlike createBoxData, these paths are not sorted, so the list follows whatever order
            // the walk yields.
            Files.walk(
                directory
                    .toPath()
            ).use { s -> s
                .filter(NOT_DIRECTORY)
                .filter { path ->
                    defaultNameList.contains(path.toFile().name).not()
                }
                .forEach { readCustomCourse(list, it) } }
        }
    }

    /**
     * カスタムコースのデータを読む
     *
     * @param list カスタムコースのデータを入れるコンテナ
     * @param path カスタムコースJSONのパス
     */
    @Throws(IOException::class)
    private fun readCustomCourse(
        list: MutableList<CustomCourse>,
        path: Path
    ) {
        // Reads the file the same way createBoxData does: blank lines are dropped and the
        // remaining lines are joined.
        val json = BufferedReader(Files.newBufferedReader(path)).use { reader ->
            // 空行以外の行を連結する
            var str = ""
            reader.forEachLine {
                if (!it.isBlank()) {
                    str += it
                }
            }
            str
        }
        val obj = JSONObject(json)
        // Every occurrence of .json in the name is removed, so MyCourse.json becomes MyCourse.
        val courseName = path.toFile().name.replace(".json", "")
        // Each key read here must be present with a usable type. Otherwise JSONException stops
        // this read, and getCustomCourseData fails with it.
        val roundNut = obj.getInt("q3")

        val ueArray = obj.getJSONArray("upperLineArray")
        val ueList = ueArray.toIntegerList()
        val shtArray = obj.getJSONArray("lowerLineArray")
        val shtList = shtArray.toIntegerList()
        val awaseArray = obj.getJSONArray("awaseArray")
        val awaseList = awaseArray.toIntegerList()
        val utArray = obj.getJSONArray("upperTeethArray")
        val utList = utArray.toIntegerList()
        val stArray = obj.getJSONArray("lowerTeethArray")
        val stList = stArray.toIntegerList()
        val brushingSequence = obj.getInt("brushingSequence")
        val brushingPointInfo = obj.getInt("brushingPointInfo")
        val pointType = obj.getInt("pointType")
        val q1 = obj.getInt("q1")


        // The arguments are positional, so their order must match the CustomCourse constructor: q3
        // goes second and q1 goes last.
        list.add(
            CustomCourse(
                courseName,
                roundNut,
                ueList,
                shtList,
                awaseList,
                utList,
                stList,
                brushingSequence,
                brushingPointInfo,
                pointType,
                q1
            )
        )
    }

    /**
     * JSON配列を整数のリストに変換する
     */
    private fun JSONArray.toIntegerList(): List<Int> {
        val list = mutableListOf<Int>()
        // Keeps the array's order, and an empty array gives an empty list. getInt also accepts
        // numeric strings but throws JSONException on any other element.
        for (i in 0 until length()) {
            list.add(getInt(i))
        }
        return list
    }

    companion object {
        /**
         * Public, so other code can name the folder under filesDir that copyCalendarFile reads.
         */
        const val CALENDAR_DIR_NAME = "calendar"
        /**
         * Written into every initial-data info record as jsonVersion.
         */
        private const val JSON_VERSION: String = "1.0.0"
    }
}


/**
 * An exact, case-sensitive name match, so only a file named exactly sound.json is skipped, in any
 * subfolder.
 */
private fun Path.isNotSoundJson() = this.toFile().name != "sound.json"

/**
 * Files.walk also yields the start folder and any subfolders; this predicate keeps only the
 * non-directory entries for copying and parsing.
 */
private val NOT_DIRECTORY = Predicate<Path> { !Files.isDirectory(it) }

@Throws(IOException::class)
private fun copyFileInto(toFile: File, it: Path) {
    // Copies by bare file name into toFile and replaces any existing file, so the source's folder
    // structure is not kept.
    Files.copy(
        it, File(
            toFile, it.toFile().name
        ).toPath(), REPLACE_EXISTING
    )
}
