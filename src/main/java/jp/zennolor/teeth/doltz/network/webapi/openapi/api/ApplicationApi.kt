package jp.zennolor.teeth.doltz.network.webapi.openapi.api

import okhttp3.ResponseBody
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
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostDataTransferReq
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostDataTransferRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostDeviceReq
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostDeviceRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventReq
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostSortReq
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostTokenReq
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostTokenRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserReq
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PutBrushReq
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PutBrushRes
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT

/**
 * Retrofit service for the app's web API. Paths have no leading slash, so they resolve under the
 * base URL's path. Because each method is suspend and returns Response<T>, a non-2xx status does
 * not throw: check isSuccessful(), and expect body() to be null on failure. Network and parsing
 * failures throw from the call itself. Most calls send both the uuid and response-code headers.
 * getAuthChallenge and postUser send only uuid, and postDataTransfer sends no headers. The header
 * parameters are non-null, so those headers are always present. getCoupon and postCoupon share the
 * "coupon" path and differ only in HTTP method. A body parameter, when present, is serialized by
 * the converter the Retrofit instance is built with.
 */
interface ApplicationApi {

    /**
     * GET_AUTH_CHALLENGE_CODE
     * チャレンジコード取得
     * @param uuid  (required)
     * @return [Response]<[GetAuthChallengeCodeRes]?>
     */
    @GET("auth/challenge")
    suspend fun getAuthChallenge(
        @Header("uuid") uuid: String
    ): Response<GetAuthChallengeCodeRes>

    /**
     * GET_BRUSH_MANAGEMENT
     * 歯ブラシヘッド管理リスト取得
     * @param uuid  (required)
     * @param responseCode  (required)
     * @return [Response]<[GetBrushManagement]?>
     */
    @GET("brush/management")
    suspend fun getBrushManagement(
        @Header("uuid") uuid: String,
        @Header("response-code") responseCode: String
    ): Response<GetBrushManagement>

    /**
     * GET_COUPON
     * 歯ブラシヘッドクーポン取得
     * @param uuid  (required)
     * @param responseCode  (required)
     * @return [Response]<[GetCouponRes]?>
     */
    @GET("coupon")
    suspend fun getCoupon(
        @Header("uuid") uuid: String,
        @Header("response-code") responseCode: String
    ): Response<GetCouponRes>

    /**
     * GET_DATA_TRANSFER
     * データ移行コード取得
     * @param uuid  (required)
     * @param responseCode  (required)
     * @return [Response]<[GetDataTransferCodeRes]?>
     */
    @GET("data/transfer/code")
    suspend fun getDataTransferCode(
        @Header("uuid") uuid: String,
        @Header("response-code") responseCode: String
    ): Response<GetDataTransferCodeRes>

    /**
     * GET_DEVICE
     * デバイス取得
     * @param uuid  (required)
     * @param responseCode  (required)
     * @return [Response]<List<[String]>?>
     */
    @GET("device")
    suspend fun getDevice(
        @Header("uuid") uuid: String,
        @Header("response-code") responseCode: String
    ): Response<List<String>>

    /**
     * GET_POINT
     * ポイント残高取得
     * @param uuid  (required)
     * @param responseCode  (required)
     * @return [Response]<[GetPointRes]?>
     */
    @GET("point")
    suspend fun getPoint(
        @Header("uuid") uuid: String,
        @Header("response-code") responseCode: String
    ): Response<GetPointRes>

    /**
     * GET_POINT_CONDITION
     * ポイント獲得条件一覧取得
     * @param uuid  (required)
     * @param responseCode  (required)
     * @return [Response]<[GetPointConditionRes]?>
     */
    @GET("point/condition")
    suspend fun getPointCondition(
        @Header("uuid") uuid: String,
        @Header("response-code") responseCode: String
    ): Response<GetPointConditionRes>

    /**
     * POST_BRUSH
     * 歯ブラシ登録
     * @param uuid  (required)
     * @param responseCode  (required)
     * @param req register brush data (optional)
     * @return [Response]<[PostBrushRes]?>
     */
    @POST("brush")
    suspend fun postBrush(
        @Header("uuid") uuid: String,
        @Header("response-code") responseCode: String,
        @Body req: PostBrushReq? = null
    ): Response<PostBrushRes>

