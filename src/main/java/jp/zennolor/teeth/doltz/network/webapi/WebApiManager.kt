/*
 * Wraps the generated web API client in one process-wide object. Most public methods check the
 * UsageRecord preference, build a request body and launch a coroutine on an IO scope. That
 * coroutine hands the work to package-level request functions or to the locked helpers here, and
 * any exception reaches the caller's ResponseCallback on the main thread. The uuid and pass loaded
 * from PreferenceStore identify the user; registration creates them, and postBrush authenticates
 * with pass joined to a fresh challenge code. One Mutex serialises registration and brush posting,
 * and the latest launched Job is kept so cancelApi can hand it to a listener.
 */
package jp.zennolor.teeth.doltz.network.webapi

import android.content.Context
import app.brushing.NotificationStore
import java.io.IOException
import kotlin.jvm.internal.Ref
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Response
import java.security.KeyStore
import java.security.SecureRandom
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import jp.zennolor.teeth.doltz.controller.ApplicationCustom
import jp.zennolor.teeth.doltz.network.webapi.openapi.api.ApplicationApi
import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.ApiClient
import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.Serializer
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetAuthChallengeCodeRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetBrushManagement
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetCouponRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetDataTransferCodeRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetPointConditionRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetPointRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostBrushDeleteReq
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostBrushDeleteRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostBrushEvaluationReq
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostBrushReq
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostBrushRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostCouponRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostDataTransferRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostDeviceReq
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostDeviceRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventReq
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventReqEventData
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventReqEventDataAppendBrushingPoints
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventReqEventDataPrivacySetting
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventReqEventDataResults
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventReqEventDataWatchCounts
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostSortReq
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostTokenReq
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostTokenRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserReq
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PutBrushReq
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PutBrushRes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import preference.PreferenceStore
import profile.UserProfileKey

// noinspection SpellCheckingInspection
object WebApiManager {
    private val TAG = WebApiManager::class.simpleName
    /**
     * Plain Job parent for every launch: a child that failed with an uncaught exception would
     * cancel it and the whole scope, which is why each launch body catches Exception itself.
     */
    private val job = Job()
    /**
     * The scope lives as long as the object; launched work runs on the IO dispatcher and switches
     * to Main only to call back.
     */
    private val scope = CoroutineScope(job + Dispatchers.IO)
    /**
     * Holds only the most recently launched job: each public call replaces it and the default
     * ResponseCallback methods reset it to null, so an earlier request that is still running is no
     * longer referenced here.
     */
    private var apiJob: Job? = null

    private const val AUTH_NAME_API_AUTH_KEY = "ApiKeyAuth"
    /**
     * Used for the connect, read and write timeouts alike, ten seconds each.
     */
    private const val TIMEOUT_MILLIS = 10_000L

    /**
     * Read once when the object is first touched, so ApplicationCustom.appContext must already be
     * set by then.
     */
    private val appContext: Context = ApplicationCustom.appContext
    /**
     * Built during object initialisation; createAppApi decides whether the custom OkHttp settings
     * apply.
     */
    internal val appApi = createAppApi()
    /**
     * postBrush updates point and exchangePoint here on success, and getCacheData returns this
     * same instance.
     */
    internal val cacheData = WebApiCacheData()

    /**
     * Receives the job from cancelApi; whether that job is actually cancelled is left to the
     * implementer.
     */
    interface CancelAction {
        fun onCancelApi(job: Job)
    }
    var listener: CancelAction? = null

    /**
     * Starts unlocked. Kotlin's Mutex is not re-entrant, so code already inside withLock, such as
     * postBrush, must call the Locked helpers and never anything that takes the lock again.
     */
    internal val mutex = Mutex(false)

    /**
     * The default bodies only clear apiJob; an override that does not call super leaves apiJob
     * set.
     */
    interface ResponseCallback<T> {
        fun onSuccess(response: Response<T>) {
            apiJob = null
        }

        fun onError(e: Throwable) {
            apiJob = null
        }

