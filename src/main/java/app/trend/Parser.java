package app.trend;

/**
 * Push detector of the brushes with an angle sensor (DT72, DT73); rates push as the one-sensor
 * push detector does.
 */
public final class Parser extends Filter {
}
