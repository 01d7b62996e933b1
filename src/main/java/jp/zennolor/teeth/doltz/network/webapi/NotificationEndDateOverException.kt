package jp.zennolor.teeth.doltz.network.webapi

/** お知らせ期限切れ例外
 *
 * @param msg String: メッセージ
 */
class NotificationEndDateOverException(msg: String = "Notification EndDate is Over") : Exception(msg)
