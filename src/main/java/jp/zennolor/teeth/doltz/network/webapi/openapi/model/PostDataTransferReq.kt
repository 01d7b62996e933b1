package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import com.squareup.moshi.Json

/**
 * データ転送申請時のリクエスト情報POJO
 */
@Parcelize
data class PostDataTransferReq(
  // 引き継ぎコード
  @Json(name = "transferCode")
  val transferCode: String
) : Parcelable
