/*
 * Reads the files unpacked into the cache directory "unzip" and turns them into app state. parse
 * walks that directory recursively. It copies files whose names fit the digit pattern into
 * filesDir/calendar and the push notification file into filesDir/notification_json, and it
 * deserializes three known JSON files with Moshi into the three root fields. commit then writes
 * those roots into PreferenceStore, SharedPreferences and per-course JSON files under
 * brushingCourse and custom_course. parse must run on the same instance first, because each save
 * step skips a null root. delete clears the profile, movie-count and questionnaire keys and both
 * course directories, and it does not depend on parse.
 */
package jp.zennolor.teeth.doltz.network.webapi.s3

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import android.content.Context

import androidx.core.content.edit

import com.panasonic.oraldoltz.R

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.nio.file.Files
import java.nio.file.StandardCopyOption

import jp.zennolor.teeth.doltz.controller.ApplicationCustom
import jp.zennolor.teeth.doltz.network.webapi.DoltzZipParseException
import jp.zennolor.teeth.doltz.network.webapi.s3.model.CustomCourseRoot
import jp.zennolor.teeth.doltz.network.webapi.s3.model.InitialDataRoot
import jp.zennolor.teeth.doltz.network.webapi.s3.model.QuestionnaireRoot

import org.json.JSONArray
import org.json.JSONObject

import profile.UserProfileKey

import preference.PreferenceStore


/**
 * Instances hold state: parse fills the three root fields and commit reads them, so both calls
 * must use the same object.
 */
class AwsS3DownloadDataParser {
    companion object {
        /**
         * Each name is compared verbatim and case-sensitively with a file's name during the walk,
         * so the spelling here, CustomCouse included, decides which unpacked file is read.
         */
        const val FILE_NAME_INITIAL_DATA = "InitialData.json"
        const val FILE_NAME_QUESTIONNAIRE = "Questionnaire.json"
        const val FILE_NAME_CUSTOM_COURSE = "CustomCouse.json"
        const val FILE_NAME_PUSHNOTIFICATION = "PushNotification.json"
    }

    /**
     * Each root stays null until parse meets its file. parse never clears them, so a root from an
     * earlier parse survives if a later directory lacks that file, while fromJson returning null
     * sets it back to null.
     */
    var initialDataRoot: InitialDataRoot? = null
    var questionnaireRoot: QuestionnaireRoot? = null
    var customCourseRoot: CustomCourseRoot? = null

    /**
     * デフォルトのコース名リストを作成する
     * @return デフォルトのコース名リスト
     */
    private fun createDefaultCourseNameList(): List<String> {
        // Yields 20 localized names in five groups of four, each group ordered default, 2, 3, 4
        // minutes, in the same group order that parseCustomMode maps to 1 through 5.
        val context = ApplicationCustom.appContext
        return listOf(
            context.getString(R.string.modeWCleanDefault),
            context.getString(R.string.modeWClean2min),
            context.getString(R.string.modeWClean3min),
            context.getString(R.string.modeWClean4min),
            context.getString(R.string.modeNormalDefault),
            context.getString(R.string.modeNormal2min),
            context.getString(R.string.modeNormal3min),
            context.getString(R.string.modeNormal4min),
            context.getString(R.string.modeSoftDefault),
            context.getString(R.string.modeSoft2min),
            context.getString(R.string.modeSoft3min),
            context.getString(R.string.modeSoft4min),
            context.getString(R.string.modeSensitiveDefault),
            context.getString(R.string.modeSensitive2min),
            context.getString(R.string.modeSensitive3min),
            context.getString(R.string.modeSensitive4min),
            context.getString(R.string.modeWGumCareDefault),
            context.getString(R.string.modeWGumCare2min),
            context.getString(R.string.modeWGumCare3min),
            context.getString(R.string.modeWGumCare4min)
        )
    }

