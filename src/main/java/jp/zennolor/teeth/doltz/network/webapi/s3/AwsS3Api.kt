package jp.zennolor.teeth.doltz.network.webapi.s3

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Url

interface AwsS3Api {

    /**
     * S3データ転送ファイルダウンロードAPI
     *
     * @param contentType リクエスト ContentType
     * @param url ダウンロード元URL
     * @return [okhttp3.ResponseBody]
     */
    @GET
    suspend fun getDataTransferFile(@Header("Content-Type") contentType: String = "application/zip", @Url url: String) : Response<ResponseBody>

    /**
     * S3データ転送ファイルアップロードAPI
     *
     * @param contentType リクエスト ContentType
     * @param url アップロード先URL
     * @param reqBody mimetypes: application/zip
     * @return [kotlin.Unit] 
     */
    @PUT
    suspend fun putDataTransferFile(
        @Header("Content-Type") contentType: String = "application/zip",
        @Url url: String,
        @Body reqBody: RequestBody
    ) : Response<Unit>

}
