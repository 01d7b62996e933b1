/*
 * Reads the four sequence settings of a course from a JSON string into this object.
 */
package app.course;

import org.json.JSONException;
import org.json.JSONObject;

public final class CourseSequence {
    public int brushType = 3;
    public int sequencePosition = 1;
    public int sequenceSide = 1;
    public int brushingSequence = 1;

    public final CourseSequence parseFromJson(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            brushType = json.getInt("brushType");
            sequencePosition = json.getInt("sequencePosition");
            sequenceSide = json.getInt("sequenceSide");
            brushingSequence = json.getInt("brusingSequence");
        } catch (JSONException e) {
            e.printStackTrace();
            // The caller gets a default instance, while this object may already hold the values
            // assigned before the failing key.
            return new CourseSequence();
        }
        return this;
    }
}