    /**
     * 動的データから、動的データNoに応じたカスタムモードを設定する
     * クリーンのカスタムコースであれば1を、ノーマルのカスタムコースであれば2を、ソフトのカスタムコースであれば3をセットする
     */
    private fun parseCustomMode(defModeNum: Int, courseName: String): Int {
        val context = ApplicationCustom.appContext
        return when {
            // Numbers up to 5, zero and negatives included, pass through unchanged. Above 5 the
            // result comes from comparing courseName with the localized 2, 3 and 4 minute names,
            // so it depends on the current string resources. Example: defModeNum 8 with the
            // Sensitive 3 minute name gives 4, and an unmatched name, such as a default-course
            // name, gives 1.
            defModeNum <= 5 -> defModeNum
            courseName == context.getString(R.string.modeWClean2min)
                    || courseName == context.getString(R.string.modeWClean3min)
                    || courseName == context.getString(R.string.modeWClean4min) -> 1
            courseName == context.getString(R.string.modeNormal2min)
                    || courseName == context.getString(R.string.modeNormal3min)
                    || courseName == context.getString(R.string.modeNormal4min) -> 2
            courseName == context.getString(R.string.modeSoft2min)
                    || courseName == context.getString(R.string.modeSoft3min)
                    || courseName == context.getString(R.string.modeSoft4min) -> 3
            courseName == context.getString(R.string.modeSensitive2min)
                    || courseName == context.getString(R.string.modeSensitive3min)
                    || courseName == context.getString(R.string.modeSensitive4min) -> 4
            courseName == context.getString(R.string.modeWGumCare2min)
                    || courseName == context.getString(R.string.modeWGumCare3min)
                    || courseName == context.getString(R.string.modeWGumCare4min) -> 5
            else -> 1
        }
    }

    /**
     * ボックス動的データをjson形式で保存する
     */
    private fun saveBoxData(context: Context) {
        // Nothing is written when initialDataRoot or its boxData is null, which is the case when
        // parse found no InitialData.json.
        val boxDataList = initialDataRoot?.boxData
        if (boxDataList != null) {
            // The brushingCourse directory is not created here, so it must already exist or
            // FileOutputStream throws.
            val dir = File(context.filesDir, "brushingCourse")
            var count = 0
            for (boxData in boxDataList) {
                val json = JSONObject()
                // count rises before use, so the n-th box in list order goes to boxN.json starting
                // at box1.json. An existing file of that name is overwritten.
                count += 1
                // The two timer flags are always written false, and courseNum is always 1,
                // whatever the box data holds.
                json.put("autoStop", false)
                json.put("30SecTimer", false)
                json.put("brushType", boxData.brushType)
                json.put("brushingTime", boxData.brushingTime)
                // sequencePosition and sequenceSide are derived from the sequence number. An
                // out-of-range number stores 0 and 0, while the raw brushingSequence is still kept
                // below.
                val sequenceInfo =
                    parseBrushingSequence(boxData.brushingSequence)
                json.put("sequencePosition", sequenceInfo.first)
                json.put("sequenceSide", sequenceInfo.second)
                json.put("brushingSequence", boxData.brushingSequence)
                json.put("courseNum", 1)
                if (verifyCourseName(boxData.courseName)) {
                    json.put("courseName", boxData.courseName)
                } else {
                    // The exception stops the loop and leaves box files already written in this
                    // call on disk. Because commit calls this before the custom course and
                    // questionnaire steps, those steps are then skipped, while the preference
                    // writes made earlier stay.
                    throw DoltzZipParseException("courseName verify error")
                }
                json.put("brushingPointInfo", boxData.pointInfo)
                json.put("brushingDefaultModeNum", boxData.defaultModeNum)
                // Stores defaultModeNum itself for values up to 5; otherwise it stores the group
                // number matched from the course name.
                json.put("brushingCustomModeNum", parseCustomMode(boxData.defaultModeNum, boxData.courseName))
                val file = File(dir, "box$count.json")
                val writer = OutputStreamWriter(FileOutputStream(file), Charsets.UTF_8)
                writer.use { it.write(json.toString()) }
            }
        }
    }

