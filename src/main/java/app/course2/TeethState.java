/*
 * Holds one brushing course's state: fourteen per-tooth values for each jaw, six line values per
 * jaw, four awase pair values, and the course settings (mode, pointCount, targetTime, sequence,
 * point info). getInstance creates the shared instance and fixes the static appContext, which load
 * and saveToFile pass to CourseStore, so it must run before either of them. A course is filled
 * from settings, from initialize, or from JSON by load. saveToFile writes toJson under fileName.
 * updateTeeth toggles teeth against their records, and countTouched tallies the nonzero records
 * into six regions.
 */
package app.course2;

import android.annotation.SuppressLint;
import android.content.Context;

import app.brushing.CourseStore;

import app.course.BrushingCourse;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TeethState
{
    /**
     * Shared instance, null until getInstance first runs.
     */
    @SuppressLint("StaticFieldLeak") public static TeethState instance;
    /**
     * Static, so it is shared by all instances; it is set by getInstance on first creation and by
     * copy whenever copy is given a non-null context.
     */
    @SuppressLint("StaticFieldLeak") public static Context appContext;
    /**
     * getOrderArray returns one of these four permutations of 0 to 5; orderC is orderA reversed
     * and orderD is orderB reversed.
     */
    public final int[] orderA = {0, 1, 2, 5, 4, 3};
    public final int[] orderB = {2, 1, 0, 3, 4, 5};
    public final int[] orderC = {3, 4, 5, 2, 1, 0};
    public final int[] orderD = {5, 4, 3, 0, 1, 2};
    /**
     * Index 0 to 13 per jaw; countTouched groups indices 0 to 3, 4 to 9 and 10 to 13.
     */
    public int[] upperTeeth = new int[14];
    public int[] lowerTeeth = new int[14];
    /**
     * These are replaced by fresh clones after each change, so a reference held to an older
     * snapshot does not see later edits.
     */
    public int[] upperTeethSnapshot = new int[14];
    public int[] lowerTeethSnapshot = new int[14];
    /**
     * setPointValue and togglePoint map line indices 0 to 5 to the upper line and 6 to 11 to the
     * lower line.
     */
    public int[] upperLine = new int[6];
    public int[] lowerLine = new int[6];
    /**
     * Each entry is the larger of one line pair: [0] upper 0/3, [1] upper 2/5, [2] lower 0/3, [3]
     * lower 2/5.
     */
    public int[] awase = new int[4];
    /**
     * Stored in JSON under "q1"; reset and initialize set it to 3, and setFromSettings sets it to
     * the course's brushType.
     */
    public int mode = 3;
    /**
     * Stored as "q2" and "q3"; the constructor's reset overwrites the targetTime initializer of 1
     * with 0.
     */
    public int
        pointCount = 0,
    targetTime = 1;

    /**
     * Flipped by togglePoint and cleared by reset; copy carries them over, but toJson does not
     * save them.
     */
    public boolean[] upperLineTouched = new boolean[6];
    public boolean[] lowerLineTouched = new boolean[6];
    /**
     * load reads this only when the key exists and otherwise keeps the current value.
     */
    public int pointType = 0;

    /**
     * updateTeeth compares an incoming value against these to tell a repeat from a change; load
     * fills them from the saved teeth arrays.
     */
    public int[] upperTeethRecord = new int[14];
    public int[] lowerTeethRecord = new int[14];
    public int[] upperLineState = new int[6];
    /**
     * Indices 0 to 2 count upper regions and 3 to 5 count lower regions, filled by countTouched.
     */
    public int[] regionCounts = new int[6];
    public int[] brushingHistory = new int[18];
    /**
     * A value of 3 or 4 makes updateAwase's fallback result 4 instead of 3.
     */
    public int toothType = 2;
    /**
     * Selects the order array in getOrderArray and is saved as "brushingSequence".
     */
    public int brushingSequence = 1;
    /**
     * setFromSettings sets this to 2 when the course flag is true and to 1 otherwise.
     */
    public int brushingPointInfo = 1;

    /**
     * The name saveToFile writes under; initialize and copy set it, and load leaves it unchanged.
     */
    public String fileName = null;

    /**
     * reset leaves lines at 2, upperLineState at 1 and targetTime at 0.
     */
    public TeethState() {
        reset(); // 初期化
    }

    /**
     * Builds and returns a new instance from source; the receiver's own fields are not read, only
     * the static context may change. It returns null only when both arguments are null. The
     * snapshot arrays are not copied and stay the all-zero clones made by the constructor.
     */
    public final TeethState copy(final Context appContext, final TeethState source) {
        if(appContext == null && source == null) return null;

        // The constructor runs reset, so any field not copied below keeps its reset value.
        final TeethState copy = new TeethState();

        // appContext is static, so a non-null context here changes the context for every instance.
        if(appContext != null) this.appContext = appContext;

        // 各配列のコピー
        System.arraycopy(source.upperTeeth, 0, copy.upperTeeth, 0,
            copy.upperTeeth.length);
        System.arraycopy(source.lowerTeeth, 0, copy.lowerTeeth, 0,
            copy.lowerTeeth.length);
        System.arraycopy(source.upperLine, 0, copy.upperLine, 0,
            copy.upperLine.length);
        System.arraycopy(source.lowerLine, 0, copy.lowerLine, 0,
            copy.lowerLine.length);
        System.arraycopy(source.awase, 0, copy.awase, 0, copy.awase.length);
        copy.mode = source.mode;
        copy.pointCount = source.pointCount;
        copy.targetTime = source.targetTime;

        // upperLineTouched と lowerLineTouched のコピー
        for (int i = 0; i < source.upperLineTouched.length; i++) {
            copy.upperLineTouched[i] = source.upperLineTouched[i];
        }

        for (int i = 0; i < source.lowerLineTouched.length; i++) {
            copy.lowerLineTouched[i] = source.lowerLineTouched[i];
        }

        // 歯の記録と状態のコピー
        System.arraycopy(source.upperTeethRecord, 0, copy.upperTeethRecord, 0,
            copy.upperTeethRecord.length);
        System.arraycopy(source.lowerTeethRecord, 0, copy.lowerTeethRecord, 0,
            copy.lowerTeethRecord.length);
        System.arraycopy(source.upperLineState, 0, copy.upperLineState, 0,
            copy.upperLineState.length);
        System.arraycopy(source.regionCounts, 0, copy.regionCounts, 0,
            copy.regionCounts.length);

        // brushingHistory のコピー
        System.arraycopy(source.brushingHistory, 0, copy.brushingHistory, 0,
            copy.brushingHistory.length);

        copy.toothType = source.toothType;
        copy.brushingSequence = source.brushingSequence;
        copy.brushingPointInfo = source.brushingPointInfo;
        copy.fileName = source.fileName;
        copy.pointType = source.pointType;

        return copy;
    }


    /**
     * Sets fileName, fills every line and awase entry and pointCount with value, sets mode to 3
     * and targetTime to target, then saves. The teeth arrays and records are left as they were.
     */
    public final void initialize(final String str, final int value, final int target)
    {
        int i;

        fileName = str;
        for (i = 0; i < upperLine.length; i++)
        {
            upperLine[i      ] = value;
            lowerLine[i] = value;
        }
        for (i = 0; i < awase.length; i++)
        {
            awase[i] = value;
        }
        mode       = 3;
        pointCount = value;
        targetTime  = target;
        final JSONObject json = new JSONObject();
        try
        {
            json.put("q1", 3);
            json.put("q2", value);
            json.put("q3", target);
            json.put("upperLineArray", new JSONArray(upperLine));
            json.put("lowerLineArray", new JSONArray(lowerLine));
            json.put("awaseArray", new JSONArray(awase));
            json.put("upperTeethArray", new JSONArray(upperTeeth));
            json.put("lowerTeethArray", new JSONArray(lowerTeeth));
            json.put("brushingPointInfo", brushingPointInfo);
            // Saves under the fileName just assigned and through the static context, so
            // getInstance must have run first.
            saveToFile();
        }
        catch(final JSONException e) { e.printStackTrace(); }
    }

    /**
     * Fields are assigned in order, so a missing key throws part way through and leaves the
     * earlier fields updated; the exception is only printed. fileName is not changed by load.
     */
    public final void load(final String str)
    {
        int i, j;

        final CourseStore store = new CourseStore(appContext);
        try
        {
            final JSONObject json = store.loadCourse(str);
            mode          = json.getInt("q1");
            pointCount     = json.getInt("q2");
            targetTime      = json.getInt("q3");
            brushingSequence = json.getInt("brushingSequence");
            brushingPointInfo  = json.getInt("brushingPointInfo");
            final JSONArray upperLineArray = json.getJSONArray("upperLineArray");
            final JSONArray lowerLineArray = json.getJSONArray("lowerLineArray");
            final JSONArray awaseArray  = json.getJSONArray("awaseArray");
            final JSONArray upperTeethArray = json.getJSONArray("upperTeethArray");
            final JSONArray lowerTeethArray = json.getJSONArray("lowerTeethArray");
            if(true == json.has("pointType")) pointType = json.getInt("pointType");
            for (i = 0; i < upperLine.length; i++)
            {
                // JSONArray.get throws JSONException when an array is shorter than 6, 14 or 4
                // entries; the casts require Integer elements.
                upperLine[i] = (Integer)upperLineArray.get(i);
                lowerLine[i] = (Integer)lowerLineArray.get(i);
            }
            for(i = 0; i < upperTeeth.length; i++)
            {
                upperTeeth[i]       = (Integer)upperTeethArray.get(i);
                lowerTeeth[i]        = (Integer)lowerTeethArray.get(i);
                // The records take the loaded values, so a later updateTeeth with the same value
                // clears that tooth.
                upperTeethRecord[i] = (Integer)upperTeethArray.get(i);
                lowerTeethRecord[i]  = (Integer)lowerTeethArray.get(i);
            }
            upperTeethSnapshot = upperTeeth.clone();
            lowerTeethSnapshot  = lowerTeeth.clone();
            for (j = 0; j < awase.length; j++)
            {
                awase[j] = (Integer)awaseArray.get(j);
            }
            // countTouched adds to regionCounts without zeroing them, so they are zeroed first.
            for (j = 0; j < regionCounts.length; j++)
            {
                regionCounts[j] = 0;
            }
            // countTouched counts the nonzero records just loaded.
            countTouched();
        }
        catch(IOException | JSONException | NullPointerException e) { e.printStackTrace(); }
    }

    /**
     * Copies the 14 teeth values per jaw into the day and night buckets, the six lines into the
     * week and month buckets, and the four awase values into the year buckets of a fresh
     * CourseStore. It then saves toJson under fileName; an IOException is printed and nothing is
     * rethrown.
     */
    public final void saveToFile()
    {
        final CourseStore store = new CourseStore(appContext);
        final int[] upper = upperTeeth, lower = lowerTeeth,
            line = upperLine, lower_line = lowerLine, awase = this.awase;
        int i;

        for(i = 0; i < upper.length; i++)
        {
            store.dayBuckets[i]  = upper[i];
            store.nightBuckets[i] = lower[i];
        }

        for (i = 0; i < line.length; i++)
        {
            store.weekBuckets[i]  = line[i];
            store.monthBuckets[i] = lower_line[i];
        }

        store.yearBuckets[0] = awase[0];
        store.yearBuckets[1] = awase[1];
        store.yearBuckets[2] = awase[2];
        store.yearBuckets[3] = awase[3];

        try { store.saveCourse(fileName, toJson()); }
        catch(final IOException e) { e.printStackTrace();}
    }

    /**
     * Writes the same keys load reads, so load can read this output back. Records are not saved;
     * load rebuilds them from the teeth arrays, and the touched flags are left out.
     */
    public final JSONObject toJson()
    {
        final JSONObject json = new JSONObject();
        try
        {
            json.put("q1", mode);
            json.put("q2", pointCount);
            json.put("q3", targetTime);
            json.put("upperLineArray", new JSONArray(upperLine));
            json.put("lowerLineArray", new JSONArray(lowerLine));
            json.put("awaseArray", new JSONArray(awase));
            json.put("upperTeethArray", new JSONArray(upperTeeth));
            json.put("lowerTeethArray", new JSONArray(lowerTeeth));
            json.put("brushingSequence", brushingSequence);
            json.put("brushingPointInfo", brushingPointInfo);
            json.put("pointType", pointType);
        }
        catch(final JSONException ex) { ex.printStackTrace(); }
        return json;
    }

    /**
     * Nothing is saved here, and fileName is unchanged. For example, customModeNum 2 puts 2 into
     * all twelve line entries, all four awase entries and pointCount.
     */
    public final void setFromSettings(final BrushingCourse course)
    {
        final int value = course.customModeNum;
        mode         = course.brushType ;
        pointCount    = value;
        targetTime     = course.brushingTime;
        brushingSequence = course.brushingSequence;
        brushingPointInfo  = course.brushingPointInfo ? 2 : 1;
        for(int i = 0; i < upperLine.length; i++)
        {
            upperLine[i] = value;
            lowerLine[i] = value;
        }
        // The current teeth and their records, and so the toggle state in updateTeeth, are cleared.
        for(int i1 = 0; i1 < upperTeeth.length; i1++)
        {
            upperTeeth[i1] = 0;
            lowerTeeth[i1] = 0;
            upperTeethRecord[i1] = 0;
            lowerTeethRecord[i1] = 0;
        }
        upperTeethSnapshot = upperTeeth.clone();
        lowerTeethSnapshot  = lowerTeeth.clone();
        for (int j = 0; j < awase.length; j++)
        {
            awase[j] = value;
        }
        pointType = 0;
    }

    /**
     * The context is stored only when the instance is first created; later calls ignore their
     * argument and return the same instance.
     */
    public static TeethState getInstance(final Context appContext)
    {
        if(instance == null)
        {
            instance = new TeethState();
            TeethState.appContext = appContext;
        }
        return instance;
    }

    /**
     * The result is the index inside the chosen line, so it does not show which jaw was set: line
     * index 8 sets lowerLine[2] and returns 2, as line index 2 does for upperLine.
     */
    public final int setPointValue(final String str, final int value)
    {
        int num = CourseStore.lineToIndex(str);
        if(6 > num) upperLine[num] = value;
        else
        {
            num -= 6;
            lowerLine[num] = value;
        }
        return num;
    }

    /**
     * Maps indices as setPointValue does and returns the index within the jaw whose flag was
     * flipped.
     */
    public final int togglePoint(final String str)
    {
        int target = CourseStore.lineToIndex(str);
        if(6 > target) upperLineTouched[target] = !upperLineTouched[target];
        else
        {
            target -= 6;
            lowerLineTouched[target] = !lowerLineTouched[target];
        }
        return target;
    }

    /**
     * "Btn_U" selects the upper jaw and any other string selects the lower jaw. Passing the
     * recorded value clears the tooth and returns false; any other value is stored and the method
     * returns true. For example, with a record of 0, value 3 stores 3; a second call with 3 clears
     * it. Value 0 on an empty tooth takes the clearing path and returns false.
     */
    public final boolean updateTeeth(final String location, final int index, final int value) {
        // 上の歯か下の歯かを判断
        if (location.equals("Btn_U")) {
            // 現在の値と記録の値を比較
            if (value == upperTeethRecord[index]) {
                // 値がリセットされた場合
                upperTeethRecord[index] = 0;
                upperTeeth[index] = 0;
                upperTeethSnapshot = upperTeeth.clone();
                return false;
            } else {
                // 値が更新された場合
                upperTeethRecord[index] = value;
                upperTeeth[index] = value;
            }
        } else {
            // 下の歯に対して同様に処理
            if (value == lowerTeethRecord[index]) {
                lowerTeethRecord[index] = 0;
                lowerTeeth[index] = 0;
                lowerTeethSnapshot = lowerTeeth.clone();
                return false;
            } else {
                lowerTeethRecord[index] = value;
                lowerTeeth[index] = value;
            }
        }

        upperTeethSnapshot = upperTeeth.clone();
        lowerTeethSnapshot = lowerTeeth.clone();
        return true;
    }

    /**
     * updateAwase は、指定された位置に対応する awase の値を、
     * 上下ラインの対になる値の大きい方で更新します。
     * 該当しない位置では、歯の種類に応じた既定値（3 または 4）を返します。
     *
     * @param isUpper trueの場合は上側、falseの場合は下側
     * @param index ラインのインデックス
     * @return 更新された値、または既定値
     */
    public final int updateAwase(final boolean isUpper, int index)
    {
        // For example, isUpper false with index 3 becomes 9, which puts max(lowerLine[0],
        // lowerLine[3]) into awase[2]. Indices 1 and 4, upper or lower, fall to default and leave
        // awase unchanged.
        int result = 3;  // 初期値は3
        // 歯の種類に応じて結果を調整
        if (toothType == 3 || toothType == 4) result = 4;  // 特定の歯の種類
        // 下の歯の場合、インデックスを6加算
        if (!isUpper) index += 6;

        // インデックスに応じて歯のペアの値を選択
        switch(index)
        {
            case 0:
            case 3:
                result = Math.max(upperLine[0], upperLine[3]);
                awase[0] = result;
                break;
            case 2:
            case 5:
                result = Math.max(upperLine[2], upperLine[5]);
                awase[1] = result;
                break;
            case 6:
            case 9:
                result = Math.max(lowerLine[0], lowerLine[3]);
                awase[2] = result;
                break;
            case 8:
            case 11:
                result = Math.max(lowerLine[2], lowerLine[5]);
                awase[3] = result;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Leaves fileName, awase, toothType, brushingSequence and brushingPointInfo unchanged.
     */
    public final void reset() {
        mode = 3;
        pointCount = 0;
        targetTime = 0;
        for (int i = 0; i < 6; i++) {
            upperLineTouched[i] = false;
            lowerLineTouched[i] = false;
        }
        for (int i = 0; i < 14; i++) {
            upperTeethRecord[i] = 0;
            lowerTeethRecord[i] = 0;
        }
        for (int i = 0; i < 14; i++) {
            upperTeeth[i] = 0;
            lowerTeeth[i] = 0;
        }
        upperTeethSnapshot = upperTeeth.clone();
        lowerTeethSnapshot = lowerTeeth.clone();
        for (int i = 0; i < 6; i++) {
            upperLine[i] = 2;
            lowerLine[i] = 2;
        }
        for (int i = 0; i < 6; i++) {
            upperLineState[i] = 1;
        }
        for (int i = 0; i < 6; i++) {
            regionCounts[i] = 0;
        }
        for (int i = 0; i < 18; i++) {
            brushingHistory[i] = 0;
        }
        pointType = 0;
    }

    /**
     * Sequences 1 to 3 give orderA, 4 to 6 give orderC and 7 to 9 give orderB; any other value,
     * including 0, gives orderD. The shared final array is returned, so a caller writing into it
     * changes later results.
     */
    public final int[] getOrderArray() {
        switch (brushingSequence) {
            case 1:
            case 2:
            case 3:
                return orderA;
            case 4:
            case 5:
            case 6:
                return orderC;
            case 7:
            case 8:
            case 9:
                return orderB;
            default:
                return orderD;
        }
    }

    /**
     * Adds to regionCounts without clearing them first. For example, nonzero upper records at
     * indices 2 and 5 add one each to regionCounts[0] and regionCounts[1].
     */
    public final void countTouched() {
        for (int i = 0; i < 4; i++) {
            if (upperTeethRecord[i] != 0) {
                regionCounts[0]++;
            }
            if (lowerTeethRecord[i] != 0) {
                regionCounts[3]++;
            }
        }

        for (int i = 4; i < 10; i++) {
            if (upperTeethRecord[i] != 0) {
                regionCounts[1]++;
            }
            if (lowerTeethRecord[i] != 0) {
                regionCounts[4]++;
            }
        }

        for (int i = 10; i < 14; i++) {
            if (upperTeethRecord[i] != 0) {
                regionCounts[2]++;
            }
            if (lowerTeethRecord[i] != 0) {
                regionCounts[5]++;
            }
        }
    }
}
