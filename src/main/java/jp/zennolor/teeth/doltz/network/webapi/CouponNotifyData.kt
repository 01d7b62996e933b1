package jp.zennolor.teeth.doltz.network.webapi

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import y6.p_2

/** Web-API実行受取り情報 クーポン情報部
 *
 * @property id Int: クーポンID
 * @property expireAt Long: クーポン有効期限
 */
@Parcelize
data class CouponNotifyData(@p_2(name = "id") val id: Int,
                            @p_2(name = "expireAt") val expireAt: Long
) : Parcelable