    /**
     * カスタムコース動的データをjson形式で保存する
     */
    private fun saveCustomCourseData(context: Context) {
        val customCourseDataList = customCourseRoot?.customCourse
        if (customCourseDataList != null) {
            // custom_course must already exist for the writes below to succeed, since only the
            // file is created.
            val dir = File(context.filesDir, "custom_course")

            for (customCourseData in customCourseDataList) {
                val json = JSONObject()
                // The name becomes the file name below, and the rejected characters include both
                // path separators, so verifying here also guards the path. q1 is only put once the
                // name passes.
                if (verifyCourseName(customCourseData.name)) {
                    json.put("q1", customCourseData.typeOfCare)
                } else {
                    throw DoltzZipParseException("courseName verify error")
                }
                // q2 is always saved as 0, independent of the course data.
                json.put("q2", 0)
                json.put("q3", customCourseData.brushingTime)
                json.put("upperTeethArray", JSONArray(customCourseData.upperTeethArray))
                json.put("lowerTeethArray", JSONArray(customCourseData.lowerTeethArray))
                json.put("upperLineArray", JSONArray(customCourseData.upperLineArray))
                json.put("lowerLineArray", JSONArray(customCourseData.lowerLineArray))
                json.put("awaseArray", JSONArray(customCourseData.awaseArray))
                json.put("brushingSequence", customCourseData.brushingSequence)
                json.put("brushingPointInfo", customCourseData.brushingPointInfo)
                json.put("pointType",customCourseData.pointType)
                // Two courses with the same name map to the same file, so the later one in the
                // list wins.
                val file = File(dir, "${customCourseData.name}.json")
                val writer = OutputStreamWriter(FileOutputStream(file), Charsets.UTF_8)
                writer.use { it.write(json.toString()) }
            }
        }
    }

    /**
     * 名前インデックスの利用シーケンス番号からシーケンスの開始位置とシーケンスの利き側を計算する
     * シーケンス位置配列は1スタート
     * 開始位置は、上左(1)、上右(2)、下左(3)、下右(4)
     * シーケンスの利き側は、きき手側(3)、反きき手側(2)、右・左(1)
     * 範囲外の番号は(0, 0)を返す
     */
    private fun parseBrushingSequence(sequenceNum: Int): Pair<Int,Int> {
        // Numbers 1 to 12 form four blocks of three. The block picks position 1, 3, 2, 4 in that
        // order, and the place within the block picks side 1, 2, 3. Example: 8 is second in the
        // third block, giving (2, 2), while 0 or 13 gives (0, 0).
        var position: Int
        var side: Int
        when (sequenceNum) {
            1 -> {
                position = 1
                side = 1
            }
            2 -> {
                position = 1
                side = 2
            }
            3 -> {
                position = 1
                side = 3
            }
            4 -> {
                position = 3
                side = 1
            }
            5 -> {
                position = 3
                side = 2
            }
            6 -> {
                position = 3
                side = 3
            }
            7 -> {
                position = 2
                side = 1
            }
            8 -> {
                position = 2
                side = 2
            }
            9 -> {
                position = 2
                side = 3
            }
            10 -> {
                position = 4
                side = 1
            }
            11 -> {
                position = 4
                side = 2
            }
            12 -> {
                position = 4
                side = 3
            }
            else -> {
                position = 0
                side = 0
            }
        }
        return Pair(position, side)
    }

