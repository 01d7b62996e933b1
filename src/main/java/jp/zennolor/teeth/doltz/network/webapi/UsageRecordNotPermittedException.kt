package jp.zennolor.teeth.doltz.network.webapi

/** お知らせクーポン使用実績登録不許可例外
 *
 * @param msg String: メッセージ
 */
class UsageRecordNotPermittedException(msg: String = "Usage record is not allowed") : Exception(msg)
