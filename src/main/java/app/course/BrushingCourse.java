/*
 * Models one brushing course, its settings plus a name that selects one of several brushing modes,
 * and converts it to and from a flat JSON object. Mode questions are answered by comparing
 * courseName with localized string resources, so most methods need a Context.
 * updateDefaultModeNum, updateCustomModeNum and updateCourseName form a cycle: the first two
 * derive mode numbers from the name, and the last rebuilds the name from those numbers and
 * brushingTime. Sequence type and the all-level checks read the course's line arrays from a JSON
 * file named by getJsonFileName.
 */
package app.course;

import android.content.Context;

import app.brushing.CourseStore;

import com.panasonic.oraldoltz.R;

import app.course2.TeethState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BrushingCourse implements Cloneable {
    /**
     * Serialized under the key "30SecTimer" for thirtySecTimer below; the other settings use their
     * field names, and the two mode numbers use the brushingDefault/brushingCustom prefixes.
     */
    public boolean autoStop = false;
    public boolean thirtySecTimer = false;
    /**
     * brushType values 0 and 3 put detectSequenceType in the 1 to 3 range; any other value puts it
     * in the 4 to 6 range.
     */
    public int brushType = 3;
    /**
     * 0 lets updateDefaultModeNum take the mode from the name; 1, 2 and 3 select the 2, 3 and 4
     * minute suffixes in updateCourseName.
     */
    public int brushingTime = 0;
    public int sequencePosition = 1;
    public int sequenceSide = 1;
    public int brushingSequence = 1;
    public int courseNum = 1;
    public boolean brushingPointInfo = false;
    public String courseName = "";
    /**
     * Mode numbers 1 to 5 are W-Clean, Normal, Soft, Sensitive and W-GumCare in detectModeNum
     * order; 6 means no preset mode.
     */
    public int defaultModeNum = 1;
    public int customModeNum = 0;

    /**
     * Not written by toJson, not read by loadFromJson, and not part of equals or hashCode.
     */
    public TeethState modeSource = null;

    /**
     * Object.clone gives a field-by-field copy. The clone's modeSource is replaced by what
     * TeethState.copy returns instead of sharing this object's reference. The result is null only
     * if clone throws, which the Cloneable declaration rules out.
     */
    public final BrushingCourse copyWithModes(Context context) {
        BrushingCourse newObj = null;
        try {
            newObj = (BrushingCourse) clone();
            if (this.modeSource != null) {
                newObj.modeSource = this.modeSource.copy(context, this.modeSource);
            }
        } catch (CloneNotSupportedException cne) {
            cne.printStackTrace();
        }
        return newObj;
    }

    /**
     * Only the fifteen timed variant names map to fixed upper-case file names. Any other name,
     * including the Default names, becomes the name plus ".json". For example, a course named
     * "Evening" gives "Evening.json".
     */
    public final String getJsonFileName(Context context) {
        if (this.courseName.equals(context.getString(R.string.modeWClean2min))) {
            return "W-CLEAN_2MIN.json";
        }
        if (this.courseName.equals(context.getString(R.string.modeWClean3min))) {
            return "W-CLEAN_3MIN.json";
        }
        if (this.courseName.equals(context.getString(R.string.modeWClean4min))) {
            return "W-CLEAN_4MIN.json";
        }
        if (this.courseName.equals(context.getString(R.string.modeNormal2min))) {
            return "NORMAL_2MIN.json";
        }
        if (this.courseName.equals(context.getString(R.string.modeNormal3min))) {
            return "NORMAL_3MIN.json";
        }
        if (this.courseName.equals(context.getString(R.string.modeNormal4min))) {
            return "NORMAL_4MIN.json";
        }
        if (this.courseName.equals(context.getString(R.string.modeSoft2min))) {
            return "SOFT_2MIN.json";
        }
        if (this.courseName.equals(context.getString(R.string.modeSoft3min))) {
            return "SOFT_3MIN.json";
        }
        if (this.courseName.equals(context.getString(R.string.modeSoft4min))) {
            return "SOFT_4MIN.json";
        }
        if (this.courseName.equals(context.getString(R.string.modeSensitive2min))) {
            return "SENSITIVE_2MIN.json";
        }
        if (this.courseName.equals(context.getString(R.string.modeSensitive3min))) {
            return "SENSITIVE_3MIN.json";
        }
        if (this.courseName.equals(context.getString(R.string.modeSensitive4min))) {
            return "SENSITIVE_4MIN.json";
        }
        if (this.courseName.equals(context.getString(R.string.modeWGumCare2min))) {
            return "W-GUMCARE_2MIN.json";
        }
        if (this.courseName.equals(context.getString(R.string.modeWGumCare3min))) {
            return "W-GUMCARE_3MIN.json";
        }
        if (this.courseName.equals(context.getString(R.string.modeWGumCare4min))) {
            return "W-GUMCARE_4MIN.json";
        }
        return this.courseName + ".json";
    }

    /**
     * detectModeNum already returns 1 to 6, so the range check only keeps out-of-range results at
     * 6.
     */
    public final void updateCustomModeNum(Context context) {
        int modeNum = detectModeNum(context);
        if (modeNum <= 0 || modeNum >= 6) {
            this.customModeNum = 6;
        } else {
            this.customModeNum = modeNum;
        }
    }

    /**
     * A nonzero brushingTime forces 6, so updateCourseName skips the default branch and builds the
     * name from customModeNum and the time suffix.
     */
    public final void updateDefaultModeNum(Context context) {
        if (this.brushingTime == 0) {
            this.defaultModeNum = detectModeNum(context);
        } else {
            this.defaultModeNum = 6;
        }
    }

    /**
     * Checks run in a fixed order and the first match wins; a name that matches no group gives 6.
     */
    public final int detectModeNum(Context context) {
        if (isWCleanMode(context)) {
            return 1;
        }
        if (isNormalMode(context)) {
            return 2;
        }
        if (isSoftMode(context)) {
            return 3;
        }
        if (isSensitiveMode(context)) {
            return 4;
        }
        return isWGumCareMode(context) ? 5 : 6;
    }

    /**
     * Only the serialized settings are compared; defaultModeNum, customModeNum and modeSource do
     * not affect equality, and hashCode uses the same field set.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        BrushingCourse that = (BrushingCourse) other;
        // courseName must be non-null here, since equals is called on it.
        if (this.autoStop != that.autoStop || this.thirtySecTimer != that.thirtySecTimer || this.brushType != that.brushType || this.brushingTime != that.brushingTime || this.sequencePosition != that.sequencePosition || this.sequenceSide != that.sequenceSide || this.brushingSequence != that.brushingSequence || this.courseNum != that.courseNum || !this.courseName.equals(that.courseName) || this.brushingPointInfo != that.brushingPointInfo) {
            return false;
        }
        return true;
    }

    public final JSONObject toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("autoStop", this.autoStop);
            json.put("30SecTimer", this.thirtySecTimer);
            json.put("brushType", this.brushType);
            json.put("brushingTime", this.brushingTime);
            json.put("sequencePosition", this.sequencePosition);
            json.put("sequenceSide", this.sequenceSide);
            json.put("brushingSequence", this.brushingSequence);
            json.put("courseNum", this.courseNum);
            json.put("courseName", this.courseName);
            json.put("brushingPointInfo", this.brushingPointInfo);
            json.put("brushingDefaultModeNum", this.defaultModeNum);
            json.put("brushingCustomModeNum", this.customModeNum);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.autoStop, this.thirtySecTimer, this.brushType, this.brushingTime, this.sequencePosition, this.sequenceSide, this.brushingSequence, this.courseNum, this.courseName, this.brushingPointInfo);
    }

    /**
     * Each all-level check loads and parses the course file, so one call can read the file up to
     * twice. Example: brushType 3 with a Normal name whose arrays hold only 5 fails the first test
     * and passes the level-5 test, giving 2; the same course with brushType 1 gives 5.
     */
    public final int detectSequenceType(Context context) {
        int i = this.brushType;
        if (i == 0 || i == 3) {
            if (isSensitiveMode(context) || isAllLineLevel4(context)) {
                return 1;
            }
            if (isWGumCareMode(context) || isAllLineLevel5(context)) {
                return 2;
            }
            return 3;
        } else if (isSensitiveMode(context) || isAllLineLevel4(context)) {
            return 4;
        } else {
            return (isWGumCareMode(context) || isAllLineLevel5(context)) ? 5 : 6;
        }
    }

    /**
     * Returns an empty string when the name belongs to no mode group.
     */
    public final String getModeLabel(Context context) {
        if (isWCleanMode(context)) {
            return context.getString(R.string.labelModeWClean);
        }
        if (isNormalMode(context)) {
            return context.getString(R.string.labelModeNormal);
        }
        if (isSoftMode(context)) {
            return context.getString(R.string.labelModeSoft);
        }
        if (isSensitiveMode(context)) {
            return context.getString(R.string.labelModeSensitive);
        }
        return isWGumCareMode(context) ? context.getString(R.string.labelModeWGamCare) : "";
    }

    /**
     * Loads the course file named by getJsonFileName and checks that every pair of upper and lower
     * entries equals 4. The loop is bounded by the upper array, and lower entries are read at the
     * same index. Empty arrays give true. A missing file or key, a lower array shorter than the
     * upper one, or an entry that is not an Integer throws, and every such throw is caught and
     * gives false.
     */
    public final boolean isAllLineLevel4(Context context) {
        CourseStore jsonLoader = new CourseStore(context);
        try {
            JSONObject obj = jsonLoader.loadCourse(getJsonFileName(context));
            JSONArray upperLineArray = obj.getJSONArray("upperLineArray");
            JSONArray lowerLineArray = obj.getJSONArray("lowerLineArray");
            for (int index = 0; index < upperLineArray.length(); index++) {
                if (((Integer) upperLineArray.get(index)).intValue() != 4) {
                    return false;
                }
                if (((Integer) lowerLineArray.get(index)).intValue() != 4) {
                    return false;
                }
            }
            return true;
        } catch (IOException | JSONException e2) {
            e2.printStackTrace();
            return false;
        } catch (Exception e3) {
            e3.printStackTrace();
            return false;
        }
    }

    /**
     * Same checks as isAllLineLevel4, with 5 as the required value for every upper and lower
     * entry.
     */
    public final boolean isAllLineLevel5(Context context) {
        CourseStore jsonLoader = new CourseStore(context);
        try {
            JSONObject obj = jsonLoader.loadCourse(getJsonFileName(context));
            JSONArray upperLineArray = obj.getJSONArray("upperLineArray");
            JSONArray lowerLineArray = obj.getJSONArray("lowerLineArray");
            for (int index = 0; index < upperLineArray.length(); index++) {
                if (((Integer) upperLineArray.get(index)).intValue() != 5) {
                    return false;
                }
                if (((Integer) lowerLineArray.get(index)).intValue() != 5) {
                    return false;
                }
            }
            return true;
        } catch (IOException | JSONException e2) {
            e2.printStackTrace();
            return false;
        } catch (Exception e3) {
            e3.printStackTrace();
            return false;
        }
    }

    /**
     * The name must equal one of the four localized Normal names exactly. The mode checks below
     * follow the same pattern for their own groups.
     */
    public final boolean isNormalMode(Context context) {
        ArrayList<String> modes = new ArrayList<>();
        modes.add(context.getString(R.string.modeNormalDefault));
        modes.add(context.getString(R.string.modeNormal2min));
        modes.add(context.getString(R.string.modeNormal3min));
        modes.add(context.getString(R.string.modeNormal4min));
        return modes.contains(this.courseName);
    }

    public final boolean isSensitiveMode(Context context) {
        ArrayList<String> modes = new ArrayList<>();
        modes.add(context.getString(R.string.modeSensitiveDefault));
        modes.add(context.getString(R.string.modeSensitive2min));
        modes.add(context.getString(R.string.modeSensitive3min));
        modes.add(context.getString(R.string.modeSensitive4min));
        return modes.contains(this.courseName);
    }

    public final boolean isSoftMode(Context context) {
        ArrayList<String> modes = new ArrayList<>();
        modes.add(context.getString(R.string.modeSoftDefault));
        modes.add(context.getString(R.string.modeSoft2min));
        modes.add(context.getString(R.string.modeSoft3min));
        modes.add(context.getString(R.string.modeSoft4min));
        return modes.contains(this.courseName);
    }

    public final boolean isWCleanMode(Context context) {
        ArrayList<String> modes = new ArrayList<>();
        modes.add(context.getString(R.string.modeWCleanDefault));
        modes.add(context.getString(R.string.modeWClean2min));
        modes.add(context.getString(R.string.modeWClean3min));
        modes.add(context.getString(R.string.modeWClean4min));
        return modes.contains(this.courseName);
    }

    public final boolean isWGumCareMode(Context context) {
        ArrayList<String> modes = new ArrayList<>();
        modes.add(context.getString(R.string.modeWGumCareDefault));
        modes.add(context.getString(R.string.modeWGumCare2min));
        modes.add(context.getString(R.string.modeWGumCare3min));
        modes.add(context.getString(R.string.modeWGumCare4min));
        return modes.contains(this.courseName);
    }

    /**
     * Overwrites this object's fields in key order. If a key is missing or has the wrong type, the
     * fields set before it stay on this object, but the caller gets a fresh default course for
     * boxNum instead of this.
     */
    public final BrushingCourse loadFromJson(String jsonStr, int boxNum) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            autoStop = json.getBoolean("autoStop");
            thirtySecTimer = json.getBoolean("30SecTimer");
            brushType = json.getInt("brushType");
            brushingTime = json.getInt("brushingTime");
            sequencePosition = json.getInt("sequencePosition");
            sequenceSide = json.getInt("sequenceSide");
            brushingSequence = json.getInt("brushingSequence");
            courseNum = json.getInt("courseNum");
            courseName = json.getString("courseName");
            brushingPointInfo = json.getBoolean("brushingPointInfo");
            defaultModeNum = json.getInt("brushingDefaultModeNum");
            customModeNum = json.getInt("brushingCustomModeNum");
        } catch (JSONException e) {
            e.printStackTrace();
            return createDefault(boxNum);
        }
        return this;
    }

    @Override
    public final String toString(){
        String jsonStr = "";
        jsonStr = this.toJson().toString();
        return jsonStr;
    }

    /**
     * Box 1, 2 and 3 get the W-CLEAN, NORMAL and SOFT name strings. Any other box number gets a
     * null name and keeps the field defaults of 1 and 0 for the mode numbers.
     */
    public final BrushingCourse createDefault(int boxNum) {
        BrushingCourse course = new BrushingCourse();
        course.resetCourse(boxNum != 1 ? boxNum != 2 ? boxNum != 3 ? null : "SOFT 連続" : "NORMAL 連続" : "W-CLEAN 連続", boxNum);
        return course;
    }

    /**
     * A default mode below 6 wins and uses the default suffix. Otherwise a custom mode below 6 is
     * combined with the brushingTime suffix. Example: defaultModeNum 6, customModeNum 3 and
     * brushingTime 2 give the Soft label, a space and the 3 minute suffix.
     */
    public final void updateCourseName(Context context) {
        String modeSuffix;
        StringBuilder courseNameBuilder = new StringBuilder();
        if (this.defaultModeNum < 6) {
            // Values below 1 match no case, so only a space and the default suffix are written.
            switch (this.defaultModeNum) {
                case 1:
                    courseNameBuilder.append(context.getString(R.string.labelModeWClean));
                    break;
                case 2:
                    courseNameBuilder.append(context.getString(R.string.labelModeNormal));
                    break;
                case 3:
                    courseNameBuilder.append(context.getString(R.string.labelModeSoft));
                    break;
                case 4:
                    courseNameBuilder.append(context.getString(R.string.labelModeSensitive));
                    break;
                case 5:
                    courseNameBuilder.append(context.getString(R.string.labelModeWGamCare));
                    break;
            }
            courseNameBuilder.append(" ");
            modeSuffix = context.getString(R.string.modeSuffixDefault);
        } else if (this.customModeNum < 6) {
            switch (this.customModeNum) {
                case 1:
                    courseNameBuilder.append(context.getString(R.string.labelModeWClean));
                    break;
                case 2:
                    courseNameBuilder.append(context.getString(R.string.labelModeNormal));
                    break;
                case 3:
                    courseNameBuilder.append(context.getString(R.string.labelModeSoft));
                    break;
                case 4:
                    courseNameBuilder.append(context.getString(R.string.labelModeSensitive));
                    break;
                case 5:
                    courseNameBuilder.append(context.getString(R.string.labelModeWGamCare));
                    break;
                default:
                    // A custom mode number below 1 leaves courseName unchanged.
                    return;
            }
            courseNameBuilder.append(" ");
            switch (this.brushingTime) {
                case 1:
                    modeSuffix = context.getString(R.string.modeSuffix2min);
                    break;
                case 2:
                    modeSuffix = context.getString(R.string.modeSuffix3min);
                    break;
                case 3:
                    modeSuffix = context.getString(R.string.modeSuffix4min);
                    break;
                // With brushingTime 0 or out of range, the name ends with the label and a trailing
                // space.
                default:
                    modeSuffix = "";
                    break;
            }
        } else {
            // neither mode number is valid: the course name becomes empty
            modeSuffix = "";
        }
        courseNameBuilder.append(modeSuffix);
        this.courseName = courseNameBuilder.toString();
    }

    /**
     * Resets every setting to its field default and returns this for chaining. Box numbers outside
     * 1 to 3 leave both mode numbers as they were.
     */
    public final BrushingCourse resetCourse(String courseName, int boxNum) {
        this.autoStop = false;
        this.thirtySecTimer = false;
        this.brushType = 3;
        this.brushingTime = 0;
        this.sequencePosition = 1;
        this.sequenceSide = 1;
        this.brushingSequence = 1;
        this.courseNum = 1;
        this.courseName = courseName;
        if (boxNum == 1) {
            this.defaultModeNum = 1;
            this.customModeNum = 1;
        } else if (boxNum == 2) {
            this.defaultModeNum = 2;
            this.customModeNum = 2;
        } else if (boxNum == 3) {
            this.defaultModeNum = 3;
            this.customModeNum = 3;
        }
        return this;
    }
}