    /**
     * 所感アプリ満足度調査データを保存する
     */
    private fun saveQuestionnaireData(context: Context) {
        val questionnaireData = questionnaireRoot?.questionnaire
        if (questionnaireData != null) {
            // Only the first entry is saved. A null first entry skips the write, while an empty
            // collection makes the index read throw.
            questionnaireData[0]?.let {
                // These keys go to the separate FollowUp file, not to ApplicationCustom.prefs, and
                // deleteQuestionnaireData removes the same seven keys.
                val spf = context.getSharedPreferences("FollowUp", Context.MODE_PRIVATE)
                // The edit extension applies all seven values together when the block ends.
                spf.edit {
                    putInt("count", it.count)
                    putBoolean("Q3", it.bleeding)
                    putBoolean("Q4", it.swelling)
                    putBoolean("Q5", it.pain)
                    putBoolean("Q6", it.status)
                    putInt("thingSatisfying", it.thingSatisfying)
                    putInt("applicationSatisfying", it.applicationSatisfying)
                }
            }
        }
    }

    /**
     * 本体動的データを保存する
     */
    private fun saveInitialData(context: Context) {
        val initialData = initialDataRoot?.initialData
        if (initialData != null) {
            // As in the other save steps, only the first element is used and any later ones are
            // ignored.
            initialData[0]?.let {
                //ニックネーム
                PreferenceStore.put(context, UserProfileKey.USER_PROFILE_NICKNAME, it.nickName)
                //生年月
                PreferenceStore.put(context, UserProfileKey.USER_PROFILE_BIRTH_DATE, it.birthDate)
                //性別
                PreferenceStore.put(context, UserProfileKey.USER_PROFILE_SEX, it.sex)
                //doltzを使っている期間
                PreferenceStore.put(context, UserProfileKey.USER_PROFILE_USE_PERIOD, it.usePeriod)
                //お悩み
                // An empty troubles list is stored as an empty array, and the worst trouble and
                // dentist attendance are stored as well.
                val troublesJsonArray = JSONArray()
                // Each trouble is appended in order, and the array is stored as its JSON text, so
                // readers must parse the string back into an array.
                for (trouble in it.troubles) {
                    troublesJsonArray.put(trouble)
                }
                PreferenceStore.put(
                    context,
                    UserProfileKey.USER_PROFILE_TROUBLES,
                    troublesJsonArray.toString()
                )
                //一番お悩み
                PreferenceStore.put(context, UserProfileKey.USER_PROFILE_WORST_TROUBLE, it.worstTrouble)
                //定期的な歯科検診を受けているか
                PreferenceStore.put(context, UserProfileKey.USER_PROFILE_ATTEND_DENTIST, it.attendDentist)
            }
        }
    }

    /**
     * 初期動的データアプリバージョンを保存する
     */
    private fun saveInitialInfoData(context: Context) {
        val initialDataInfo = initialDataRoot?.initialDataInfo
        if (initialDataInfo != null) {
            // Only the first info entry is read; a null entry leaves the stored version untouched.
            initialDataInfo[0]?.let {
                //アプリバージョン、空の場合は3とする
                val appVersion = if (it.appVersion.isNotEmpty()) {
                    // toInt throws NumberFormatException for a non-numeric version, which ends
                    // commit before the application, box, course and questionnaire data are saved.
                    // For example, "4" stores 4.
                    it.appVersion.toInt()
                } else {
                    3
                }
                PreferenceStore.put(context, UserProfileKey.DOLTZ_APP_VERSION, appVersion)
            }
        }
    }

