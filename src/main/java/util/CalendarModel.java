package util;

import java.util.ArrayList;

/**
 * Rolling window of the most recent int samples (AngleDetector's angle window): add drops the
 * oldest sample once capacity is reached, in steps of dropCount.
 */
public final class CalendarModel {
    public final int capacity;
    public final int dropCount;
    public final ArrayList<Integer> samples = new ArrayList<>();

    public CalendarModel(int capacity, int dropCount) {
        this.capacity = capacity;
        this.dropCount = dropCount;
    }

    public final void add(int value) {
        if (samples.size() >= capacity) {
            for (int i = 0; i < dropCount && !samples.isEmpty(); i++) {
                samples.remove(0);
            }
        }
        samples.add(value);
    }

    public final int get(int index) {
        return samples.get(index);
    }

    public final int size() {
        return samples.size();
    }

    public final void clear() {
        samples.clear();
    }
}
