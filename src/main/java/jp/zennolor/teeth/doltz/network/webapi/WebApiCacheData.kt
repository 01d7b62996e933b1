package jp.zennolor.teeth.doltz.network.webapi

/** Web-APIレスポンス情報キャッシュ
 *
 * @property point Int: クーポン発行ポイント（累計）
 * @property exchangePoint Int: クーポン交換ポイント（累計）
 * @property deviceIdList List<String>: 登録可能なデバイス（本体品番）一覧
 */
data class WebApiCacheData(var point: Int = -1,
                           var exchangePoint: Int = -1,
                           var deviceIdList: List<String> = emptyList()
)
