package jp.zennolor.teeth.doltz.network.webapi

/** Web-APIレスポンス情報キャッシュ
 *
 * @property point Int: クーポン発行ポイント（累計）
 * @property exchangePoint Int: クーポン交換ポイント（累計）
 */
data class WebApiCacheData(var point: Int = -1,
                           var exchangePoint: Int = -1
)
