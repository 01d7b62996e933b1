package util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.text.NumberFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;

/**
 * Date text and day counts shown on the screens, in the device's time zone, plus closing the soft
 * keyboard after an editor action.
 */
public final class DateUtil {

    private static final DateTimeFormatter DISPLAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    private DateUtil() {
    }

    private static LocalDate dayOfSeconds(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * Calendar days from the first time to the second, both in epoch seconds; negative when the
     * first is later.
     */
    public static long daysBetween(long fromSeconds, long toSeconds) {
        return ChronoUnit.DAYS.between(dayOfSeconds(fromSeconds), dayOfSeconds(toSeconds));
    }

    /**
     * The day of a time in epoch seconds, as yyyy/MM/dd.
     */
    public static String formatDate(long seconds) {
        return DISPLAY.format(dayOfSeconds(seconds));
    }

    /**
     * The day of a stored date text (see parseDate) as yyyy/MM/dd; text that is no date is shown
     * as it is.
     */
    public static String formatDate(String date) {
        LocalDate day = parseDate(date);
        return day != null ? DISPLAY.format(day) : date;
    }

    /**
     * The day of a time given as epoch milliseconds in text, as yyyy/MM/dd.
     */
    public static String formatTimestamp(String millis) {
        return formatDate(Long.parseLong(millis) / 1000L);
    }

    /**
     * Reads a stored date: epoch milliseconds as digits, or text starting with a yyyy-MM-dd or
     * yyyy/MM/dd date. Gives null for null, empty or other text.
     */
    public static LocalDate parseDate(String date) {
        if (date == null || date.isEmpty()) {
            return null;
        }
        if (date.chars().allMatch(Character::isDigit)) {
            return Instant.ofEpochMilli(Long.parseLong(date)).atZone(ZoneId.systemDefault()).toLocalDate();
        }
        if (date.length() < 10) {
            return null;
        }
        try {
            return LocalDate.parse(date.substring(0, 10).replace('/', '-'));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /**
     * The number with grouping separators, e.g. 12345 gives "12,345".
     */
    public static String formatNumber(int number) {
        return NumberFormat.getNumberInstance().format(number);
    }

    /**
     * Closes the soft keyboard that the text view opened.
     */
    public static void hideKeyboard(TextView view, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
