/*
 * Schedules one exact wake-up alarm per coupon, broadcasting to NotificationReceiver at the
 * coupon's expiry shifted by NOTIFICATION_DATE days, and keeps the scheduled list as JSON in
 * preferences so it can be cancelled or rescheduled later. The list-taking
 * updateCouponNotification gives each coupon a request code, stores the JSON and the last code
 * used, and then schedules. The no-argument version reloads the stored JSON and registers it
 * again. Both run allCancel first, because cancelling reads the stored list and must see it before
 * it is overwritten.
 */
package jp.zennolor.teeth.doltz.network.webapi

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.panasonic.oraldoltz.R
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.util.Calendar
import jp.zennolor.teeth.doltz.NotificationReceiver
import jp.zennolor.teeth.doltz.controller.ApplicationCustom
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.Coupon
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import preference.readInt
import preference.readStr
import preference.writeInt
import preference.writeStr
import profile.UserProfileKey

object WebApiNotification {

    private const val TAG = "WebApiManager"

    // 通知する日：クーポン有効期限の３日前 (※マイナスの値で設定 NG 0　or プラスの値)
    const val NOTIFICATION_DATE = -3

    /**
     * クーポン通知データ更新
     *
     * @param coupons
     */
    fun updateCouponNotification(coupons: MutableList<Coupon>) {
        // クーポン通知設定をキャンセル
        allCancel()

        // リクエストで取得したクーポンデータを通知設定用へ保存
        updateCouponData(coupons)
    }

    /**
     * クーポン通知更新
     */
    fun updateCouponNotification() {
        // クーポン通知設定をキャンセル
        allCancel()

        // クーポン通知データが存在しない場合
        val list = loadCouponList() ?: return

        // クーポン通知再設定
        setCouponNotification(list)
    }

    /**
     * 通知保持のコード設定
     *
     * @param couponList
     */
    @OptIn(ExperimentalStdlibApi::class)
    private fun updateCouponData(couponList: MutableList<Coupon>?) {
        // クーポンデータがない場合
        if (couponList.isNullOrEmpty()) {
            // The stored list is cleared and the latest ID kept, so the no-argument
            // updateCouponNotification() sets no alarms.
            putCouponList("")
            return
        }

        // 通知に登録するクーポンデータリストを作成
        val couponNotifyList = mutableListOf<CouponNotifyData>()

        // 次回通知IDの取得
        var notificationID = loadLatestId()
        // クーポンnotifyDataを作成
        couponList.forEach { coupon ->
            couponNotifyList.add(CouponNotifyData(notificationID, coupon.expireAt))

            // Codes count up and wrap only after 1999, so they stay within 1000..1999 once inside
            // that range: 1998, 1999, then 1000. A stored value below 1000 counts up from there.
            // The first coupon reuses the stored code, which was the last one in the previous
            // batch; that alarm was already cancelled by allCancel.
            notificationID = if (notificationID >= 1999) {
                1000
            } else {
                notificationID + 1
            }
        }

        // Moshiの取得
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        // アダプターを生成
        val type = Types.newParameterizedType(List::class.java, CouponNotifyData::class.java)
        // The same List<CouponNotifyData> type is built in loadCouponList, so the stored JSON
        // reads back as what was written here.
        val adapter = moshi.adapter<List<CouponNotifyData>>(type)

        // perseJson処理開始
        val jsonString = adapter.toJson(couponNotifyList)

        // IDの保持
        putLatestID(couponNotifyList.last().id)

        // json文字列を保持
        putCouponList(jsonString)

        // クーポンに通知設定
        setCouponNotification(couponNotifyList)
    }

    /**
     * 通知保持の最終Idをロードする
     *
     * @return 最終ID
     */
    private fun loadLatestId(): Int {
        val context = ApplicationCustom.appContext
        // Holds the last code used in the previous batch, which becomes the starting code of the
        // next batch.
        return context.readInt(UserProfileKey.COUPON_NOTIFICATION_LATEST_ID)
    }