    /**
     * アプリ動的データを保存する
     */
    private fun saveApplicationData(context: Context) {
        val applicationDataList = initialDataRoot?.applicationData
        if (applicationDataList != null) {
            applicationDataList[0]?.let {
                //doltzが使われたかどうか
                PreferenceStore.put(context, UserProfileKey.HAS_BLE_CONNECTED, it.bDt72)
                // These values go to ApplicationCustom.prefs rather than PreferenceStore, so
                // whoever reads a key must use the same store it was written to.
                val prefs = ApplicationCustom.prefs
                prefs.edit {
                    //チアデン交換日時
                    putLong("brushChangeTimeMillis", it.chgBrushDay)
                    //仕上がりチェック時作成モード
                    putInt("lastPointBrushType", it.lastCreateMode)
                    // toothbrush (Bluetooth) or sound mode, the key the collector reads
                    putBoolean("isBleUse", it.isUseBle)
                    //通知設定移動量
                    putInt("notificationSettingMove", it.appNoticeMove)
                    //通知設定角度
                    putInt("notificationSettingSensor", it.appNoticeAngle)
                    //通知設定強さ
                    putInt("notificationSettingPress", it.appNoticePress)
                    //初回ブラッシング完了
                    putBoolean("isCompletedBrushSuggestion",it.isCompletedBrushSuggestion)
                    putBoolean("isJalviVoUsed",it.isJalviVoUsed)
                    putInt("notificationSettingPress", it.appNoticePress)
                }
                //動画再生回数
                PreferenceStore.put(context, UserProfileKey.LECTURE_MOVIE_COUNT_INST_OKU_URA_1, it.moviePlay01)
                PreferenceStore.put(context, UserProfileKey.LECTURE_MOVIE_COUNT_INST_OKU_URA_2, it.moviePlay02)
                PreferenceStore.put(context, UserProfileKey.LECTURE_MOVIE_COUNT_INST_MAE_OMOTE_1, it.moviePlay03)
                PreferenceStore.put(context, UserProfileKey.LECTURE_MOVIE_COUNT_INST_MAE_OMOTE_2, it.moviePlay04)
                PreferenceStore.put(context, UserProfileKey.LECTURE_MOVIE_COUNT_INST_MAE_URA_1, it.moviePlay05)
                PreferenceStore.put(context, UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_OKU_URA_1, it.moviePlay06)
                PreferenceStore.put(context, UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_OKU_URA_2, it.moviePlay07)
                PreferenceStore.put(context, UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_MAE_OMOTE_1, it.moviePlay08)
                PreferenceStore.put(context, UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_MAE_OMOTE_2, it.moviePlay09)
                PreferenceStore.put(context, UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_MAE_URA_1, it.moviePlay10)
            }
        }
    }

    /**
     * Returns false for a leading dot, for any of the thirteen listed characters anywhere in the
     * name, or for a first code point inside one of six ranges. An empty name passes every test
     * and returns true.
     */
    private fun verifyCourseName(courseName: String): Boolean {
        //禁止文字が含まれていたらfalseを返す
        if (courseName.startsWith(".")) return false
        val restrictedCharacters =
            arrayOf(":", ";", "/", "\\", "¥", "|", ",", "*", "?", "\"", "<", ">", "#")
        for (i in restrictedCharacters.indices) {
            if (courseName.indexOf(restrictedCharacters[i]) != -1) return false
        }
        //絵文字は保存不可
        if (courseName.isEmpty()) {
            return true
        }
        // Only the code point at index 0 is checked, so later characters are never compared with
        // the ranges. codePointAt reads a surrogate pair at the start as one code point.
        val codePoint = Character.codePointAt(courseName, 0)
        if ((codePoint in 127744..128511)
            || (codePoint in 129280..129535)
            || (codePoint in 128512..128591)
            || (codePoint in 128640..128767)
            || (codePoint in 9728..9983)
            || (codePoint in 9984..10175)
        ) {
            return false
        }
        return true
    }

