/*
 * Keeps the brushing courses and sound sequence in memory and persists them as JSON files in the
 * course store's directory. Courses 1 to 3 live in box1.json to box3.json, and the sequence lives
 * in sound.json. initDefaults builds fresh values and writes them, while load reads them back and
 * rewrites them. Both set the static TeethState.appContext before using TeethState. After loading,
 * a course whose customModeNum is 6 gets its TeethState read from that course's own JSON file. A
 * single shared instance comes from getInstance.
 */
package app.course;

import android.annotation.SuppressLint;
import android.content.Context;

import com.panasonic.oraldoltz.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import app.course2.TeethState;
import org.json.JSONException;
import org.json.JSONObject;

public final class SoundSettingsManager {
    /**
     * Created on the first getInstance call with that call's context; contexts passed in later
     * calls are ignored.
     */
    @SuppressLint({"StaticFieldLeak"})
    public static SoundSettingsManager instance;
    public Context context;
    /**
     * Only modeWClean, modeNormal and modeSoft are read or written by this class's methods, and
     * saveBox maps them to slots 1, 2 and 3.
     */
    public BrushingCourse modeWClean = null;
    public BrushingCourse modeNormal = null;
    public BrushingCourse modeSoft = null;
    public BrushingCourse modeSensitive = null;
    public BrushingCourse modeGumCare = null;
    public BrushingCourse modeCustom = null;
    public BrushingCourse draftCourse1 = null;
    public BrushingCourse draftCourse2 = null;
    public BrushingCourse draftCourse3 = null;
    public BrushingCourse editingCourse = null;
    /**
     * Replaced by every call to save, including the calls at the end of initDefaults and load.
     */
    public CourseSequence soundSettings = null;

    public final void initDefaults() {
        BrushingCourse brushingCourse = new BrushingCourse();
        BrushingCourse brushingCourse2 = new BrushingCourse();
        BrushingCourse brushingCourse3 = new BrushingCourse();
        CourseSequence courseSequence = new CourseSequence();
        // Each default course is named from a string resource and then written to its box file, so
        // the files match the in-memory courses.
        brushingCourse.resetCourse(this.context.getString(R.string.modeWCleanDefault), 1);
        this.modeWClean = brushingCourse;
        brushingCourse2.resetCourse(this.context.getString(R.string.modeNormalDefault), 2);
        this.modeNormal = brushingCourse2;
        brushingCourse3.resetCourse(this.context.getString(R.string.modeSoftDefault), 3);
        this.modeSoft = brushingCourse3;
        saveBox(1);
        saveBox(2);
        saveBox(3);
        // An untouched CourseSequence is written as the default sound sequence.
        save(courseSequence);
        TeethState teethState = new TeethState();
        // Every TeethState use in this class sets the static appContext first.
        TeethState.appContext = this.context;
        // Fifteen entries. The first number follows the same 1 to 5 order as getModeName, and the
        // second number 1 to 3 matches the 2, 3 and 4 minute suffixes in the name.
        teethState.initialize("W-CLEAN_2MIN", 1, 1);
        teethState.initialize("W-CLEAN_3MIN", 1, 2);
        teethState.initialize("W-CLEAN_4MIN", 1, 3);
        teethState.initialize("NORMAL_2MIN", 2, 1);
        teethState.initialize("NORMAL_3MIN", 2, 2);
        teethState.initialize("NORMAL_4MIN", 2, 3);
        teethState.initialize("SOFT_2MIN", 3, 1);
        teethState.initialize("SOFT_3MIN", 3, 2);
        teethState.initialize("SOFT_4MIN", 3, 3);
        teethState.initialize("SENSITIVE_2MIN", 4, 1);
        teethState.initialize("SENSITIVE_3MIN", 4, 2);
        teethState.initialize("SENSITIVE_4MIN", 4, 3);
        teethState.initialize("W-GUMCARE_2MIN", 5, 1);
        teethState.initialize("W-GUMCARE_3MIN", 5, 2);
        teethState.initialize("W-GUMCARE_4MIN", 5, 3);
    }

