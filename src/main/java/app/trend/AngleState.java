/*
 * Carries one evaluation's drawable resourceId, -1 if none, plus level bounds.
 */
package app.trend;

public final class AngleState {
    public int minLevel = 4;
    public int resourceId = -1;
    public int maxLevel = 5;
}
