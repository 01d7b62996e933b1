package jp.zennolor.teeth.doltz.network.webapi

/**「doltz.zip」の解凍・展開に失敗した場合の例外
 *
 * @param msg String: メッセージ
 */
class DoltzZipParseException(msg: String = "zip parsing error") : Exception(msg)
