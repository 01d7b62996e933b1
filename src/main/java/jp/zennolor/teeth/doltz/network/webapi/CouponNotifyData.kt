package jp.zennolor.teeth.doltz.network.webapi

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.squareup.moshi.Json

/** Web-API実行受取り情報 クーポン情報部
 *
 * @property id Int: クーポンID
 * @property expireAt Long: クーポン有効期限
 */
@Parcelize
data class CouponNotifyData(@Json(name = "id") val id: Int,
                            @Json(name = "expireAt") val expireAt: Long
) : Parcelable
