package app.trend;

/**
 * Push detector of a brush with several sensors; works as the one-sensor push detector.
 */
public final class Interpreter extends Filter {
}
