package app.brushing;

import java.time.LocalDate;

import util.DateUtil;

/**
 * One message of the notification list, as NotificationStore keeps it in
 * files/notification_json/PushNotification.json. Dates are kept as text: epoch milliseconds for
 * the app's own reminders (type 7), dates for the others (see DateUtil.parseDate). token is not
 * stored in the list; NotificationStore.loadToken fills it from preferences.
 */
public final class NotificationItem {

    public String id;
    public int type;
    public String title;
    public String body;
    public String url;
    public String deadline;
    public boolean read;
    public String receiveTime;
    public String startDate;
    public String endDate;
    public String point;
    public String requiredTime;
    public String token;

    public NotificationItem(String id, int type, String title, String body, String url,
                            String deadline, boolean read, String receiveTime, String startDate,
                            String endDate, String point, String requiredTime) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.body = body;
        this.url = url;
        this.deadline = deadline;
        this.read = read;
        this.receiveTime = receiveTime;
        this.startDate = startDate;
        this.endDate = endDate;
        this.point = point;
        this.requiredTime = requiredTime;
    }

    /**
     * The day the item was received, as yyyy-MM-dd, or receiveTime itself when it holds no date;
     * the same ID may stand once per day.
     */
    public String dateKey() {
        LocalDate day = DateUtil.parseDate(receiveTime);
        return day != null ? day.toString() : String.valueOf(receiveTime);
    }

    /**
     * The last day of a questionnaire's answer period (endDate), or null when it holds no date.
     */
    public LocalDate parseDate() {
        return DateUtil.parseDate(endDate);
    }

    public LocalDate getStartDate() {
        return DateUtil.parseDate(startDate);
    }

    public LocalDate getEndDate() {
        return DateUtil.parseDate(endDate);
    }
}