    /**
     * parseメソッド相関の説明
     * parseメソッドでは動的zipファイルから
     * InitialData.json：初期動的ファイルパース
     * Questionnaire.json：所感アプリ満足度調査アンケートファイルパース
     * CustomCouse.json：カスタムコースファイルパース
     * にして、ルートクラスにセット
     * また[0-9]{4}_[0-9]{2}.json形式のファイルはcalendarへ、PushNotification.jsonはnotification_jsonへそのままコピー
     */
    fun parse() {
        val context = ApplicationCustom.appContext
        // unzip is created together with any missing parents. calendar and notification_json use
        // createDirectory, which needs filesDir to exist.
        val fileDownloadDir = File(context.cacheDir, "unzip")
        if (!fileDownloadDir.exists()) {
            Files.createDirectories(fileDownloadDir.toPath())
        }
        val dirMovie = File(context.filesDir, "calendar")
        if (!dirMovie.exists()) {
            Files.createDirectory(dirMovie.toPath())
        }
        val dirPushNotificationJson = File(context.filesDir, "notification_json")
        if(!dirPushNotificationJson.exists()) {
            Files.createDirectory(dirPushNotificationJson.toPath())
        }
        // Files.walk visits the unzip directory itself and every nested entry, depth first. Files
        // are matched by name alone, so a matching name in a subfolder is handled too, and for the
        // three root files the last one visited wins.
        val walkStream = Files.walk(fileDownloadDir.toPath())
        // The walk stream holds open directory handles, so the finally block closes it even when a
        // copy or a parse throws.
        try {
        walkStream.forEach { path ->
            val fileName = path.toFile().name
            // The pattern is rebuilt for every path. A name of four digits, an underscore, two
            // digits and json, such as 1234_56.json, is copied as is.
            val regex = Regex("^[0-9]{4}_[0-9]{2}\\b.json\\b$")
            when {
                regex.containsMatchIn(fileName) -> {
                    // REPLACE_EXISTING overwrites a file of the same name from an earlier
                    // download. The source in the cache stays in place.
                    Files.copy(
                        path,
                        File(dirMovie, "${path.toFile().name}").toPath(),
                        StandardCopyOption.REPLACE_EXISTING
                    )
                    // return@forEach only ends the lambda for this path. The walk goes on to the
                    // next path.
                    return@forEach
                }
                path.toFile().name == FILE_NAME_PUSHNOTIFICATION -> {
                    Files.copy(
                        path
                        , File(dirPushNotificationJson, "${path.toFile().name}").toPath()
                        , StandardCopyOption.REPLACE_EXISTING)
                    return@forEach
                }
                path.toFile().name == FILE_NAME_INITIAL_DATA -> {
                    path.toFile().bufferedReader().use { bufferedReader ->
                        val builder = Moshi.Builder()
                            .add(KotlinJsonAdapterFactory())
                        // The replace turns a troubles value written as an empty string into an
                        // empty array, so the adapter can read it as a list. It matches only that
                        // exact text, with no spaces around the colon.
                        initialDataRoot = builder.build()
                            .adapter(InitialDataRoot::class.java)
                            .fromJson(
                                bufferedReader.readText()
                                    .replace("\"troubles\":\"\"", "\"troubles\":[]")
                            )
                    }
                }
                path.toFile().name == FILE_NAME_CUSTOM_COURSE -> {
                    path.toFile().bufferedReader().use { bufferedReader ->
                        val builder = Moshi.Builder()
                            .add(KotlinJsonAdapterFactory())
                        // fromJson throws on malformed JSON, and the exception leaves parse after
                        // the stream is closed. Roots assigned earlier in the same walk keep their
                        // new values.
                        customCourseRoot = builder.build()
                            .adapter(CustomCourseRoot::class.java)
                            .fromJson(bufferedReader.readText())
                    }
                }
                path.toFile().name == FILE_NAME_QUESTIONNAIRE -> {
                    path.toFile().bufferedReader().use { bufferedReader ->
                        val builder = Moshi.Builder()
                            .add(KotlinJsonAdapterFactory())
                        questionnaireRoot = builder.build()
                            .adapter(QuestionnaireRoot::class.java)
                            .fromJson(bufferedReader.readText())
                    }
                }
            }
        }
        } finally {
            walkStream.close()
        }
    }

    /**
     * 動的データから読み取った動的データを適用する
     */
    fun commit(context: Context) {
        //本体動的データ
        saveInitialData(context)
        //本体情報
        saveInitialInfoData(context)
        //アプリ動的データ
        saveApplicationData(context)
        //ボックス動的データ
        saveBoxData(context)
        //カスタムコース動的データ
        saveCustomCourseData(context)
        //所感アプリ満足度調査データ
        saveQuestionnaireData(context)
    }

