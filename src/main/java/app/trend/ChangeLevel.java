package app.trend;

/**
 * Ordered from the largest downward change to the largest upward change, with UNRATED last;
 * ordinal() and compareTo follow this order.
 */
public enum ChangeLevel {
    /*
     * When the amount of change is large and  pointing downward.
     */
    LARGE_DOWNWARD,
    /*
     * When the amount of change is little and pointing downward.
     */
    LITTLE_DOWNWARD,
    /*
     * When the amount of change is moderate.
     */
    MODERATE,
    /*
     * When the amount of change is little and pointing upward.
     */
    LITTLE_UPWARD,
    /*
     * When the amount of change is large and pointing upward.
     */
    LARGE_UPWARD,
    /* When the change level is not apparent.
     */
    UNRATED
}