        fun onFailure(error: CommonErrorRes?) {
            apiJob = null
        }
    }

    /**
     * Every event helper below ends here. When UsageRecord is off it rejects synchronously on the
     * caller's thread; otherwise results come from the coroutine and errors are reported on Main.
     */
    fun event(requestBody: PostEventReq, callback: ResponseCallback<PostEventRes>?) {
        if(!isUsageRecord()) {
            callback?.onError(UsageRecordNotPermittedException())
            return
        }

        apiJob = scope.launch {
            try {
                // The qualified name selects the package-level function taking (callback, body),
                // not this member.
                jp.zennolor.teeth.doltz.network.webapi.event(callback, requestBody)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    callback?.onError(e)
                }
            }
        }
    }

    /**
     * Works like event, but sends only when the notification id is still held by
     * NotificationStore.
     */
    fun eventQuestion(
        requestBody: PostEventReq,
        callback: ResponseCallback<PostEventRes>?,
        notificationId: String?
    ) {
        if(!isUsageRecord()) {
            callback?.onError(UsageRecordNotPermittedException())
            return
        }

        val store = NotificationStore.getInstance(appContext)
        // A null id fails at once. With an id, expired entries are pruned first, so an id whose
        // entry has expired is reported as NotificationEndDateOverException. When getInstance
        // returns null, the check is skipped and the request still goes out.
        if (notificationId != null) {
            store?.let {
                it.removeExpired()
                // Only an explicit false rejects the id.
                if (it.hasNotificationId(notificationId) == false) {
                    callback?.onError(NotificationEndDateOverException())
                    return
                }
            }
        } else {
            callback?.onError(NotificationIdNotFoundException())
            return
        }

        apiJob = scope.launch {
            try {
                // The store, which may be null, is handed over in a Ref.ObjectRef holder together
                // with the checked id.
                eventQuestionRequest(callback, requestBody, Ref.ObjectRef<NotificationStore?>().apply { element = store }, notificationId)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    callback?.onError(e)
                }
            }
        }
    }

    /**
     * Passes the raw challenge response to the callback. Unlike the internal overload, it does not
     * prepend the pass. Calls inside the request coroutines resolve to the internal overload,
     * which accepts any ResponseCallback and returns the code.
     */
    fun getResponseCode(callback: ResponseCallback<GetAuthChallengeCodeRes>?) {
        if(!isUsageRecord()) {
            callback?.onError(UsageRecordNotPermittedException())
            return
        }

        apiJob = scope.launch {
            try {
                getResponseCodeLocked(callback)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    callback?.onError(e)
                }
            }
        }
    }

    /**
     * Sends only the transfer code: there is no usage-record check and no challenge.
     */
    fun dataTransfer(code: String, callback: ResponseCallback<PostDataTransferRes>) {
        apiJob = scope.launch {
            try {
                dataTransferRequest(code, callback)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    callback.onError(e)
                }
            }
        }
    }

    fun dataTransferCode(callback: ResponseCallback<GetDataTransferCodeRes>) {
        if(!isUsageRecord()) {
            callback.onError(UsageRecordNotPermittedException())
            return
        }

        apiJob = scope.launch {
            try {
                // Qualified to call the package-level dataTransferCode, not this member.
                jp.zennolor.teeth.doltz.network.webapi.dataTransferCode(callback)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    callback.onError(e)
                }
            }
        }
    }

    fun postDevice(deviceNumber: String, callback: ResponseCallback<PostDeviceRes>?) {
        if(!isUsageRecord()) {
            callback?.onError(UsageRecordNotPermittedException())
            return
        }

        // Sent as registerDevice with its flag always true, whatever the BLE state.
        val data: PostEventReqEventData =
            PostEventReqEventData(deviceNumber = deviceNumber)
        val body = PostDeviceReq(data, "registerDevice", true)
        apiJob = scope.launch {
            try {
                postDeviceBlock(callback, body)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    callback?.onError(e)
                }
            }
        }
    }

    fun getDevice(callback: ResponseCallback<List<String>>) {
        if(!isUsageRecord()) {
            callback.onError(UsageRecordNotPermittedException())
            return
        }

        apiJob = scope.launch {
            try {
                WebApiManagerGetDevice1(callback)()
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    callback.onError(e)
                }
            }
        }
    }

    fun getBrushManagement(callback: ResponseCallback<GetBrushManagement>) {
        if(!isUsageRecord()) {
            callback.onError(UsageRecordNotPermittedException())
            return
        }

        apiJob = scope.launch {
            try {
                BrushManagementTask(callback).run()
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    callback.onError(e)
                }
            }
        }
    }

    fun postBrush(
        brushNumber: String,
        dailyBrushCount: Long,
        sortNumber: Int,
        shouldGivePoint: Boolean,
        callback: ResponseCallback<PostBrushRes>?
    ) {
        if(!isUsageRecord()) {
            callback?.onError(UsageRecordNotPermittedException())
            return
        }

        // The sort position travels in the checkCount field.
        val data: PostEventReqEventData = PostEventReqEventData(
            brushNumber = brushNumber,
            dailyBrushCount = dailyBrushCount,
            checkCount = sortNumber
        )
        // The flag is true only when BLE has connected before and shouldGivePoint is true.
        val body = PostBrushReq(
            data,
            "registerBrush",
            hasBleConnected(shouldGivePoint)
        )
        apiJob = scope.launch {
            try {
                // Resolves by parameter types to the suspend overload below, which takes the body
                // in a Ref.ObjectRef.
                postBrush(callback, Ref.ObjectRef<PostBrushReq>().apply { element = body })
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    callback?.onError(e)
                }
            }
        }
    }

    /**
     * Runs the whole sequence under mutex: register if needed, fetch a response code, post the
     * brush, then report on Main. Registration and challenge failures are reported by the helpers
     * and end the call before any brush request. Only IOException is caught here; anything else
     * propagates to the launching block's catch.
     */
    suspend fun postBrush(callback: ResponseCallback<PostBrushRes>?, requestBody: Ref.ObjectRef<PostBrushReq>) {
        mutex.withLock {
            try {
                // The adapter forwards registration errors and failures to the brush callback. Its
                // empty onSuccess keeps a successful registration silent, so the caller hears only
                // the brush result.
                if (!postUserRegistrationLocked(object : ResponseCallback<PostUserRes> {
                    override fun onError(e: Throwable) {
                        callback?.onError(e)
                    }

                    override fun onFailure(res: CommonErrorRes?) {
                        callback?.onFailure(res)
                    }

                    override fun onSuccess(response: Response<PostUserRes>) {}
                })) return@withLock

                // A null here means the challenge failure was already reported to callback.
                val responseCode = getResponseCode(callback) ?: return@withLock
                // The code is empty only when pass and the challenge code are both empty; the call
                // then ends without any callback.
                if (responseCode.isEmpty()) {
                    return@withLock
                }

                // API を実行
                val result = appApi.postBrush(uuid = uuid, responseCode = responseCode, req = requestBody.element)

                withContext(Dispatchers.Main) {
                    if (result.isSuccessful) {
                        // Success
                        result.body()?.let { successBody ->
                            cacheData.point = successBody.point
                            cacheData.exchangePoint = successBody.exchangePoint
                        }
                        callback?.onSuccess(result)
                    } else {
                        // Failure
                        callback?.onFailure(
                                result.errorBody()?.string()?.let {
                                    Serializer.moshiBuilder.build().adapter(CommonErrorRes::class.java).fromJson(it)
                                }
                        )
                    }
                }
            } catch (e: IOException) {
                // The stack trace and onError both happen on Main.
                withContext(Dispatchers.Main) {
                    e.printStackTrace()
                    callback?.onError(e)
                }
            }
        }
    }

    fun getCouponList(callback: ResponseCallback<GetCouponRes>) {
        if(!isUsageRecord()) {
            callback.onError(UsageRecordNotPermittedException())
            return
        }

        apiJob = scope.launch {
            try {
                getCouponListTask(callback)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    callback.onError(e)
                }
            }
        }
    }

    fun postBrushDelete(brushNumber: String, callback: ResponseCallback<PostBrushDeleteRes>?) {
        if(!isUsageRecord()) {
            callback?.onError(UsageRecordNotPermittedException())
            return
        }

        val data: PostEventReqEventData = PostEventReqEventData(brushNumber = brushNumber)
        // deleteBrush is sent with its flag always true.
        val body = PostBrushDeleteReq(
            data,
            "deleteBrush",
            true
        )
        apiJob = scope.launch {
            try {
                jp.zennolor.teeth.doltz.network.webapi.postBrushDelete(callback, body)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    callback?.onError(e)
                }
            }
        }
    }

    fun postBrushChecker(
        brushNumber: String,
        dailyBushCheckCount: Int,
        callback: ResponseCallback<PutBrushRes>?
    ) {
        if(!isUsageRecord()) {
            callback?.onError(UsageRecordNotPermittedException())
            return
        }

        // The daily check count travels in checkCount, and the request is sent as updateBrush with
        // the flag true.
        val data: PostEventReqEventData = PostEventReqEventData(
            brushNumber = brushNumber,
            checkCount = dailyBushCheckCount
        )
        val body = PutBrushReq(
            data,
            "updateBrush",
            true
        )
        apiJob = scope.launch {
            try {
                jp.zennolor.teeth.doltz.network.webapi.postBrushChecker(callback, Ref.ObjectRef<PutBrushReq>().apply { element = body })
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    callback?.onError(e)
                }
            }
        }
    }

    fun postBrushEvaluation(brushNumber: String, callback: ResponseCallback<ResponseBody>?) {
        if(!isUsageRecord()) {
            callback?.onError(UsageRecordNotPermittedException())
            return
        }

        val body = PostBrushEvaluationReq(brushNumber)
        apiJob = scope.launch {
            try {
                jp.zennolor.teeth.doltz.network.webapi.postBrushEvaluation(callback, body)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    callback?.onError(e)
                }
            }
        }
    }

    fun token(requestBody: PostTokenReq, callback: ResponseCallback<PostTokenRes>?) {
        if(!isUsageRecord()) {
            callback?.onError(UsageRecordNotPermittedException())
            return
        }

        apiJob = scope.launch {
            try {
                tokenBlock(callback, requestBody)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    callback?.onError(e)
                }
            }
        }
    }

    fun postToken(token: String, callback: ResponseCallback<PostTokenRes>) {
        // Goes through token, so the UsageRecord check still applies.
        this.token(PostTokenReq(token), callback)
    }

    fun getPoint(callback: ResponseCallback<GetPointRes>) {
        if(!isUsageRecord()) {
            callback.onError(UsageRecordNotPermittedException())
            return
        }

        apiJob = scope.launch {
            try {
                WebApiManagerGetPoint1(callback)()
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    callback.onError(e)
                }
            }
        }
    }

    fun postBrushSort(
        sortBrush: List<String>,
        callback: ResponseCallback<ResponseBody>?
    ) {
        if(!isUsageRecord()) {
            callback?.onError(UsageRecordNotPermittedException())
            return
        }

        val body = PostSortReq(sortBrush)
        apiJob = scope.launch {
            try {
                sendBrushSort(callback, body)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    callback?.onError(e)
                }
            }
        }
    }

    fun mightPostUserRegistration(callback: ResponseCallback<PostUserRes>) {
        if(!isUsageRecord()) {
            callback.onError(UsageRecordNotPermittedException())
            return
        }

        // Returns without any callback when uuid and pass are both already set.
        if (isUserRegistered()) return

        apiJob = scope.launch {
            try {
                // Registration runs under mutex, so it cannot interleave with the registration
                // step inside postBrush.
                mutex.withLock {
                    // Fresh credentials: a random UUID and a 32-character hex pass; what is kept
                    // is decided by handlePostUserRegistrationResponse.
                    val newUuid = createUuid()
                    val newPass = createPass()
                    val response = appApi.postUser(newUuid, PostUserReq(password = newPass))
                    withContext(Dispatchers.Main) {
                        handlePostUserRegistrationResponse(response, newUuid, newPass, callback)
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    callback.onError(e)
                }
            }
        }
    }

    fun forcePostUserRegistration(callback: ResponseCallback<PostUserRes>?) {
        // Unlike mightPostUserRegistration this skips the UsageRecord check, but it also returns
        // silently when already registered.
        if (isUserRegistered()) return

        apiJob = scope.launch {
            try {
                ForcePostUserRegistrationTask(callback).run()
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    callback?.onError(e)
                }
            }
        }
    }

    fun getPointCondition(callback: ResponseCallback<GetPointConditionRes>) {
        if(!isUsageRecord()) {
            callback.onError(UsageRecordNotPermittedException())
            return
        }

        apiJob = scope.launch {
            try {
                pointConditionRequest(callback)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    callback.onError(e)
                }
            }
        }
    }

    fun issueCoupon(callback: ResponseCallback<PostCouponRes>) {
        if(!isUsageRecord()) {
            callback.onError(UsageRecordNotPermittedException())
            return
        }

        apiJob = scope.launch {
            try {
                issueCouponLocked(callback)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    callback.onError(e)
                }
            }
        }
    }

    /**
     * A missing preference counts as false, so until UsageRecord is stored as true every checked
     * call fails with UsageRecordNotPermittedException.
     */
    private fun isUsageRecord(): Boolean {
        return ApplicationCustom.prefs.getBoolean("UsageRecord", false)
    }

    /**
     * Both values must be non-empty; a uuid without a pass, or the reverse, counts as unregistered
     * and leads to a new registration.
     */
    private fun isUserRegistered(): Boolean = uuid.isNotEmpty() && pass.isNotEmpty()

    /**
     * For callers already holding mutex: registers in place when needed. Returns false once a
     * registration failure was reported to callback, so the caller sends nothing.
     */
    internal suspend fun postUserRegistrationLocked(callback: ResponseCallback<PostUserRes>): Boolean {
        // No network call is made when already registered.
        if (isUserRegistered()) return true
        val newUuid = createUuid()
        val newPass = createPass()
        val registration = appApi.postUser(newUuid, PostUserReq(password = newPass))
        withContext(Dispatchers.Main) {
            handlePostUserRegistrationResponse(registration, newUuid, newPass, callback)
        }
        // Re-reads the state after the handler has run on Main, so true means uuid and pass are
        // now both set.
        return isUserRegistered()
    }

    // Returns the stored pass joined with a fresh challenge code, or null after reporting a failure
    internal suspend fun getResponseCode(responseCallback: ResponseCallback<*>?): String? {
        var responseCode: String? = null
        // The challenge is requested for the in-memory uuid, which is always lowercase.
        val response = appApi.getAuthChallenge(uuid)
        if (response.isSuccessful) {
            // For example, pass ABCD and challenge 1234 give ABCD1234.
            responseCode =
                pass + response.body()?.challengeCode
        } else {
            withContext(Dispatchers.Main) {
                // On a non-success HTTP response the helper reports on Main and null is returned.
                handleResponseCodeFailure(responseCallback, response)
            }
        }
        return responseCode
    }

    fun savePass(pass: String) {
        // Persists first, then updates memory; pass is stored exactly as given.
        PreferenceStore.put(UserProfileKey.WEB_API_PASS, pass)
        this.pass = pass
    }

    fun saveUuid(uuid: String) {
        // The stored copy is uppercased while the in-memory setter lowercases. For example, Abc-1
        // is stored as ABC-1 and held as abc-1, and init lowercases it again on the next start.
        PreferenceStore.put(
            UserProfileKey.WEB_API_UUID,
            uuid.uppercase(Locale.ROOT)
        )
        this.uuid = uuid
    }

    /**
     * Returns shouldGivePoint only once HAS_BLE_CONNECTED is set; otherwise it returns false whatever
     * is passed. Passing true therefore sends the stored flag itself.
     */
    private fun hasBleConnected(shouldGivePoint: Boolean): Boolean {
        return if (!PreferenceStore.getBoolean(
                ApplicationCustom.appContext,
                UserProfileKey.HAS_BLE_CONNECTED
            )
        ) {
            false
        } else shouldGivePoint
    }

    /**
     * Cancels nothing itself: it hands the latest job to listener, and does nothing when apiJob or
     * listener is null.
     */
    fun cancelApi() {
        apiJob?.let {
            listener?.onCancelApi(it)
        }
    }

    /////////////////////////////////////////////////////////////
    //
    // user
    //
    /////////////////////////////////////////////////////////////
    fun postInputProfile(
        nickName: String?,
        birthDate: Int?,
        sex: Int?,
        usePeriod: Int?,
        troubles: List<Int?>?,
        worstTrouble: Int?,
        bleeding: Boolean?,
        swelling: Boolean?,
        pain: Boolean?,
        status: Boolean?,
        attendDentist: Boolean?,
        shouldGivePoint: Boolean,
        callback: ResponseCallback<PostEventRes>
    ) {
        // Inverts status but keeps null: true is sent as false, false as true, and null stays
        // null.
        val _isHealthy = if (status != null) !status else status
        val data: PostEventReqEventData = PostEventReqEventData(
            nickName = nickName,
            birthDate = birthDate,
            sex = sex,
            usePeriod = usePeriod,
            troubles = troubles,
            worstTrouble = worstTrouble,
            attendDentist = attendDentist,
            bleeding = bleeding,
            swelling = swelling,
            pain = pain,
            status = _isHealthy
        )
        event(
            PostEventReq(
                "inputProfile",
                data,
                hasBleConnected(shouldGivePoint)
            ), callback
        )
    }

    fun postInputEnquete(
        brushUseCase: Boolean,
        brushReasonJustIForgot: Boolean,
        brushReasonForDentist: Boolean,
        brushReasonCollection: Boolean,
        BrushReasonStore: Int,
        BrushReasonWish: Int,
        elapsedDay: Int,
        shouldGivePoint: Boolean,
        callback: ResponseCallback<PostEventRes>
    ) {
        // Counts whole 30-day periods before the current day. elapsedDay 1 to 30 gives 0, 31 gives
        // 1 and 61 gives 2; 0 also gives 0 because integer division truncates toward zero.
        val usePeriod = (elapsedDay - 1) / 30
        val BrushReasonCollectionVoid = !brushReasonCollection

        // The enquete answers travel in the bleeding, swelling, pain and status fields, with the
        // collection reason inverted into status.
        val data: PostEventReqEventData = PostEventReqEventData(
            brushUsePeriod = usePeriod,
            bleeding = brushUseCase,
            swelling = brushReasonJustIForgot,
            pain = brushReasonForDentist,
            status = BrushReasonCollectionVoid,
            brushReasonStore = BrushReasonStore,
            brushReasonWish = BrushReasonWish
        )
        event(
            PostEventReq(
                "inputEnquete",
                data,
                hasBleConnected(shouldGivePoint)
            ), callback
        )
    }
    fun postInputMouthStatus(
        date: Int,
        bleeding: Boolean?,
        swelling: Boolean?,
        pain: Boolean?,
        status: Boolean?,
        shouldGivePoint: Boolean,
        callback: ResponseCallback<PostEventRes>
    ) {
        // Same inversion as in postInputProfile: a non-null status is flipped before sending.
        val _isHealthy = if (status != null) !status else status
        val data: PostEventReqEventData = PostEventReqEventData(
            date = date,
            bleeding = bleeding,
            swelling = swelling,
            pain = pain,
            status = _isHealthy
        )
        event(
            PostEventReq(
                "inputMouthStatus",
                data,
                hasBleConnected(shouldGivePoint)
            ), callback
        )
    }

    fun postInputChangeBrush(
        change: Boolean?,
        callback: ResponseCallback<PostEventRes>?
    ) {
        val data: PostEventReqEventData = PostEventReqEventData(
            change = change
        )
        // The flag is fixed at false here, unlike the profile, enquete and mouth-status posts.
        event(
            PostEventReq(
                "inputChangeBrush",
                data,
                false
            ), callback
        )
    }

    fun postInputChangeBrushDate(shouldGivePoint: Boolean, callback: ResponseCallback<PostEventRes>) {
        // The event data is empty, so only the event name and the flag carry information.
        val data: PostEventReqEventData = PostEventReqEventData()
        event(
            PostEventReq(
                "inputChangeBrushDate",
                data,
                hasBleConnected(shouldGivePoint)
            ), callback
        )
    }

    /////////////////////////////////////////////////////////////
    //
    // brushing
    //
    /////////////////////////////////////////////////////////////
    fun postStartApplication(
        model: String?,
        battery: Int?,
        privacySetting: PostEventReqEventDataPrivacySetting,
        callback: ResponseCallback<PostEventRes>?
    ) {
        val data: PostEventReqEventData = PostEventReqEventData(
            model = model,
            battery = battery,
            privacySetting = privacySetting
        )
        // The start, recommended-move, watch-movie and create-course events are all sent with the
        // flag fixed at false.
        event(
            PostEventReq(
                "startApplication",
                data,
                false
            ), callback
        )
    }

    fun postStartBrushing(mode: Int?, time: Int?, callback: ResponseCallback<PostEventRes>?) {
        val data: PostEventReqEventData = PostEventReqEventData(
            mode = mode,
            time = time
        )
        event(
            PostEventReq(
                "startBrushing",
                data,
                false
            ), callback
        )
    }

    fun postRecommendedMove(recommendMode: Int?, callback: ResponseCallback<PostEventRes>?) {
        val data: PostEventReqEventData = PostEventReqEventData(
            recommendMode = recommendMode
        )
        event(
            PostEventReq(
                "recommendedMove",
                data,
                false
            ), callback
        )
    }

    fun postFinishBrushing(
        mode: Int,
        time: Int,
        pressArr: List<Int>,
        angleArr: List<Int>,
        moveArr: List<Int>,
        callback: ResponseCallback<PostEventRes>
    ) {
        // The press, angle and move arrays are passed in that order.
        val results = PostEventReqEventDataResults(pressArr, angleArr, moveArr)
        val data: PostEventReqEventData = PostEventReqEventData(
            time = time,
            finishMode = mode,
            results = results
        )
        // Unlike the other brushing events, the finish and check-brush events can carry a true
        // flag.
        event(
            PostEventReq(
                "finishBrushing",
                data,
                hasBleConnected(shouldGivePoint = true)
            ), callback
        )
    }

    fun postCheckBrush(
        model: String,
        modeNo: Int,
        callback: ResponseCallback<PostEventRes>
    ) {
        val data: PostEventReqEventData = PostEventReqEventData(
            model = model,
            modeNo = modeNo
        )
        event(
            PostEventReq(
                "checkBrush",
                data,
                hasBleConnected(shouldGivePoint = true)
            ), callback
        )
    }

    fun postWatchMovie(
        movieId: Int?,
        complete: Boolean?,
        watchContents: List<PostEventReqEventDataWatchCounts?>?,
        callback: ResponseCallback<PostEventRes>?
    ) {
        val data: PostEventReqEventData = PostEventReqEventData(
            movieId = movieId,
            complete = complete,
            watchContents = watchContents
        )
        event(
            PostEventReq(
                "watchMovie",
                data,
                false
            ), callback
        )
    }

    fun postCreateCourse(
        courseName: String,
        type: Int,
        positionUp: List<Int?>?,
        positionDown: List<Int?>?,
        mouthUp: List<PostEventReqEventDataAppendBrushingPoints?>?,
        mouthDown: List<PostEventReqEventDataAppendBrushingPoints?>?,
        callback: ResponseCallback<PostEventRes>?
    ) {
        val data: PostEventReqEventData = PostEventReqEventData(
            courseName = courseName,
            courseType = type,
            coursePositionUp = positionUp,
            coursePositionDown = positionDown,
            courseMouthPathUp = mouthUp,
            courseMouthPathDown = mouthDown
        )
        event(
            PostEventReq(
                "createCourse",
                data,
                false
            ), callback
        )
    }

    fun postResultQuestion(
        eventCode: String,
        answer: List<String?>?,
        callback: ResponseCallback<PostEventRes>?,
        noticeId: String?
    ) {
        val data: PostEventReqEventData = PostEventReqEventData(
            answer = answer,
        )
        // The caller chooses the event code and the flag is always true. The request goes out only
        // if noticeId passes the notification check in eventQuestion.
        eventQuestion(PostEventReq(eventCode, data, true), callback, noticeId)
    }

    fun getCacheData(): WebApiCacheData {
        // This is the same object that postBrush updates, so callers see later point changes
        // through it.
        return cacheData
    }

    /**
     * Every assignment, including init and saveUuid, is lowercased with Locale.ROOT, so the API
     * always receives a lowercase uuid however it was stored.
     */
    var uuid: String = ""
        private set(value) {
            field = value.lowercase(Locale.ROOT)
        }
    /**
     * Set only by savePass and init.
     */
    var pass: String = ""
        private set

    /**
     * Runs when the object is first used, after the properties above. An empty stored value leaves
     * the user unregistered until a registration call succeeds.
     */
    init {
        uuid = PreferenceStore.getString(UserProfileKey.WEB_API_UUID)
        pass = PreferenceStore.getString(UserProfileKey.WEB_API_PASS)
    }

    /**
     * When the socket factory cannot be built, builder stays null and ApiClient gets no builder.
     * None of the retry interceptor, TLS settings or timeouts set here apply then.
     */
    private fun createAppApi(): ApplicationApi {
        var builder: OkHttpClient.Builder? = null
        val sslFactory = createSocketFactory()
        if (sslFactory != null) {
            builder = OkHttpClient().newBuilder()
            builder.addInterceptor(RetryInterceptor())
            // timeout values are in milliseconds
            builder.sslSocketFactory(sslFactory, createTrustManager())
                .connectTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
        }
        // ApplicationApi is created from an ApiClient given only the ApiKeyAuth scheme name.
        val API = ApiClient(
            okHttpClientBuilder = builder,
            authNames = arrayOf(AUTH_NAME_API_AUTH_KEY)
        ).createService(ApplicationApi::class.java)
        return API
    }

    internal fun createPass(): String {
        // Builds 16 random bytes and formats each as two hex digits. Formatter treats a Byte as
        // unsigned for %x, so -1 becomes ff. The result is 32 characters, uppercased; for example,
        // bytes 0x0a and -1 give 0AFF.
        val byteArray = ByteArray(16)
        SecureRandom().nextBytes(byteArray)
        return StringBuilder().apply {
            byteArray.forEach { byte ->
                String.format("%02x", byte).also {
                    append(it)
                }
            }
        }.toString().uppercase(Locale.ROOT)
    }

    /**
     * A random version 4 UUID in its lowercase 36-character form.
     */
    internal fun createUuid(): String = UUID.randomUUID().toString()

    private fun createSocketFactory(): SSLSocketFactory? {
        // The TLS context has no client keys, the platform default trust manager and default
        // randomness. Any failure is printed and yields null, which createAppApi treats as "no
        // custom client settings".
        return try {
            val sc = SSLContext.getInstance("TLS")
            sc.init(null, arrayOf(createTrustManager()), null)
            sc.socketFactory
        } catch (e: Exception) {
            println("initSSL exception: $e")
            null
        }
    }

    private fun createTrustManager(): X509TrustManager {
        // Uses the default algorithm with a null KeyStore, which loads the system trust store.
        // first() throws if the factory offers no X509TrustManager.
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }
}
