/*
 * Stores brushing data as one JSON file per month, named yyyy_MM.json, in a calendar folder under
 * the app's files directory. Each file is an array of 31 day objects holding the day number, an
 * implementation flag that recording a session sets, a brushChange flag, and a data array of
 * session records. Writers read the whole array, change it and write it back, creating the month
 * file first when needed; each write goes to a temporary file that is then renamed over the
 * target. Readers turn a missing file into an empty array and print most failures, returning
 * partial or default results instead of throwing.
 */
package app.brushing;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CalendarStorage {

    /**
     * The calendar subfolder, fixed in the constructor; writeMonthFile creates it on first use.
     */
    public Context context;
    public File storageDir = null;

    public CalendarStorage(Context context) {
        this.context = context;

        //保存フォルダ
        storageDir = new File(this.context.getFilesDir(), "calendar");
        // Every construction checks the disk and, when the current month's file is missing, writes
        // it with 31 empty days.
        String currentMonthFileName = currentMonthFileName();
        // 当月のファイルが存在しなければすべての日付を生成
        createMonthFileIfMissing(currentMonthFileName);
    }

    /**
     * Uses the device clock, not a displayed month; the pattern matches
     * CalendarAdapter.fileNameFormat, so both name the same file.
     */
    public String currentMonthFileName() {
        Date currentDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM", Locale.JAPAN);
        return sdf.format(currentDate) + ".json";
    }

    /**
     * 当月の月データが存在しない場合、すべての日付と項目を生成する
     *
     * @param fileName　ファイル名
     */
    public void createMonthFileIfMissing(String fileName) {
        File file = new File(this.storageDir, fileName);
        // ファイルがない場合 新しくつくる
        if (!file.exists()) {
            JSONArray jsonArray = new JSONArray();

            for (int i = 0; i < 31; i++) {
                try {
                    JSONObject dayObject = new JSONObject();
                    JSONArray dataArray = new JSONArray();
                    dayObject.put("day", i + 1)//add date
                            .put("implementation", false)//add check brushing period
                            .put("brushChange", false)//add begin time to remaining days
                            .put("data", dataArray);//add data of time icon
                    jsonArray.put(dayObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                writeMonthFile(fileName, jsonArray);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overwrites the whole file. Write errors are printed and passed on to the caller. Android's
     * default charset is UTF-8, which matches readMonthFile.
     */
    public void writeMonthFile(String fileName, JSONArray jsonArray) throws IOException {
        // ディレクトリが存在しなければ作成
        if (!this.storageDir.exists()) {
            this.storageDir.mkdirs();
        }

        //ファイル書き込み
        File file = new File(this.storageDir, fileName);
        // Writing to a sibling .tmp file and renaming it means an interrupted write leaves the
        // previous month file whole rather than truncated.
        File tmpFile = new File(this.storageDir, fileName + ".tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tmpFile);
            String contents = jsonArray.toString();
            out.write(contents.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
        }
        // A false result from renameTo becomes an IOException, so callers learn the month was not
        // saved.
        if (!tmpFile.renameTo(file)) {
            throw new IOException("rename failed: " + file);
        }
    }

    /**
     * Returns null only for a day number below 1; otherwise it returns a DayEntryList even on
     * failure, holding the entries read before the error and leaving the day fields unset if the
     * loop did not finish.
     */
    public DayEntryList loadDayRecord(String fileName, int dayNumber) {
        if (dayNumber < 1) {
            return null;
        }

        // Day n lives at index n - 1; a day past the array's end, such as 32, throws JSONException
        // and yields an empty list.
        int index = dayNumber - 1;
        DayEntryList dayData = new DayEntryList();

        try {
            JSONArray jsonArray = readMonthFile(fileName);
            JSONObject jsonObject = jsonArray.getJSONObject(index);

            JSONArray dataArray = jsonObject.getJSONArray("data");

            for (int j = 0; j < dataArray.length(); j++) {
                JSONObject data = dataArray.getJSONObject(j);
                SleepRingData sleepData = new SleepRingData();
                // The key-to-field pairing here must stay the inverse of addSessionRecord's,
                // including the crossed time keys.
                sleepData.name = data.getString("startTime");
                sleepData.startTime = data.getString("brushingTime");
                sleepData.lightAngle = data.getInt("warn");
                sleepData.remAngle = data.getInt("err");
                sleepData.deepAngle = data.getInt("safe");
                sleepData.awakeAngle = data.getInt("unknown");
                sleepData.remPercent = data.getInt("graphErr");
                sleepData.lightPercent = data.getInt("graphWarn");
                sleepData.deepPercent = data.getInt("graphSafe");
                sleepData.awakePercent = data.getInt("graphUnknown");
                sleepData.valid = data.getBoolean("isBleUse");

                // A record without the angle keys treats the first section as present whenever
                // isBleUse was true and the second as absent; fields assigned before the missing
                // key keep their values.
                if (!readAngleData(sleepData, data)) {
                    sleepData.firstPresent = sleepData.valid;
                    sleepData.secondPresent = false;
                }

                // A record without the move keys marks the third section absent.
                if (!readMoveData(sleepData, data)) {
                    sleepData.thirdPresent = false;
                }

                dayData.entries.add(sleepData);
            }

            // Prefers the stored day number over the requested one.
            dayData.day = getDayNumber(jsonObject, dayNumber);
            dayData.implementation = jsonObject.getBoolean("implementation");
            dayData.brushChange = jsonObject.getBoolean("brushChange");

        } catch (IOException | JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        return dayData;
    }

    /**
     * Writes the day into the object only when its day key is missing or zero, so an existing
     * nonzero number is never overwritten.
     */
    public void ensureDay(JSONObject jsonObject, int day) {
        int dayValue = 0;
        try {
            dayValue = jsonObject.getInt("day");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (dayValue == 0) {
            try {
                jsonObject.put("day", day);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false at the first missing or mistyped key, leaving the values assigned before it in
     * sleepData.
     */
    public Boolean readAngleData(SleepRingData sleepData, JSONObject data) {
        try {
            sleepData.napLightAngle = data.getInt("angleWarn");
            sleepData.napRemAngle = data.getInt("angleErr");
            sleepData.napDeepAngle = data.getInt("angleSafe");
            sleepData.napAwakeAngle = data.getInt("angleUnknown");

            sleepData.napRemPercent = data.getInt("angleGraphErr");
            sleepData.napLightPercent = data.getInt("angleGraphWarn");
            sleepData.napDeepPercent = data.getInt("angleGraphSafe");
            sleepData.napAwakePercent = data.getInt("angleGraphUnknown");

            sleepData.firstPresent = data.getBoolean("isPressUse");
            sleepData.secondPresent = data.getBoolean("isAngleUse");

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Same contract as readAngleData, for the move keys and the third section.
     */
    public Boolean readMoveData(SleepRingData sleepData, JSONObject data) {
        try {
            sleepData.thirdRemAngle = data.getInt("moveErr");
            sleepData.thirdDeepAngle = data.getInt("moveSafe");
            sleepData.thirdAwakeAngle = data.getInt("moveUnknown");
            sleepData.thirdRemPercent = data.getInt("moveGraphErr");
            sleepData.thirdDeepPercent = data.getInt("moveGraphSafe");
            sleepData.thirdAwakePercent = data.getInt("moveGraphUnknown");

            sleepData.thirdPresent = data.getBoolean("isMoveUse");

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * A missing key and a stored 0 both select the fallback: an object without a day key and
     * fallback 7 gives 7, while {"day":12} gives 12.
     */
    public int getDayNumber(JSONObject jsonObject, int fallback) {
        int dayNumber = 0;
        try {
            dayNumber = jsonObject.getInt("day");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dayNumber != 0 ? dayNumber : fallback;
    }

    /**
     * Collects day numbers whose implementation flag is set, at most 31; the list is empty when
     * the file is missing or unreadable, and a failure partway keeps the days found before it.
     */
    public ArrayList<Integer> loadImplementationDays(String fileName) {
        ArrayList<Integer> implementationDays = new ArrayList<>();

        try {
            JSONArray jsonArray = readMonthFile(fileName);
            int length = Math.min(jsonArray.length(), 31);
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                boolean implementation = jsonObject.getBoolean("implementation");
                if (implementation) {
                    int dayNumber = getDayNumber(jsonObject, i + 1);
                    implementationDays.add(dayNumber);
                }
            }
        } catch (IOException | JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        return implementationDays;
    }

    /**
     * A missing file gives an empty array; a read error or unparsable content gives null after
     * printing the trace, so callers must expect null. IOExceptions from reading are caught and
     * printed here, not rethrown.
     */
    public JSONArray readMonthFile(String fileName) throws IOException {
        File file = new File(this.storageDir, fileName);
        if (!file.exists()) {
            return new JSONArray();
        }

        JSONArray jsonArray = null;
        FileInputStream in = null;
        BufferedReader reader = null;
        try {
            in = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators; JSON strings cannot hold raw line breaks,
                // so the parsed content is unchanged.
                builder.append(line);
            }
            try {
                jsonArray = new JSONArray(builder.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the reader also closes in, so the second close has no further effect.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return jsonArray;
    }

    /**
     * Adds one finished session to the day of cal: marks the day as brushed and appends the record
     * in the shape loadDayRecord reads (name is the start time, startTime the time brushed).
     */
    public void addSessionRecord(Calendar cal, SleepRingData record) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM", Locale.JAPAN);
        // File and day come from cal, so a session is stored under its own date whatever month is
        // displayed.
        String fileName = sdf.format(cal.getTime()) + ".json";
        int day = cal.get(Calendar.DATE);
        try {
            // Fresh files hold 31 entries, so index day - 1 exists for any date; an existing file
            // with fewer entries makes getJSONObject throw, and the session is only printed, not
            // saved.
            createMonthFileIfMissing(fileName);
            JSONArray jsonArray = readMonthFile(fileName);
            JSONObject jsonObject = jsonArray.getJSONObject(day - 1);
            JSONObject data = new JSONObject()
                    .put("startTime", record.name).put("brushingTime", record.startTime)
                    .put("warn", record.lightAngle).put("err", record.remAngle)
                    .put("safe", record.deepAngle).put("unknown", record.awakeAngle)
                    .put("graphErr", record.remPercent).put("graphWarn", record.lightPercent)
                    .put("graphSafe", record.deepPercent).put("graphUnknown", record.awakePercent)
                    .put("isBleUse", record.valid)
                    .put("isPressUse", record.firstPresent).put("isAngleUse", record.secondPresent)
                    .put("angleWarn", record.napLightAngle).put("angleErr", record.napRemAngle)
                    .put("angleSafe", record.napDeepAngle).put("angleUnknown", record.napAwakeAngle)
                    .put("angleGraphErr", record.napRemPercent).put("angleGraphWarn", record.napLightPercent)
                    .put("angleGraphSafe", record.napDeepPercent).put("angleGraphUnknown", record.napAwakePercent)
                    .put("isMoveUse", record.thirdPresent)
                    .put("moveErr", record.thirdRemAngle).put("moveSafe", record.thirdDeepAngle)
                    .put("moveUnknown", record.thirdAwakeAngle).put("moveGraphErr", record.thirdRemPercent)
                    .put("moveGraphSafe", record.thirdDeepPercent).put("moveGraphUnknown", record.thirdAwakePercent);
            // Appends to the day's list, so sessions keep the order they were recorded in; the
            // whole array is then rewritten.
            jsonObject.getJSONArray("data").put(data);
            jsonObject.put("implementation", true);
            ensureDay(jsonObject, day);
            writeMonthFile(fileName, jsonArray);
        } catch (IOException | JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the change time to preferences first with a synchronous commit, so
     * CalendarAdapter.updateBrushCycle counts its 90 days from this time even if the file update
     * below fails; then sets brushChange on that day in cal's month file.
     */
    public void markBrushChange(Calendar cal) {
        ApplicationCustom.prefs.edit().putLong("brushChangeTimeMillis", cal.getTimeInMillis()).commit();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM", Locale.JAPAN);
        String fileName = sdf.format(cal.getTime()) + ".json";
        // A second storage instance does the file work; its constructor may also write the current
        // month's file.
        CalendarStorage storage = new CalendarStorage(this.context);
        int day = cal.get(Calendar.DATE);
        int index = day - 1;
        if (day < 1) {
            return;
        }

        try {
            storage.createMonthFileIfMissing(fileName);
            JSONArray jsonArray = storage.readMonthFile(fileName);
            JSONObject jsonObject = jsonArray.getJSONObject(index);
            jsonObject.toString(4);
            jsonObject.put("brushChange", true);
            storage.ensureDay(jsonObject, day);
            jsonArray.put(index, jsonObject);
            // Writes the whole month back, keeping any session data already in it, because the
            // array was read from disk first.
            storage.writeMonthFile(fileName, jsonArray);
        } catch (IOException | JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }
}