    /**
     * 通知保持の最終IDを保持する
     *
     * @param latestId 最終ID
     */
    private fun putLatestID(latestId: Int) {
        val context = ApplicationCustom.appContext
        context.writeInt(UserProfileKey.COUPON_NOTIFICATION_LATEST_ID, latestId)
    }

    /**
     * 取得したクーポンデータを保持する
     *
     * @param json クーポンデータ（JSONString）
     */
    private fun putCouponList(json: String) {
        val context = ApplicationCustom.appContext
        // Overwrites the previous list. An empty string marks that nothing is scheduled.
        context.writeStr(UserProfileKey.COUPON_NOTIFICATION_LAST_COUPON_LIST, json)
    }

    /**
     * 通知に登録しているクーポン取得
     *
     * @return クーポンデータリスト（Listに直して返却）
     */
    @OptIn(ExperimentalStdlibApi::class)
    private fun loadCouponList(): List<CouponNotifyData>? {
        val context = ApplicationCustom.appContext

        // 通知設定してるクーポンを取得
        val json = context.readStr(UserProfileKey.COUPON_NOTIFICATION_LAST_COUPON_LIST)

        // 空だということはクーポンを保持していないことを意味する
        if (json.isEmpty()) {
            // With no stored list, allCancel cancels nothing and the no-argument update returns
            // before scheduling.
            return null
        }

        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val pref: List<CouponNotifyData>?
        // アダプターを生成
        val type = Types.newParameterizedType(List::class.java, CouponNotifyData::class.java)
        val adapter = moshi.adapter<List<CouponNotifyData>>(type)

        // クーポンを取り出す
        pref = adapter.fromJson(json)

        // Callers treat a null result the same as no stored list.
        return pref
    }

    /**
     * 通知設定
     *
     * @param couponList 保持クーポンLlist
     */
    private fun setCouponNotification(couponList: List<CouponNotifyData>) {
        val context = ApplicationCustom.appContext
        couponList.forEach { coupon ->

            val calender =
                Calendar.getInstance()
            calender.timeInMillis = coupon.expireAt
            // expireAt is in epoch millis. With -3, an expiry on the 10th at 09:00 local time
            // fires on the 7th at 09:00. Adding days through Calendar keeps the clock time across
            // daylight-saving changes.
            calender.add(Calendar.DATE, NOTIFICATION_DATE)

            val intent = Intent(context, NotificationReceiver::class.java).apply {
                putExtra("notificationRequestCode", coupon.id)
                // The request code and the original expiry are sent with the broadcast, together
                // with the localized message text.
                putExtra("notificationCouponExpireAt", coupon.expireAt)
                putExtra("notificationMessage", context.getString(R.string.notificationCouponExpiration))
            }

            // Using coupon.id as the request code gives each coupon its own PendingIntent.
            // FLAG_UPDATE_CURRENT replaces the extras when a code is reused.
            val pendingIntent =
                PendingIntent.getBroadcast(
                    context,
                    coupon.id,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )

            // アラームの登録
            val alarmManager =
                context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // RTC_WAKEUP wakes the device, and setExactAndAllowWhileIdle fires it in Doze too. A
            // time already in the past fires at once.
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                calender.timeInMillis,
                pendingIntent
            )
        }
    }

    /**
     * Cancels only the alarms whose codes are in the currently stored list. Codes from any earlier
     * list that was overwritten are not covered.
     */
    private fun allCancel() =
        loadCouponList()?.forEach { couponData ->
            val alarmManager =
                ApplicationCustom.appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // PendingIntent matching compares the request code and the intent's component and
            // ignores extras, so an Intent with no extras finds the alarm registered in
            // setCouponNotification.
            alarmManager.cancel(
                PendingIntent.getBroadcast(
                    ApplicationCustom.appContext,
                    couponData.id,
                    Intent(ApplicationCustom.appContext, NotificationReceiver::class.java),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            )
        }
}
