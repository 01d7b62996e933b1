/*
 * Moves app data to and from transfer URLs through the cache directory. compress gathers files
 * from the upload collector under collector/<code> and zips them into compressed.
 * getDataTransferFile saves a downloaded zip to download/<code>.zip and extracts it into unzip,
 * and parse turns parsed data into stored app data. Both transfers run on one IO scope behind one
 * shared mutex, so only one request is in flight at a time, and their callbacks run on the main
 * dispatcher. The Retrofit service is built lazily on the first transfer.
 */
package jp.zennolor.teeth.doltz.network.webapi.s3

import com.squareup.moshi.JsonAdapter
import jp.zennolor.teeth.doltz.controller.ApplicationCustom
import jp.zennolor.teeth.doltz.network.webapi.DoltzZipParseException
import jp.zennolor.teeth.doltz.network.webapi.RetryInterceptor
import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.Serializer
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import app.course.SoundSettingsManager
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.security.KeyStore
import java.util.Comparator
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object AwsS3ApiManager {
    private val TAG = AwsS3ApiManager::class.java.simpleName

    const val DOWNLOAD_DIR = "download"

    const val COLLECTOR_DIR = "collector"

    const val COMPRESSED_DIR = "compressed"

    const val UNZIP_DIR = "unzip"

    /**
     * The SupervisorJob keeps one failed launch from cancelling the scope, so later transfers can
     * still start.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(job + Dispatchers.IO)

    /**
     * API呼出のMutex
     * e.g.) http通信中に他の通信をさせたくない場合に使う
     */
    private val mutex = Mutex()

    /**
     * レスポンスコールバック
     */
    interface ResponseCallback<T> {
        // onSuccess gets 2xx responses, onFailure gets non-2xx responses with the error body
        // parsed, or null when there is none, and onError gets IOExceptions.
        fun onSuccess(response: Response<T>)

        fun onFailure(errorResponse: CommonErrorRes?)

        fun onError(throwable: Throwable)
    }

    /**
     * API
     */
    private val awsS3Api: AwsS3Api by lazy {
        return@lazy createAwsS3Api()
    }

    private fun createAwsS3Api(): AwsS3Api {
        // If TLS setup fails this builder is null, so none of the retry interceptor, 60-second
        // timeouts or socket factory set here reach AwsS3ApiClient.
        val builder = createSocketFactory()?.let {
            val builder = OkHttpClient().newBuilder()
            builder.addInterceptor(RetryInterceptor())
            builder.connectTimeout(60, TimeUnit.SECONDS)
            builder.readTimeout(60, TimeUnit.SECONDS)
            builder.writeTimeout(60, TimeUnit.SECONDS)
            // OkHttp needs the trust manager that matches the socket factory; both come from the
            // default factory with a null keystore, which means the platform's system trust
            // anchors.
            builder.sslSocketFactory(it, createTrustManager())
            builder
        }
        val apiClient = AwsS3ApiClient(okHttpClientBuilder = builder)
        return apiClient.createService(AwsS3Api::class.java)
    }

    /**
     * ファイル保存先パス
     * <app_cache>/download
     */
    private fun getSavePath(): String {
        val path =
            File(ApplicationCustom.appContext.cacheDir, File.separator + DOWNLOAD_DIR + File.separator)
        // The result of mkdirs is ignored; if it fails, opening the output file in saveFile throws
        // IOException and saveFile returns false.
        if (!path.exists()) {
            path.mkdirs()
        }
        return path.toString()
    }

    /**
     * ダウンロードしたファイルを保存する
     *
     * @param body レスポンス
     * @param code ファイル名
     * @return true:保存成功、false:保存失敗
     */
    private fun saveFile(body: ResponseBody, code: String): Boolean {
        // For code "ABC" this is <cache>/download/ABC.zip, and an existing file of that name is
        // overwritten.
        val file = File(getSavePath() + File.separator + "$code.zip")
        return try {
            body.contentLength()
            val downloadFileStream: InputStream = body.byteStream()

            // use closes both streams even when copying fails; the IOException becomes false,
            // which getDataTransferFile turns into an IOException naming the zip.
            downloadFileStream.use { input ->
                FileOutputStream(file).use { output ->
                    input.copyTo(output)
                }
            }
            true
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Zip解凍
     *
     * @param code ファイル名
     */
    private fun unZip(code: String) {
        // Reads the zip that saveFile wrote and extracts it into <cache>/unzip, replacing
        // same-named files and leaving other existing files in place.
        val destDir = ApplicationCustom.appContext.cacheDir

        val file = File(destDir, DOWNLOAD_DIR + File.separator + "$code.zip")
        val unzip = File(destDir, UNZIP_DIR)

        try {
            // IOExceptions here are printed and rethrown, so the caller reports an error.
            ZipInputStream(FileInputStream(file)).use { zis ->
                var zipEntry: ZipEntry?
                while (zis.nextEntry.also { zipEntry = it } != null) {
                    val isDirectory = zipEntry!!.name.endsWith(File.separator)

                    // Every entry passes zipSlipProtect, so an entry escaping unzip throws and
                    // stops extraction, and entries already written stay on disk.
                    val newPath = zipSlipProtect(zipEntry!!, unzip.toPath())

                    if (isDirectory) {
                        Files.createDirectories(newPath)
                    } else {
                        // Parent directories are created for file entries because an archive need
                        // not contain separate directory entries.
                        if (newPath.parent != null) {
                            if (Files.notExists(newPath.parent)) {
                                Files.createDirectories(newPath.parent)
                            }
                        }
                        // Files.copy reads only the current entry, because ZipInputStream reports
                        // end of stream at each entry boundary.
                        Files.copy(zis, newPath, StandardCopyOption.REPLACE_EXISTING)
                    }
                }
                zis.closeEntry()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Clears the collector and compressed directories, lets the collector write its cache files,
     * and zips each non-hidden regular file under collector/<code>. Entries keep only the file
     * name, so subdirectories are flattened. It then deletes the returned temporary paths and
     * returns the zip.
     */
    fun compress(code: String): File {
        val collectorTarget = File(ApplicationCustom.appContext.cacheDir, COLLECTOR_DIR).toPath()
        // Clearing first keeps stale files from an earlier code out of this zip.
        deleteDirectory(collectorTarget)
        val target = File(ApplicationCustom.appContext.cacheDir, COMPRESSED_DIR).toPath()
        deleteDirectory(target)

        val applicationContext = ApplicationCustom.appContext

        // ディレクトリの生成
        val apiUploadDir = File(applicationContext.cacheDir, COMPRESSED_DIR)
        // Zipファイルを保存するディレクトリマップの存在確認
        if (!Files.isDirectory(apiUploadDir.toPath())) {
            // 存在しない場合、新規作成
            Files.createDirectory(apiUploadDir.toPath())
        }

        val collector = AwsS3UploadDataCollector(applicationContext)
        val collectorDir = File(applicationContext.cacheDir, COLLECTOR_DIR + File.separator + code)
        // Only the paths returned here are deleted afterwards, and null results are skipped.
        val tmpPaths = listOf(
            collector.createInitialDataCache(code),
            collector.createCustomCourseCache(code),
            collector.createQuestionnaireCache(code),
            collector.copyCalendarFile(code),
            collector.copyNotificationFile(code)
        )

        // createTempFile inserts a generated part between prefix and suffix, so each call yields a
        // new app_data_cache…zip in compressed.
        val tmpZipFile = File.createTempFile(APP_DATA_CACHE_FILE_NAME, ".zip", apiUploadDir)

        ZipOutputStream(Files.newOutputStream(tmpZipFile.toPath())).use { zos ->
            Files.walk(collectorDir.toPath()).use { s -> s
                .filter { !Files.isHidden(it) }
                .filter { !Files.isDirectory(it) }
                .forEach {
                    // For code "ABC", the file collector/ABC/initial.json becomes entry
                    // "ABC/initial.json".
                    val entry = ZipEntry("${code}/${it.fileName ?: ""}")
                    zos.putNextEntry(entry)
                    Files.copy(it, zos)
                } }
        }

        tmpPaths.forEach {
            it?.toFile()?.delete()
        }

        return tmpZipFile
    }

    /**
     * Old parsed data is deleted and sound settings are reset before parsing, then the result is
     * committed and sound settings are reloaded. Any exception along the way deletes the parser's
     * data again and is rethrown as DoltzZipParseException without its cause.
     */
    @Throws(DoltzZipParseException::class)
    fun parse() {
        val dataParser = AwsS3DownloadDataParser()
        try {
            dataParser.delete(ApplicationCustom.appContext)

            val soundSettingsManager = SoundSettingsManager.getInstance(ApplicationCustom.appContext)
            soundSettingsManager.initDefaults()

            // Zip展開後のデータを解析する
            dataParser.parse()

            """
                parseData===========
                initialDataRoot: ${dataParser.initialDataRoot}
                customCourse: ${dataParser.customCourseRoot}
                questionnaire: ${dataParser.questionnaireRoot}
                ====================
            """.trimIndent()

            // 解析したデータの保存
            dataParser.commit(ApplicationCustom.appContext)

            // A load failure is handled here, so bad sound data falls back to defaults instead of
            // failing the whole parse.
            try {
                soundSettingsManager.load()
            } catch (e: Exception) {
                e.localizedMessage
                // 問題があるデータだった場合にはDEFAULTで入れなおす
                soundSettingsManager.initDefaults()
            }
        } catch (e: Exception) {
            dataParser.delete(ApplicationCustom.appContext)
            throw DoltzZipParseException()
        }
    }

    /**
     * Reverse ordering puts each child before its parent directory, so directories are empty when
     * deleted. Delete results are ignored, and a missing path does nothing.
     */
    fun deleteDirectory(path: Path) {
        if (path.toFile().exists()) {
            Files.walk(path).use { s -> s
                .sorted(Comparator.reverseOrder())
                .map { it.toFile() }
                .forEach { it.delete() } }
        }
    }

    fun getDataTransferFile(url: String, code: String, callback: ResponseCallback<ResponseBody>) {
        scope.launch {
            mutex.withLock {
                try {
                    // The mutex is held for the whole download, save and unzip, so an upload
                    // cannot start until extraction ends.
                    val response = awsS3Api.getDataTransferFile(url = url)
                    if (response.isSuccessful) {
                        response.code()
                        // saveFile consumes the body before onSuccess runs, so the callback cannot
                        // read it again. A null body skips saving and unzipping but still reports
                        // success.
                        response.body()?.let { body ->
                            if (!saveFile(body, code)) {
                                throw IOException("$code.zip")
                            }
                            unZip(code)
                        }
                        withContext(Dispatchers.Main) {
                            callback.onSuccess(response)
                        }
                    } else {
                        response.errorBody().toString()
                        withContext(Dispatchers.Main) {
                            val reader: JsonAdapter<CommonErrorRes> =
                                (Serializer.moshiBuilder).build()
                                    .adapter(CommonErrorRes::class.java)
                            // The error body is parsed as CommonErrorRes on the main dispatcher,
                            // and a missing body gives null.
                            callback.onFailure(response.errorBody()?.string()?.let { reader.fromJson(it) })
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    withContext(Dispatchers.Main) {
                        callback.onError(e)
                    }
                }
            }
        }
    }

    fun putDataTransferFile(url: String, file: File, callback: ResponseCallback<Unit>) {
        scope.launch {
            mutex.withLock {
                try {
                    // The zip is sent as the raw request body with this content type.
                    val mediaType = "application/zip; charset=utf-8".toMediaTypeOrNull()
                    val requestBody = file.asRequestBody(mediaType)
                    val response = awsS3Api.putDataTransferFile(url = url, reqBody = requestBody)
                    if (response.isSuccessful) {
                        response.code()
                        withContext(Dispatchers.Main) {
                            callback.onSuccess(response)
                        }
                    } else {
                        response.errorBody().toString()
                        withContext(Dispatchers.Main) {
                            val reader: JsonAdapter<CommonErrorRes> =
                                (Serializer.moshiBuilder).build()
                                    .adapter(CommonErrorRes::class.java)
                            callback.onFailure(response.errorBody()?.string()?.let { reader.fromJson(it) })
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    withContext(Dispatchers.Main) {
                        callback.onError(e)
                    }
                }
            }
        }
    }

    @Throws(IOException::class)
    fun zipSlipProtect(zipEntry: ZipEntry, targetDir: Path): Path {
        // With targetDir /cache/unzip, "a/b.txt" gives /cache/unzip/a/b.txt, while "a/../../x"
        // normalizes to /cache/x and throws. Path.startsWith compares whole name elements, so
        // /cache/unzipped would not match.
        val targetDirResolved = targetDir.resolve(zipEntry.name)
        val normalizePath = targetDirResolved.normalize()
        if (!normalizePath.startsWith(targetDir)) {
            throw IOException(zipEntry.name)
        }
        return normalizePath
    }

    private fun createSocketFactory(): SSLSocketFactory? {
        try {
            val context = SSLContext.getInstance("TLS")
            // Null key managers mean no client certificate is offered, and a null random source
            // uses the default one.
            context.init(null, arrayOf(createTrustManager()), null)
            return context.socketFactory
        } catch (e: Exception) {
            // Any setup failure is printed and gives null, which disables the custom client
            // settings in createAwsS3Api.
            println("initSSL exception: $e")
        }
        return null
    }

    private fun createTrustManager(): X509TrustManager {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        // first() throws NoSuchElementException if the factory returns no X509 trust manager.
        return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    /**
     * Prefix for the temporary upload zip created in compress.
     */
    private const val APP_DATA_CACHE_FILE_NAME = "app_data_cache"
}
