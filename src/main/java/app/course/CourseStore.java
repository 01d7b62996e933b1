/*
 * Keeps course files in a brushingCourse folder under the app's files directory and reads the
 * course saved for a numbered box. The constructor creates the folder when it is missing. Reading
 * goes through BrushingCourse.loadFromJson, and any failure ends in a default course for that box.
 */
package app.course;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class CourseStore {
    public File courseDir = null;

    public CourseStore(Context context){
        this.courseDir = new File(context.getFilesDir() + "/brushingCourse");
        if (!this.courseDir.exists()) {
            this.courseDir.mkdirs();
        }
    }

    /**
     * Only boxes 1 to 3 are valid; any other number returns null. Box 2, for example, reads
     * "box2.json".
     */
    public final BrushingCourse loadCourse(int boxNum) {
        BrushingCourse course;
        if (boxNum < 1 || 3 < boxNum) {
            return null;
        }
        FileInputStream fileInputStream = null;
        File file = new File(this.courseDir, "box" + boxNum + ".json");
        BrushingCourse brushingCourse = new BrushingCourse();
        try {
            fileInputStream = new FileInputStream(file);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream, StandardCharsets.UTF_8));
            String jsonStr = "";
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                // only the last line read is kept
                jsonStr = line;
            }
            course = brushingCourse.loadFromJson(jsonStr, boxNum);
        } catch (IOException e) {
            e.printStackTrace();
            course = brushingCourse.createDefault(boxNum);
        } catch (Throwable th) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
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
        return course;
    }

}
