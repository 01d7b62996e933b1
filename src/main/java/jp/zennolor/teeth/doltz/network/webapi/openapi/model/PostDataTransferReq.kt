package jp.zennolor.teeth.doltz.network.webapi.openapi.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import y6.p_2

/**
 * データ転送申請時のリクエスト情報POJO
 */
@Parcelize
data class PostDataTransferReq(
  // 引き継ぎコード
  @p_2(name = "transferCode")
  val transferCode: String
) : Parcelable