    public final void load() {
        CourseSequence parseFromJson;
        CourseStore courseStore = new CourseStore(this.context);
        // Courses are read through CourseStore and immediately written back to their box files.
        this.modeWClean = courseStore.loadCourse(1);
        this.modeNormal = courseStore.loadCourse(2);
        this.modeSoft = courseStore.loadCourse(3);
        saveBox(1);
        saveBox(2);
        saveBox(3);
        FileInputStream fileInputStream = null;
        File file = new File(courseStore.courseDir, "sound.json");
        try {
            try {
                fileInputStream = new FileInputStream(file);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream, StandardCharsets.UTF_8));
                // only the last line read is parsed
                String str = "";
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    str = readLine;
                }
                parseFromJson = new CourseSequence().parseFromJson(str);
            } catch (IOException e) {
                e.printStackTrace();
                parseFromJson = new CourseSequence();
            }
        } catch (Throwable th) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            throw th;
        }
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        // Writing the parsed or fallback sequence also makes it the current soundSettings.
        save(parseFromJson);
        // Mode number 6 is the custom mode in getModeName. Such a course gets its TeethState
        // loaded from the file named by getJsonFileName and stored as modeSource.
        if (this.modeWClean.customModeNum == 6) {
            TeethState teethState = new TeethState();
            TeethState.appContext = this.context;
            teethState.load(this.modeWClean.getJsonFileName(this.context));
            this.modeWClean.modeSource = teethState;
        }
        if (this.modeNormal.customModeNum == 6) {
            TeethState teethState2 = new TeethState();
            TeethState.appContext = this.context;
            teethState2.load(this.modeNormal.getJsonFileName(this.context));
            this.modeNormal.modeSource = teethState2;
        }
        if (this.modeSoft.customModeNum == 6) {
            TeethState teethState3 = new TeethState();
            TeethState.appContext = this.context;
            teethState3.load(this.modeSoft.getJsonFileName(this.context));
            this.modeSoft.modeSource = teethState3;
        }
    }

    public final void save(CourseSequence courseSequence) {
        this.soundSettings = courseSequence;
        CourseStore courseStore = new CourseStore(this.context);
        CourseSequence courseSequence2 = this.soundSettings;
        File file = new File(courseStore.courseDir, "sound.json");
        // If the file cannot be created, the method returns without writing, although
        // soundSettings has already been replaced.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        Objects.requireNonNull(courseSequence2);
        JSONObject jSONObject = new JSONObject();
        // A JSONException only skips the remaining keys; whatever was already added is still
        // written.
        try {
            jSONObject.put("brushType", courseSequence2.brushType);
            jSONObject.put("sequencePosition", courseSequence2.sequencePosition);
            jSONObject.put("sequenceSide", courseSequence2.sequenceSide);
            jSONObject.put("brusingSequence", courseSequence2.brushingSequence);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        FileOutputStream fileOutputStream = null;
        try {
            try {
                // Opening without append replaces the whole previous content of sound.json.
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(jSONObject.toString().getBytes());
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        } catch (Throwable th) {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e6) {
                    e6.printStackTrace();
                }
            }
            throw th;
        }
        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException e4) {
                e4.printStackTrace();
            }
        }
    }

    public SoundSettingsManager(Context context) {
        this.context = context;
    }

    public static SoundSettingsManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundSettingsManager(context);
        }
        return instance;
    }

    public final String getModeName(int i) {
        // Modes 1 to 6 map to string resources, with 6 being the custom label; any other number
        // gives an empty string.
        switch (i) {
            case 1:
                return this.context.getString(R.string.modeWCleanDefault);
            case 2:
                return this.context.getString(R.string.modeNormalDefault);
            case 3:
                return this.context.getString(R.string.modeSoftDefault);
            case 4:
                return this.context.getString(R.string.modeSensitiveDefault);
            case 5:
                return this.context.getString(R.string.modeWGumCareDefault);
            case 6:
                return this.context.getString(R.string.labelCustom);
            default:
                return "";
        }
    }

    public final void saveBox(int i) {
        BrushingCourse brushingCourse;
        CourseStore courseStore = new CourseStore(this.context);
        FileOutputStream fileOutputStream = null;
        // Slots other than 1 to 3, or a slot whose course is still null, write nothing. For
        // example, saveBox(2) writes modeNormal to box2.json.
        if (i != 1) {
            if (i != 2) {
                brushingCourse = i != 3 ? null : this.modeSoft;
            } else {
                brushingCourse = this.modeNormal;
            }
        } else {
            brushingCourse = this.modeWClean;
        }
        if (!(brushingCourse == null)) {
            if (1 > i || i > 3) {
                return;
            }
            File file = new File(courseStore.courseDir, "box" + i + ".json");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            JSONObject json = brushingCourse.toJson();
            try {
                try {
                    fileOutputStream = new FileOutputStream(file);
                    fileOutputStream.write(json.toString().getBytes());
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            } catch (Throwable th) {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e5) {
                        e5.printStackTrace();
                    }
                }
                throw th;
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
    }
}