    /**
     * POST_BRUSH_DELETE
     * 歯ブラシ削除
     * @param uuid  (required)
     * @param responseCode  (required)
     * @param req delete brush data (optional)
     * @return [Response]<[PostBrushDeleteRes]?>
     */
    @POST("brush/delete")
    suspend fun postBrushDelete(
        @Header("uuid") uuid: String,
        @Header("response-code") responseCode: String,
        @Body req: PostBrushDeleteReq? = null
    ): Response<PostBrushDeleteRes>

    /**
     * POST_BRUSH_EVALUATION
     * 歯ブラシ評価
     * @param uuid  (required)
     * @param responseCode  (required)
     * @param req update brush data (optional)
     * @return [Response]<[ResponseBody]?>
     */
    @POST("brush/evaluation")
    suspend fun postBrushEvaluation(
        @Header("uuid") uuid: String,
        @Header("response-code") responseCode: String,
        @Body req: PostBrushEvaluationReq? = null
    ): Response<ResponseBody>

    /**
     * POST_BRUSH_SORT
     * 歯ブラシ表示順更新
     * @param uuid  (required)
     * @param responseCode  (required)
     * @param req post brush sort order data (optional)
     * @return [Response]<[ResponseBody]?>
     */
    @POST("brush/sort")
    suspend fun postBrushSort(
        @Header("uuid") uuid: String,
        @Header("response-code") responseCode: String,
        @Body req: PostSortReq? = null
    ): Response<ResponseBody>

    /**
     * POST_COUPON
     * 歯ブラシヘッドクーポン取得
     * @param uuid  (required)
     * @param responseCode  (required)
     * @return [Response]<[PostCouponRes]?>
     */
    @POST("coupon")
    suspend fun postCoupon(
        @Header("uuid") uuid: String,
        @Header("response-code") responseCode: String
    ): Response<PostCouponRes>

    /**
     * POST_DATA_TRANSFER
     * データ移行
     * @param postDataTransferReq register user data (optional)
     * @return [Response]<[PostDataTransferRes]?>
     */
    @POST("data/transfer")
    suspend fun postDataTransfer(
        @Body postDataTransferReq: PostDataTransferReq? = null
    ): Response<PostDataTransferRes>

    /**
     * POST_DEVICE
     * デバイス登録
     * @param uuid  (required)
     * @param responseCode  (required)
     * @param req register device data (optional)
     * @return [Response]<[PostDeviceRes]?>
     */
    @POST("device")
    suspend fun postDevice(
        @Header("uuid") uuid: String,
        @Header("response-code") responseCode: String,
        @Body req: PostDeviceReq? = null
    ): Response<PostDeviceRes>

    /**
     * POST_EVENT
     * ポイントイベント
     * @param uuid  (required)
     * @param responseCode  (required)
     * @param postEventReq register point event data (optional)
     * @return [Response]<[PostEventRes]?>
     */
    @POST("event")
    suspend fun postEvent(
        @Header("uuid") uuid: String,
        @Header("response-code") responseCode: String,
        @Body postEventReq: PostEventReq? = null
    ): Response<PostEventRes>

    /**
     * POST_NOTIFICATION_TOKEN
     * プッシュ通知用トークン
     * @param uuid  (required)
     * @param responseCode  (required)
     * @param req Register token in user data. (optional)
     * @return [Response]<[PostTokenRes]?>
     */
    @POST("notification/token")
    suspend fun postToken(
        @Header("uuid") uuid: String,
        @Header("response-code") responseCode: String,
        @Body req: PostTokenReq? = null
    ): Response<PostTokenRes>

    /**
     * POST_USER
     * ユーザ登録
     * @param uuid  (required)
     * @param postUserReq register user data (optional)
     * @return [Response]<[PostUserRes]?>
     */
    @POST("user")
    suspend fun postUser(
        @Header("uuid") uuid: String,
        @Body postUserReq: PostUserReq? = null
    ): Response<PostUserRes>

    /**
     * PUT_BRUSH
     * 歯ブラシ使用者更新
     * @param uuid  (required)
     * @param responseCode  (required)
     * @param req put brush data (optional)
     * @return [Response]<[PutBrushRes]?>
     */
    @PUT("brush")
    suspend fun putBrushCheck(
        @Header("uuid") uuid: String,
        @Header("response-code") responseCode: String,
        @Body req: PutBrushReq? = null
    ): Response<PutBrushRes>
}