    /**
     * 【アカウント削除】動的データ削除
     */
    private fun deleteApplicationData(context: Context) {
        // アプリ動的データ
        PreferenceStore.remove(context, UserProfileKey.LECTURE_MOVIE_COUNT_INST_OKU_URA_1)
        PreferenceStore.remove(context, UserProfileKey.LECTURE_MOVIE_COUNT_INST_OKU_URA_2)
        PreferenceStore.remove(context, UserProfileKey.LECTURE_MOVIE_COUNT_INST_MAE_OMOTE_1)
        PreferenceStore.remove(context, UserProfileKey.LECTURE_MOVIE_COUNT_INST_MAE_OMOTE_2)
        PreferenceStore.remove(context, UserProfileKey.LECTURE_MOVIE_COUNT_INST_MAE_URA_1)
        PreferenceStore.remove(context, UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_OKU_URA_1)
        PreferenceStore.remove(context, UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_OKU_URA_2)
        PreferenceStore.remove(context, UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_MAE_OMOTE_1)
        PreferenceStore.remove(context, UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_MAE_OMOTE_2)
        // These ten keys are the same movie-count keys that saveApplicationData writes from
        // moviePlay01 to moviePlay10.
        PreferenceStore.remove(context, UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_MAE_URA_1)
        //アプリの通知の一部についてSharePreferencesにデータが保存されている
        ApplicationCustom.prefs.edit().remove("isBleUse").apply()
    }

    //ボックス動的データ
    private fun deleteBoxData(context: Context) {
        // Same directory that saveBoxData writes its boxN.json files into.
        val dirPath = File(context.filesDir, "brushingCourse").toPath()
        AwsS3ApiManager.deleteDirectory(dirPath)
    }

    //カスタムコース動的データ
    private fun deleteCustomCourseData(context: Context) {
        // Same directory that saveCustomCourseData writes one file per course name into.
        val dirPath = File(context.filesDir, "custom_course").toPath()
        AwsS3ApiManager.deleteDirectory(dirPath)
    }

    /**
     * 本体動的データ
     */
    private fun deleteInitialData(context: Context) {
        //ニックネーム
        PreferenceStore.remove(context, UserProfileKey.USER_PROFILE_NICKNAME)
        //生年月
        PreferenceStore.remove(context, UserProfileKey.USER_PROFILE_BIRTH_DATE)
        //性別
        PreferenceStore.remove(context, UserProfileKey.USER_PROFILE_SEX)
        //doltzを使っている期間
        PreferenceStore.remove(context, UserProfileKey.USER_PROFILE_USE_PERIOD)
        //お悩み
        PreferenceStore.remove(context, UserProfileKey.USER_PROFILE_TROUBLES)
        //一番お悩み
        PreferenceStore.remove(context, UserProfileKey.USER_PROFILE_WORST_TROUBLE)
        //定期的な歯科健診受けてるか
        PreferenceStore.remove(context, UserProfileKey.USER_PROFILE_ATTEND_DENTIST)
    }

    /**
     * 【アカウント情報削除】アンケート残データ削除
     */
    private fun deleteQuestionnaireData(context: Context) {
        // Same FollowUp file and keys that saveQuestionnaireData writes. The edit block applies
        // all seven removals together.
        val spf = context.getSharedPreferences("FollowUp", Context.MODE_PRIVATE)
        spf.edit {
            remove("count")
            remove("Q3")
            remove("Q4")
            remove("Q5")
            remove("Q6")
            remove("thingSatisfying")
            remove("applicationSatisfying")
        }
    }

    /**
     * 動的データから読み取り、動的データを消去する
     */
    fun delete(context: Context) {
        //本体動的データ
        deleteInitialData(context)
        //アプリ動的データ削除
        deleteApplicationData(context)
        //ボックス動的データ
        deleteBoxData(context)
        //カスタムコース動的データ
        deleteCustomCourseData(context)
        //所感アプリ満足度調査データ
        deleteQuestionnaireData(context)
    }
}
