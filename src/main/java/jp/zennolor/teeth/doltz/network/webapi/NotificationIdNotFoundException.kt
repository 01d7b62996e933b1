package jp.zennolor.teeth.doltz.network.webapi

/** お知らせID不正例外
 *
 * @param msg String: メッセージ
 */
class NotificationIdNotFoundException(msg: String = "Notification id is not found") : Exception(msg)
