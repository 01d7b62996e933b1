/*
 * Rotation direction outcomes: positive, negative, none or undetermined.
 */
package imagescan;

public enum RotateDirection {
    POSITIVE,
    NEGATIVE,
    NO_ROTATE,
    UNKNOWN
}
