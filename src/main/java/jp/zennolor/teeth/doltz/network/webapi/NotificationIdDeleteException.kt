package jp.zennolor.teeth.doltz.network.webapi

/** お知らせID削除済み例外
 *
 * @param msg String: メッセージ
 */
class NotificationIdDeleteException(msg: String = "Notification id is delete") : Exception(msg)
